/*
 * Contract for application configuration files from two origins, a server source that
 * fetchAppConfigServer copies in and user uploads, each with a working and a result location and
 * lookups by file name.
 */
package com.tormerel.weboffice.migration.file;

import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.file.AppConfigFileDto;

import java.io.File;

import org.apache.commons.fileupload.FileItem;

public interface WoAppConfigFileHandler {

  /**
   * Copies the server configuration into the working area and reports messages alongside any file
   * found.
   */
  CollectionDto<AppConfigFileDto> fetchAppConfigServer();

  CollectionDto<AppConfigFileDto> getAppConfigsServer();

  CollectionDto<AppConfigFileDto> getResultAppConfigsServer();

  AppConfigFileDto getResultAppConfigServer(String appconfigName);

  File getAppConfigServerAsFile(String appconfigName);

  File getResultAppConfigServerAsFile(String appconfigName);

  boolean deleteAppConfigServer(String appconfigName);

  CollectionDto<AppConfigFileDto> getAppConfigsUpload();

  CollectionDto<AppConfigFileDto> getResultAppConfigsUpload();

  AppConfigFileDto getResultAppConfigUpload(String appconfigName);

  File getAppConfigUploadAsFile(String appconfigName);

  File getResultAppConfigUploadAsFile(String appconfigName);

  boolean deleteAppConfigUpload(String appconfigName);

  AppConfigFileDto createAppConfigUpload(FileItem uploadFileItem);

}
