/*
 * Reads custom link URLs from app configuration files. Each public method walks the file list the
 * file handler returns for one location, resolves every file by name, and parses it with six fixed
 * mapping descriptions. The results of one location are gathered in a single collection, where
 * equal mappings from different files are merged into one entry carrying all file names. Parsing
 * errors propagate as runtime exceptions and stop the whole walk.
 */
package com.tormerel.weboffice.migration.mapping.parser;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.collection.UrlMappingDtoCollection;
import com.tormerel.weboffice.migration.dto.config.ArcGisServerPropertyDto;
import com.tormerel.weboffice.migration.dto.file.AppConfigFileDto;
import com.tormerel.weboffice.migration.dto.mapping.UrlMappingDto;
import com.tormerel.weboffice.migration.file.WoAppConfigFileHandler;
import com.tormerel.weboffice.migration.util.constants.mapping.AgsCredentialMappingDescriptionAppConfig;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlMappingDescriptionOnDemand;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlMappingDescriptionOnDemandAppConfig;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;

import java.io.File;
import java.util.Iterator;
import java.util.SortedSet;

import org.apache.commons.lang.NullArgumentException;

@Singleton
public class WoAppConfigUrlParserImpl extends AbstractUrlParser implements WoAppConfigUrlParser {

	final WoAppConfigFileHandler fileHandler;

	@Inject
	public WoAppConfigUrlParserImpl(final WoAppConfigFileHandler fileHandler) {
		this.fileHandler = fileHandler;
	}

	@Override
	public CollectionDto<UrlMappingDto> parseServerFiles(final UrlType urlType, SortedSet<ArcGisServerPropertyDto> toSelectCredentialOptions) {
		if (urlType == null) {
			throw new NullArgumentException("urlType");
		}

		final CollectionDto<UrlMappingDto> mappings = new UrlMappingDtoCollection(urlType);

		// Each listed file is opened by its name through the same handler, and its mappings go
		// into the shared collection of this call.
		for (AppConfigFileDto dto : fileHandler.getAppConfigsServer()) {
			addUrlMappingsforXml(dto.getName(), mappings, fileHandler.getAppConfigServerAsFile(dto.getName()), urlType, toSelectCredentialOptions);
		}

		return mappings;
	}

	@Override
	public CollectionDto<UrlMappingDto> parseUploadedFiles(final UrlType urlType, SortedSet<ArcGisServerPropertyDto> toSelectCredentialOptions) {
		if (urlType == null) {
			throw new NullArgumentException("urlType");
		}

		final CollectionDto<UrlMappingDto> mappings = new UrlMappingDtoCollection(urlType);

		for (AppConfigFileDto dto : fileHandler.getAppConfigsUpload()) {
			addUrlMappingsforXml(dto.getName(), mappings, fileHandler.getAppConfigUploadAsFile(dto.getName()), urlType, toSelectCredentialOptions);
		}

		return mappings;
	}

	private void addUrlMappingsforXml(String fileName, final CollectionDto<UrlMappingDto> mappings, final File xml, final UrlType urlType, SortedSet<ArcGisServerPropertyDto> toSelectCredentialOptions) {
		// Only CUSTOM_LINK is handled; for map services and services each file adds nothing, so
		// those calls return an empty collection.
		if (urlType != UrlType.CUSTOM_LINK) {
			return;
		}
		
		// These five descriptions are parsed without select or credential options.
		add(mappings, parse(fileName, xml, UrlMappingDescriptionOnDemandAppConfig.URL_UMDB_READ));
		add(mappings, parse(fileName, xml, UrlMappingDescriptionOnDemandAppConfig.URL_UMDB_WRITE));
		add(mappings, parse(fileName, xml, UrlMappingDescriptionOnDemandAppConfig.URL_PROJECT_SWITCHING));
		add(mappings, parse(fileName, xml, UrlMappingDescriptionOnDemandAppConfig.URL_FTS_INDEX));
		add(mappings, parse(fileName, xml, UrlMappingDescriptionOnDemandAppConfig.URL_OUTPUT));

		// Only the publisher URL carries the credential mapping description and is offered the
		// server credential options; its select options stay null.
		final UrlMappingDescriptionOnDemand desc = UrlMappingDescriptionOnDemandAppConfig.URL_AGS_PUBLISHER
				.setAgsCredentialMappingDescription(AgsCredentialMappingDescriptionAppConfig.CRED_AGS_PUBLISHER);
		add(mappings, parse(fileName, xml, desc, null, toSelectCredentialOptions));
	}

	/**
	 * Adds the mappings; for an already contained mapping only its file names are merged.
	 */
	private static void add(CollectionDto<UrlMappingDto> mappings, CollectionDto<UrlMappingDto> mappingsToAdd) {
		// Membership is decided by UrlMappingDto.equals. On a match, every equal entry already
		// held gets the new file names; otherwise the dto is added. For example, the same URL in
		// a.xml and b.xml ends as one entry listing both files.
		for (UrlMappingDto dtoToAdd : mappingsToAdd) {
			if (mappings.get().contains(dtoToAdd)) {
				Iterator<UrlMappingDto> it = mappings.get().iterator();

				while (it.hasNext()) {
					UrlMappingDto existingDto = it.next();

					if (existingDto.equals(dtoToAdd)) {
						existingDto.addFileNames(dtoToAdd.getFileNames());
					}
				}
			} else {
				mappings.add(dtoToAdd);
			}
		}
	}
}
