/*
 * Contract for listing, resolving, deleting and storing dump files, with separate upload and
 * result locations addressed by file name.
 */
package com.tormerel.weboffice.migration.file;

import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.file.DumpFileDto;

import java.io.File;

import org.apache.commons.fileupload.FileItem;

public interface DumpFileHandler {

  CollectionDto<DumpFileDto> getDumps();

  CollectionDto<DumpFileDto> getResultDumps();

  DumpFileDto getResultDump(String dumpName);

  File getDumpAsFile(String dumpName);

  File getResultDumpAsFile(String dumpName);

  boolean deleteDump(String dumpName);

  /**
   * Stores an uploaded item and returns a DTO describing it.
   */
  DumpFileDto createDump(FileItem uploadFileItem);

}
