package com.tormerel.weboffice.migration.result;

import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.file.ResultFileDto;
import com.tormerel.weboffice.migration.util.constants.FileLoadType;
import com.tormerel.weboffice.migration.util.constants.FileType;

import java.io.File;
import java.util.Map;

/**
 * Facade to the migration and transformation of all imports and uploads to the
 * web office format.
 *
 */
public interface MigrationHandler {

  Map<FileType, CollectionDto<ResultFileDto>> migrate() throws Exception;

  File getResultFileDump( String fileName, FileLoadType loadType );

  boolean deleteResultFileDump( String fileName, FileLoadType loadType );

  File getResultFileAppConfig( String fileName, FileLoadType loadType );

  boolean deleteResultFileAppConfig( String fileName, FileLoadType loadType );

  File getResultFileProject( String fileName, FileLoadType loadType );

  boolean deleteResultFileProject( String fileName, FileLoadType loadType );

  /**
   * All migrated files are packaged into a zip archive and that zip archive is
   * returned from this method.
   *
   * @return the migration result as a zip file
   */
  File getResultBundle();

  /**
   * Retrieves a copy of the current log file of the application
   *
   * @return the log file
   */
  File getLogFile();

}
