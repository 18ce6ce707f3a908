/*
 * Contract for validating dump files: all source dumps, all migrated result dumps, one result dump
 * by name, or a newly uploaded dump, plus access to the file handler and the busy flag.
 */
package com.tormerel.weboffice.migration.validation;

import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.file.DumpFileDto;
import com.tormerel.weboffice.migration.file.DumpFileHandler;

import org.apache.commons.fileupload.FileItem;

public interface DumpValidationHandler {

	CollectionDto<DumpFileDto> validateDumps();

	CollectionDto<DumpFileDto> validateResultDumps();

	DumpFileDto validateResultDump(String filename);

	DumpFileDto validateDump(FileItem uploadFileItem);

	DumpFileHandler getFileHandler();

	boolean isProcessing();
}
