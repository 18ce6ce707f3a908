/*
 * Declares the entry point that transforms the UMDB dumps and returns the result files together
 * with messages.
 */
package com.tormerel.weboffice.migration.result.transform;

import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.file.ResultFileDto;

/**
 *
 * Transforms UMDB-XMLs
 *
 */
public interface DumpTransformationHandler {

	CollectionDto<ResultFileDto> transformFiles();
}
