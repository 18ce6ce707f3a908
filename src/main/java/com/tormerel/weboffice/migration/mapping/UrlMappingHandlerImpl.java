/*
 * Builds the sorted URL mapping lists used for migration by running the app configuration parser
 * and the project parser over both server-side and uploaded files. setMigrationConfiguration fills
 * two shared sets from the configuration's ArcGIS Server entries: the REST URLs of services found
 * on those servers, and the entries that carry credentials. fetchMappings passes both sets to the
 * parsers, so it should run after the configuration is set, or the parsers receive empty sets. As
 * a Guice singleton, one instance keeps this state for all callers.
 */
package com.tormerel.weboffice.migration.mapping;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.weboffice.migration.dto.collection.ArcGisServerPropertiesDtoCollection;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.collection.FileTypePropertiesDtoCollection;
import com.tormerel.weboffice.migration.dto.collection.UrlMappingDtoCollection;
import com.tormerel.weboffice.migration.dto.config.ArcGisServerPropertyDto;
import com.tormerel.weboffice.migration.dto.config.MigrationConfigurationDto;
import com.tormerel.weboffice.migration.dto.mapping.UrlMappingDto;
import com.tormerel.weboffice.migration.dto.message.MessageDto;
import com.tormerel.weboffice.migration.mapping.parser.WoAppConfigUrlParser;
import com.tormerel.weboffice.migration.mapping.parser.WoProjectUrlParser;
import com.tormerel.weboffice.migration.message.I18nMessage;
import com.tormerel.weboffice.migration.util.ConnectionUtil;
import com.tormerel.weboffice.migration.util.constants.AgsVersion;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

@Singleton
public class UrlMappingHandlerImpl implements UrlMappingHandler {

	/**
	 * Holds at most one user collection per URL type; a later call for the same type replaces the
	 * earlier one.
	 */
	private Map<UrlType, UrlMappingDtoCollection> userMappings = new HashMap<UrlType, UrlMappingDtoCollection>();
	private final WoAppConfigUrlParser appConfigUrlParser;
	private final WoProjectUrlParser projectUrlParser;

	/**
	 * REST URLs of services on the configured servers; the TreeSet drops duplicates found on
	 * several servers and keeps them in natural string order.
	 */
	private final SortedSet<String> agsServicesRest = new TreeSet<String>();
	private SortedSet<ArcGisServerPropertyDto> agsServerCredentialSet = new TreeSet<ArcGisServerPropertyDto>();
	private FileTypePropertiesDtoCollection fileTypeProperties;

	@Inject
	public UrlMappingHandlerImpl(final WoAppConfigUrlParser appConfigUrlParser,
			final WoProjectUrlParser projectUrlParser) {
		this.appConfigUrlParser = appConfigUrlParser;
		this.projectUrlParser = projectUrlParser;
	}

	@Override
	public Map<UrlType, CollectionDto<UrlMappingDto>> fetchMappings() {
		final Map<UrlType, CollectionDto<UrlMappingDto>> urlMap = new HashMap<UrlType, CollectionDto<UrlMappingDto>>();

		urlMap.put(UrlType.MAP_SERVICE, this.mappingsForUrlType(UrlType.MAP_SERVICE));
		urlMap.put(UrlType.SERVICE, this.mappingsForUrlType(UrlType.SERVICE));
		urlMap.put(UrlType.CUSTOM_LINK, this.mappingsForUrlType(UrlType.CUSTOM_LINK));

		return urlMap;
	}

	@Override
	public void addUserMappingsForUrlType(UrlType urlType, UrlMappingDtoCollection mappings) {
		userMappings.put(urlType, mappings);
	}

	@Override
	public Map<UrlType, UrlMappingDtoCollection> getUserMappings() {
		// Returns the same map that addUserMappingsForUrlType writes to, so changes made through
		// it are seen by later calls.
		return userMappings;
	}

	@Override
	public void setMigrationConfiguration(MigrationConfigurationDto configuration) {
		setArcGisServerProperties(configuration.getAgsProperties());
		
		fileTypeProperties = configuration.getFileTypeProperties();
	}
	
	@Override
	public FileTypePropertiesDtoCollection getFileTypeProperties() {
		return fileTypeProperties;
	}

	private void setArcGisServerProperties(ArcGisServerPropertiesDtoCollection agsProperties) {
		// Cleared first so a new configuration replaces, rather than extends, the service list of
		// an earlier one; the credential set is reset the same way below.
		agsServicesRest.clear();

		for (ArcGisServerPropertyDto dto : agsProperties.get()) {
			// Credentials go to the fetch only when the entry has them, otherwise username and
			// password stay null. Only services matching the 10.x version pattern are collected.
			String agsUrlChecked = ConnectionUtil.prependHttpIfNoProtocolFound(dto.getUrl());
			String username = null;
			String password = null;

			if (dto.hasCredentials()) {
				username = dto.getUsername();
				password = dto.getDecryptedPassword();
			}

			agsServicesRest.addAll(
					ConnectionUtil.fetchAgsServicesAsRestUrl(agsUrlChecked, AgsVersion.V10_X.getVersionRegex(), username, password));
		}

		agsServerCredentialSet.clear();
		agsServerCredentialSet.addAll(agsProperties.getWithCredentials());
	}

	private CollectionDto<UrlMappingDto> mappingsForUrlType(UrlType urlType) {
		final CollectionDto<UrlMappingDto> mappings = new UrlMappingDtoCollection(urlType);
		mappings.addAllData(appConfigUrlParser.parseServerFiles(urlType, agsServerCredentialSet));
		mappings.addAllData(appConfigUrlParser.parseUploadedFiles(urlType, agsServerCredentialSet));
		mappings.addAllData(projectUrlParser.parseServerFiles(urlType, agsServicesRest, agsServerCredentialSet));
		mappings.addAllData(projectUrlParser.parseUploadedFiles(urlType, agsServicesRest, agsServerCredentialSet));

		// The merged entries are copied to a list, sorted by the natural order of UrlMappingDto,
		// then placed in a fresh collection of the same URL type.
		final List<UrlMappingDto> sortedList = new ArrayList<UrlMappingDto>(mappings.get());
		Collections.sort(sortedList);
		final CollectionDto<UrlMappingDto> sortedMappings = new UrlMappingDtoCollection(urlType).addAllData(sortedList);

		// The count message is attached only when there are mappings: five entries give a message
		// with parameter "5", and an empty result gets none.
		if (sortedMappings.size() > 0) {
			sortedMappings
					.addMessage(new MessageDto(I18nMessage.URL_MAPPING_COUNT.setParameters(String.valueOf(sortedMappings.size()))));
		}

		return sortedMappings;
	}
}
