/*
 * Contract for validating application configuration files from the server or from client uploads.
 * It covers source and migrated result files, either all at once or one by name. It also fetches
 * from the server, creates a file from an upload, and exposes the file handler and the busy flag.
 */
package com.tormerel.weboffice.migration.validation;

import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.file.AppConfigFileDto;
import com.tormerel.weboffice.migration.file.WoAppConfigFileHandler;

import org.apache.commons.fileupload.FileItem;

public interface WoAppConfigValidationHandler {

	CollectionDto<AppConfigFileDto> fetchAndValidateAppConfigsServer();

	CollectionDto<AppConfigFileDto> validateAppConfigsServer();

	CollectionDto<AppConfigFileDto> validateResultAppConfigsServer();

	AppConfigFileDto validateResultAppConfigServer(String filename);

	CollectionDto<AppConfigFileDto> validateAppConfigsUpload();

	CollectionDto<AppConfigFileDto> validateResultAppConfigsUpload();

	AppConfigFileDto validateResultAppConfigUpload(String filename);

	AppConfigFileDto validateAppConfigsUpload(FileItem uploadFileItem);

	WoAppConfigFileHandler getFileHandler();

	boolean isProcessing();

}
