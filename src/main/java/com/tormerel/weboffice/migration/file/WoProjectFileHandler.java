/*
 * Contract for project files laid out like the application configuration handler: a server fetch,
 * server and upload working locations, matching result locations, per-name lookups, deletions and
 * upload storage.
 */
package com.tormerel.weboffice.migration.file;

import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.file.ProjectFileDto;

import java.io.File;

import org.apache.commons.fileupload.FileItem;

public interface WoProjectFileHandler {

  /**
   * Returns a collection DTO of project files, the same shape as the server listings.
   */
  CollectionDto<ProjectFileDto> fetchProjectsServer();

  CollectionDto<ProjectFileDto> getProjectsServer();

  CollectionDto<ProjectFileDto> getResultProjectsServer();

  ProjectFileDto getResultProjectServer(String projectName);

  File getProjectServerAsFile(String projectName);

  File getResultProjectServerAsFile(String projectName);

  boolean deleteProjectServer(String projectName);

  CollectionDto<ProjectFileDto> getProjectsUpload();

  CollectionDto<ProjectFileDto> getResultProjectsUpload();

  ProjectFileDto getResultProjectUpload(String projectName);

  File getProjectUploadAsFile(String projectName);

  File getResultProjectUploadAsFile(String projectName);

  boolean deleteProjectUpload(String projectName);

  /**
   * Stores an uploaded item as a project file and returns its DTO.
   */
  ProjectFileDto createProjectUpload(FileItem uploadFileItem);

}
