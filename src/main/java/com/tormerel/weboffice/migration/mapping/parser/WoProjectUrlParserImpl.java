/*
 * Collects URL mappings of one URL type across all project files, either those on the server or
 * those uploaded. Each public method gets the project list from the file handler, turns every name
 * into a File and passes it to addMappingsforXml. That method picks a fixed set of mapping
 * descriptions for the type and runs each one through the inherited parse methods. The add helper
 * merges the results into one collection, so a mapping found in several files stays a single entry
 * that collects their file names.
 */
package com.tormerel.weboffice.migration.mapping.parser;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.collection.UrlMappingDtoCollection;
import com.tormerel.weboffice.migration.dto.config.ArcGisServerPropertyDto;
import com.tormerel.weboffice.migration.dto.file.ProjectFileDto;
import com.tormerel.weboffice.migration.dto.mapping.UrlMappingDto;
import com.tormerel.weboffice.migration.file.WoProjectFileHandler;
import com.tormerel.weboffice.migration.util.constants.mapping.AgsCredentialMappingDescriptionProject;
import com.tormerel.weboffice.migration.util.constants.mapping.MappingRemovalDescriptionProject;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlMappingDescriptionObligate;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlMappingDescriptionObligateProject;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlMappingDescriptionOnDemand;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlMappingDescriptionOnDemandProject;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;

import java.io.File;
import java.util.Iterator;
import java.util.SortedSet;

import org.apache.commons.lang.NullArgumentException;

@Singleton
public class WoProjectUrlParserImpl extends AbstractUrlParser implements WoProjectUrlParser {
	/**
	 * Supplies the project lists and the File for each project name; Guice passes it in through
	 * the constructor.
	 */
	final WoProjectFileHandler fileHandler;


	@Inject
	public WoProjectUrlParserImpl( WoProjectFileHandler fileHandler ) {
		super();
		this.fileHandler = fileHandler;
	}


	////////////////////////////////////////////////////
	// WoProjectUrlParser			                  //
	////////////////////////////////////////////////////

	@Override
	public CollectionDto< UrlMappingDto > parseServerFiles( final UrlType urlType,
		final SortedSet< String > toSelectOptions, final SortedSet< ArcGisServerPropertyDto > toSelectCredentialOptions ) {
		// Only the type is required; the two option sets are passed on unchecked and reach the
		// parse calls as given.
		if( urlType == null ) {
			throw new NullArgumentException( "urlType" );
		}

		// A new collection on each call, tied to the requested type, so separate calls share no
		// entries.
		CollectionDto< UrlMappingDto > mappings = new UrlMappingDtoCollection( urlType );

		// Files are handled in the order the handler returns them, and a mapping found first in an
		// earlier file becomes the entry that later files' names are added to.
		for( ProjectFileDto dto : fileHandler.getProjectsServer() ) {
			addMappingsforXml(
				dto.getName(), mappings, fileHandler.getProjectServerAsFile( dto.getName() ),
				urlType, toSelectOptions, toSelectCredentialOptions );
		}

		return mappings;
	}

	@Override
	public CollectionDto< UrlMappingDto > parseUploadedFiles( final UrlType urlType,
		final SortedSet< String > toSelectOptions, final SortedSet< ArcGisServerPropertyDto > toSelectCredentialOptions ) {
		if( urlType == null ) {
			throw new NullArgumentException( "urlType" );
		}

		CollectionDto< UrlMappingDto > mappings = new UrlMappingDtoCollection( urlType );

		// Same flow as parseServerFiles, but over the uploaded projects and their upload File
		// objects.
		for( ProjectFileDto dto : fileHandler.getProjectsUpload() ) {
			addMappingsforXml(
				dto.getName(), mappings, fileHandler.getProjectUploadAsFile( dto.getName() ), urlType,
				toSelectOptions, toSelectCredentialOptions );
		}

		return mappings;
	}


	////////////////////////////////////////////////////
	// parsing for project			                  //
	////////////////////////////////////////////////////

	private void addMappingsforXml( String fileName, CollectionDto< UrlMappingDto > mappings, File xml, final UrlType urlType,
		final SortedSet< String > toSelectOptions, final SortedSet< ArcGisServerPropertyDto > toSelectCredentialOptions ) {
		switch( urlType ) {
			////////////////////////////////////////////////////
			// MapService									  //
			////////////////////////////////////////////////////
		case MAP_SERVICE:
			// For these ArcGIS services the credential description is attached before parsing, and
			// the five-argument parse receives the selectable URL and credential options; the
			// setters return the description, which lets them be chained and assigned to desc.
			UrlMappingDescriptionOnDemand desc = UrlMappingDescriptionOnDemandProject.URL_AGS_MAPSERVICE
				.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_MAPSERVICE );
			add( mappings, parse( fileName, xml, desc, toSelectOptions, toSelectCredentialOptions ) );

			desc = UrlMappingDescriptionOnDemandProject.URL_AGS_HOSTED_SERVICE
				.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_HOSTED_SERVICE );
			add( mappings, parse( fileName, xml, desc, toSelectOptions, toSelectCredentialOptions ) );

