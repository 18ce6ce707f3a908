/*
 * Declares the contract for gathering URL mappings for migration. fetchMappings collects mappings
 * per URL type from app configuration and project files. User-chosen mapping collections are
 * stored per type and read back through getUserMappings. A migration configuration is handed in
 * through setMigrationConfiguration, and its file type properties are exposed again by
 * getFileTypeProperties.
 */
package com.tormerel.weboffice.migration.mapping;

import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.collection.FileTypePropertiesDtoCollection;
import com.tormerel.weboffice.migration.dto.collection.UrlMappingDtoCollection;
import com.tormerel.weboffice.migration.dto.config.MigrationConfigurationDto;
import com.tormerel.weboffice.migration.dto.mapping.UrlMappingDto;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;

import java.util.Map;

public interface UrlMappingHandler {

	/**
	 * Fetches all URL mappings for the {@link UrlType#MAP_SERVICE},
	 * {@link UrlType#SERVICE}, {@link UrlType#CUSTOM_LINK} by reading the
	 * app configuration and project files
	 * 
	 * @return
	 */
	Map<UrlType, CollectionDto<UrlMappingDto>> fetchMappings();

	/**
	 * Adds the user defined list of URL mapping pairs for given {@link UrlType}
	 * that will be used for migration process.
	 * 
	 * @param urlType
	 * @param mappings
	 */
	void addUserMappingsForUrlType(UrlType urlType, UrlMappingDtoCollection mappings);

	/**
	 * Returns the collections stored by addUserMappingsForUrlType, keyed by URL type.
	 */
	Map<UrlType, UrlMappingDtoCollection> getUserMappings();
	
	void setMigrationConfiguration(MigrationConfigurationDto configuration);
	
	FileTypePropertiesDtoCollection getFileTypeProperties();
}
