/*
 * Contract for rewriting the URLs in one XML file of a given file type and returning how many URLs
 * were transformed per URL type.
 */
package com.tormerel.weboffice.migration.result.transform.url;

import com.tormerel.weboffice.migration.dto.config.FileTypePropertyDto;
import com.tormerel.weboffice.migration.dto.file.FileDto;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;

import java.io.File;
import java.util.Map;

public interface UrlTransformer<T extends FileDto> {
	
	Map<UrlType, Integer> transform(File xml, T dto, FileTypePropertyDto configuration);

}