			desc = UrlMappingDescriptionOnDemandProject.URL_AGS_ONPREMISE_SERVICE
				.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_ONPREMISE_SERVICE );
			add( mappings, parse( fileName, xml, desc, toSelectOptions, toSelectCredentialOptions ) );

			desc = UrlMappingDescriptionOnDemandProject.URL_AGS_SOAP_MAPSERVICE
				.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_SOAP_MAPSERVICE )
				.setMappingRemovalDescription( MappingRemovalDescriptionProject.REMOVAL_AGS_SOAP_MAPSERVICE );
			// The SOAP map service is the only description in this branch that also carries a
			// removal description.
			add( mappings, parse( fileName, xml, desc, toSelectOptions, toSelectCredentialOptions ) );

			desc = UrlMappingDescriptionOnDemandProject.URL_AGS_SOAP_IMAGESERVICE
				.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_SOAP_IMAGESERVICE );
			add( mappings, parse( fileName, xml, desc, toSelectOptions, toSelectCredentialOptions ) );

			desc = UrlMappingDescriptionOnDemandProject.URL_AGS_MAPSERVICE_OVERVIEW
				.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_MAPSERVICE_OVERVIEW );
			add( mappings, parse( fileName, xml, desc, toSelectOptions, toSelectCredentialOptions ) );

			// WMS, WMTS and OSM use the three-argument parse, so no selection or credential
			// options are passed for them.
			add( mappings, parse( fileName, xml, UrlMappingDescriptionOnDemandProject.URL_OGC_MAPSERVICE_WMS ) );
			add( mappings, parse( fileName, xml, UrlMappingDescriptionOnDemandProject.URL_OGC_MAPSERVICE_WMTS ) );
			add( mappings, parse( fileName, xml, UrlMappingDescriptionOnDemandProject.URL_OSM_MAPSERVICE ) );
			break;

			////////////////////////////////////////////////////
			// Service						                  //
			////////////////////////////////////////////////////
		case SERVICE:
			// Geometry service
			mappings.add( getGeometryServiceMapping( toSelectOptions, toSelectCredentialOptions ) );
			// Both obligate service mappings are added on every call, which means once per project
			// file, without reading the XML. They go through the collection's own add rather than
			// the merging helper, so the way repeats are handled depends on
			// UrlMappingDtoCollection.
			mappings.add( getSynerGISOutputServiceMapping( toSelectOptions, toSelectCredentialOptions ) );

			desc = UrlMappingDescriptionOnDemandProject.URL_AGS_EXTRACT_SERVICE
				.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_EXTRACT_SERVICE );
			add( mappings, parse( fileName, xml, desc, toSelectOptions, toSelectCredentialOptions ) );

			desc = UrlMappingDescriptionOnDemandProject.URL_AGS_EXPORT_EXTRACT_SERVICE
				.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_EXPORT_EXTRACT_SERVICE );
			add( mappings, parse( fileName, xml, desc, toSelectOptions, toSelectCredentialOptions ) );

			desc = UrlMappingDescriptionOnDemandProject.URL_AGS_GP_SERVICE
				.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_GPS_SERVICE );
			add( mappings, parse( fileName, xml, desc, toSelectOptions, toSelectCredentialOptions ) );

			desc = UrlMappingDescriptionOnDemandProject.URL_AGS_GP_SERVICE_TOOLGROUP_GEOPROCESSING
				.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_GPS_SERVICE_TOOLGROUP_GEOPROCESSING );
			add( mappings, parse( fileName, xml, desc, toSelectOptions, toSelectCredentialOptions ) );

			desc = UrlMappingDescriptionOnDemandProject.URL_AGS_HOSTED_SERVICE_TOOL_ADD
				.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_HOSTED_SERVICE_TOOL_ADD );
			add( mappings, parse( fileName, xml, desc, toSelectOptions, toSelectCredentialOptions ) );

			desc = UrlMappingDescriptionOnDemandProject.URL_AGS_HOSTED_SERVICE_TOOLGROUP_ADDSERVICE
				.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_HOSTED_SERVICE_TOOLGROUP_ADDSERVICE );
			add( mappings, parse( fileName, xml, desc, toSelectOptions, toSelectCredentialOptions ) );

			desc = UrlMappingDescriptionOnDemandProject.URL_AGS_EPAPER_SERVICE
				.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_EPAPER_SERVICE );
			add( mappings, parse( fileName, xml, desc, toSelectOptions, toSelectCredentialOptions ) );

			desc = UrlMappingDescriptionOnDemandProject.URL_AGS_EXPORT_EPAPER_SERVICE
				.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_EXPORT_EPAPER_SERVICE );
			add( mappings, parse( fileName, xml, desc, toSelectOptions, toSelectCredentialOptions ) );

			desc = UrlMappingDescriptionOnDemandProject.URL_AGS_PLOT_SERVICE
				.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_PLOT_SERVICE );
			add( mappings, parse( fileName, xml, desc, toSelectOptions, toSelectCredentialOptions ) );

			desc = UrlMappingDescriptionOnDemandProject.URL_AGS_EXPORT_PLOT_SERVICE
				.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_EXPORT_PLOT_SERVICE );
			add( mappings, parse( fileName, xml, desc, toSelectOptions, toSelectCredentialOptions ) );

			// WFS
			add( mappings, parse( fileName, xml, UrlMappingDescriptionOnDemandProject.URL_WFS_SERVICE ) );

			break;

			////////////////////////////////////////////////////
			// Custom   									  //
			////////////////////////////////////////////////////
		case CUSTOM_LINK:
			// Custom links read only the project metadata base URL and the database connection
			// URL, both without options.
			add( mappings, parse( fileName, xml, UrlMappingDescriptionOnDemandProject.URL_PROJECT_METADATA_BASE ) );
			add( mappings, parse( fileName, xml, UrlMappingDescriptionOnDemandProject.URL_DB_CONNECT ) );
			break;

		default:
			// Reached by any UrlType constant not handled above, so a new type needs its own
			// branch here.
			throw new AssertionError();
		}
	}


	/**
	 * Builds the geometry-service mapping without looking at any project file. It has a fixed
	 * suggestion with the "[host]" placeholder and the second argument "Utilities", plus the
	 * caller's option sets.
	 */
	private static UrlMappingDto getGeometryServiceMapping( SortedSet< String > toSelectOptions,
		SortedSet< ArcGisServerPropertyDto > toSelectCredentialOptions ) {
		UrlMappingDescriptionObligate desc = UrlMappingDescriptionObligateProject.URL_AGS_GEOMETRY_SERVICE
			.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_GEOMETRY_SERVICE );
		UrlMappingDto dto = new UrlMappingDto( desc );
		dto.setToSuggestion( "[host]#Geometry#GeometryServer", "Utilities" );
		dto.setToSelectOptions( toSelectOptions );
		dto.setToSelectCredentialOptions( toSelectCredentialOptions );
		return dto;
	}

	/**
	 * Built the same way as the geometry mapping, but from the on-premise dynamic service
	 * description, and its suggestion passes null as the second argument.
	 */
	private static UrlMappingDto getSynerGISOutputServiceMapping( SortedSet< String > toSelectOptions,
		SortedSet< ArcGisServerPropertyDto > toSelectCredentialOptions ) {
		UrlMappingDescriptionObligate desc = UrlMappingDescriptionObligateProject.URL_AGS_ONPREMISE_DYNAMIC_SERVICE
			.setAgsCredentialMappingDescription( AgsCredentialMappingDescriptionProject.CRED_AGS_ONPREMISE_DYNAMIC_SERVICE );
		UrlMappingDto dto = new UrlMappingDto( desc );
		dto.setToSuggestion( "[host]#SynOutputService#MapServer", null );
		dto.setToSelectOptions( toSelectOptions );
		dto.setToSelectCredentialOptions( toSelectCredentialOptions );
		return dto;
	}

	/**
	 * Merges mappingsToAdd into mappings. A DTO equal to one already present is not stored again;
	 * instead its file names are added to every existing entry equal to it. Example: if parsing
	 * b.xml yields a DTO equal to one already collected from a.xml, the stored entry gains b.xml's
	 * names and the collection keeps its size. Equality here is whatever UrlMappingDto.equals
	 * defines.
	 */
	private static void add( CollectionDto< UrlMappingDto > mappings, CollectionDto< UrlMappingDto > mappingsToAdd ) {
		for( UrlMappingDto dtoToAdd : mappingsToAdd ) {
			// When we know this mapping already
			if( mappings.get().contains( dtoToAdd ) ) {
				// contains only reports that a match exists; this scan finds the matching entries
				// themselves and updates each one if equals matches more than one.
				for( Iterator< UrlMappingDto > it = mappings.get().iterator(); it.hasNext(); ) {
					UrlMappingDto existingDto = it.next();
					if( existingDto.equals( dtoToAdd ) ) {
						existingDto.addFileNames( dtoToAdd.getFileNames() );
					}
				}
			}
			// When we found a new one
			else {
				// No equal entry exists yet, so the DTO itself is stored, and later equal DTOs
				// will merge into it.
				mappings.add( dtoToAdd );
			}
		}
	}
}
