/*
 * Applies the user's custom-link URL mappings that target application files to an application
 * config XML. The counter map is reset first. Each CUSTOM_LINK mapping with file type APPLICATION
 * then runs through the inherited per-mapping transform, and its count is added under its URL
 * type. Every other URL type is skipped. The returned map is the instance's own counter map, so
 * the next call clears it.
 */
package com.tormerel.weboffice.migration.result.transform.url;

import com.tormerel.weboffice.migration.dto.collection.UrlMappingDtoCollection;
import com.tormerel.weboffice.migration.dto.config.FileTypePropertyDto;
import com.tormerel.weboffice.migration.dto.file.AppConfigFileDto;
import com.tormerel.weboffice.migration.dto.mapping.UrlMappingDto;
import com.tormerel.weboffice.migration.mapping.UrlMappingHandler;
import com.tormerel.weboffice.migration.util.constants.FileType;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;

import java.io.File;
import java.util.Map;

/**
 * app config url transformer
 */

public class WoAppConfigUrlTransformer extends AbstractUrlTransformer implements UrlTransformer<AppConfigFileDto> {
	
	private final UrlMappingHandler urlMappingHandler;
	
	
	public WoAppConfigUrlTransformer(UrlMappingHandler urlMappingHandler) {
		this.urlMappingHandler = urlMappingHandler;
	}
	
	@Override
	public Map<UrlType, Integer> transform(File xml, AppConfigFileDto dto, FileTypePropertyDto configuration) {
		initUrlTransformationMap();
    	
		// Mappings are read from the handler on every call, so changes made there between files
		// take effect on the next file.
		final Map<UrlType, UrlMappingDtoCollection> userMappings = urlMappingHandler.getUserMappings();

    	for (Map.Entry<UrlType, UrlMappingDtoCollection> entry : userMappings.entrySet()) {
    		switch (entry.getKey()) {
				case CUSTOM_LINK:
					for (UrlMappingDto mapping : entry.getValue().get()) {
						if (mapping.getFileType() == FileType.APPLICATION) {
				    		addCount(entry.getKey(), transform(xml, dto, entry.getKey(), mapping));
						}
			    	}
					break;
				default:
					break;
			}
    	}
    	
    	return urlTypeTransformationMap;
    }
}
