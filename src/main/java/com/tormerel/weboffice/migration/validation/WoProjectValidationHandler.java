/*
 * Contract for project file validation. It covers server and upload sources, source and migrated
 * result files, whole collections and single files by name, a fetch-then-validate step, validation
 * of a newly uploaded item, and access to the file handler and busy flag.
 */
package com.tormerel.weboffice.migration.validation;

import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.file.ProjectFileDto;
import com.tormerel.weboffice.migration.file.WoProjectFileHandler;

import org.apache.commons.fileupload.FileItem;

/**
 * Validates files using the corresponding xsd-file.
 *
 * General parameter definition used in this interface and its implementation:
 *
 * * filename: The file name of the file stored on server. File was loaded from
 * the server or uploaded.
 *
 * * dto: Object representing a file.
 *
 * * dtos: Collection of one or multiple project files represented by
 * {@link ProjectFileDto} objects. The file version and the validation result
 * are set to each {@link ProjectFileDto}.
 *
 * * migrated: "migrated" values represent a file retrieved from the location
 * where the result files are stored while "unmigrated" values represent a file
 * retrieved from the directory where the source files are located.
 *
 */
public interface WoProjectValidationHandler {

	/**
	 * Unlike validateProjectsServer, this first fetches the projects through the file handler and
	 * then validates the returned collection.
	 */
	CollectionDto<ProjectFileDto> fetchAndValidateProjectsServer();

	CollectionDto<ProjectFileDto> validateProjectsServer();

	CollectionDto<ProjectFileDto> validateResultProjectsServer();

	/**
	 * Looks up the migrated file by its stored name and returns its DTO with version and status
	 * set.
	 */
	ProjectFileDto validateResultProjectServer(String filename);

	CollectionDto<ProjectFileDto> validateProjectsUpload();

	CollectionDto<ProjectFileDto> validateResultProjectsUpload();

	ProjectFileDto validateResultProjectUpload(String filename);

	/**
	 * Takes the uploaded item itself rather than a stored file name; the file handler creates the
	 * DTO from it first.
	 */
	ProjectFileDto validateProjectUpload(FileItem uploadFileItem);

	WoProjectFileHandler getFileHandler();

	/**
	 * Reports whether a collection validation of source projects is under way.
	 */
	boolean isProcessing();

}
