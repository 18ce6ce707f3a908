/*
 * Declares how URL mappings are read from app configuration files, once for the files kept on the
 * server and once for those in the upload folder. Each read is filtered by a URL type and can be
 * given server credential options to choose from.
 */
package com.tormerel.weboffice.migration.mapping.parser;

import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.config.ArcGisServerPropertyDto;
import com.tormerel.weboffice.migration.dto.mapping.UrlMappingDto;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;

import java.util.SortedSet;

/**
 * Server and upload files are read in separate calls, each returning its own collection of
 * mappings.
 */
public interface WoAppConfigUrlParser {

	/**
	 * Extracts URL mapping pairs (source/target) into a collection of attributes expressed in
	 * {@link UrlType} of app configuration files stored on the server
	 * 
	 * @param urlType
	 * @param toSelectCredentialOptions if null or empty, credential options are not set in {@link UrlMappingDto}
	 * @return
	 */
	CollectionDto<UrlMappingDto> parseServerFiles(UrlType urlType, SortedSet<ArcGisServerPropertyDto> toSelectCredentialOptions);

	/**
	 * Extracts URL mapping pairs (source/target) into a collection of attributes expressed in
	 * {@link UrlType} of app configuration files stored in the upload folder.
	 * 
	 * @param urlType
	 * @param toSelectCredentialOptions if null or empty, credential options are not set in {@link UrlMappingDto}
	 * @return
	 */
	CollectionDto<UrlMappingDto> parseUploadedFiles(UrlType urlType, SortedSet<ArcGisServerPropertyDto> toSelectCredentialOptions);
}
