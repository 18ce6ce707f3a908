/*
 * Applies every user URL mapping whose file type is PROJECT to a project XML, across all URL
 * types. Counts are reset, then each mapping runs through the inherited transform in map iteration
 * order, and its replacement count is added under its URL type. Each mapping rewrites the file on
 * disk, so later mappings see earlier results. The returned map is the instance's counter map and
 * is reset on the next call.
 */
package com.tormerel.weboffice.migration.result.transform.url;

import com.tormerel.weboffice.migration.dto.collection.UrlMappingDtoCollection;
import com.tormerel.weboffice.migration.dto.config.FileTypePropertyDto;
import com.tormerel.weboffice.migration.dto.file.ProjectFileDto;
import com.tormerel.weboffice.migration.dto.mapping.UrlMappingDto;
import com.tormerel.weboffice.migration.mapping.UrlMappingHandler;
import com.tormerel.weboffice.migration.util.constants.FileType;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;

import java.io.File;
import java.util.Map;

/**
 * project url transformer
 */

public class WoProjectUrlTransformer extends AbstractUrlTransformer implements UrlTransformer<ProjectFileDto> {
	
	private final UrlMappingHandler urlMappingHandler;
	
	
	public WoProjectUrlTransformer(UrlMappingHandler urlMappingHandler) {
		this.urlMappingHandler = urlMappingHandler;
	}
	
	@Override
	public Map<UrlType, Integer> transform(File xml, ProjectFileDto dto, FileTypePropertyDto configuration) {
		initUrlTransformationMap();
    	
		final Map<UrlType, UrlMappingDtoCollection> userMappings = urlMappingHandler.getUserMappings();

    	for (Map.Entry<UrlType, UrlMappingDtoCollection> entry : userMappings.entrySet()) {
			for (UrlMappingDto mapping : entry.getValue().get()) {
				// Mappings for other file types are skipped here but still sit in the same
				// collections.
				if (mapping.getFileType() == FileType.PROJECT) {
		    		addCount(entry.getKey(), transform(xml, dto, entry.getKey(), mapping));
				}
	    	}
    	}
    	
    	return urlTypeTransformationMap;
    }
}
