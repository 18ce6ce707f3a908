/*
 * Declares the two entry points that turn project files, either stored on the server or uploaded,
 * into a collection of URL mappings for one URL type, offering the given selection and credential
 * options.
 */
package com.tormerel.weboffice.migration.mapping.parser;

import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.config.ArcGisServerPropertyDto;
import com.tormerel.weboffice.migration.dto.mapping.UrlMappingDto;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;

import java.util.SortedSet;

public interface WoProjectUrlParser {

	CollectionDto<UrlMappingDto> parseServerFiles(
		UrlType urlType, SortedSet<String> toSelectOptions, SortedSet<ArcGisServerPropertyDto> toSelectCredentialOptions );

	CollectionDto<UrlMappingDto> parseUploadedFiles(
		UrlType urlType, SortedSet<String> toSelectOptions, SortedSet<ArcGisServerPropertyDto> toSelectCredentialOptions );

}
