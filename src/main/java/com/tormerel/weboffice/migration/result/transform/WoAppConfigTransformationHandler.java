package com.tormerel.weboffice.migration.result.transform;

import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.file.ResultFileDto;

/**
 * 
 * Transforms AppConfig-XMLs from Server Folder or WebOffice Web-UI
 *
 */
public interface WoAppConfigTransformationHandler {

	/**
	 * transform AppConfig files from Virtual Server(s) and return results
	 * 
	 * @return transformed files
	 */
	CollectionDto<ResultFileDto> transformServerFiles();

	/**
	 * transform AppConfig files from WebOffice Web-UI and return results
	 * 
	 * @return transformed files
	 */
	CollectionDto<ResultFileDto> transformUploadedFiles();

}
