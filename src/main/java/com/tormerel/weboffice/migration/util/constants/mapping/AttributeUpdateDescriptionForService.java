/*
 * Attribute moves that carry the settings of the dynamic service element directly under
 * MAPELEMENTS into a copy of it nested in a map-collection wrapper. Every constant reads from the
 * same source element; they differ in wrapper (OGC_MAPSERVICE_WMTS, OSM_MAPSERVICE or
 * BING_MAPSERVICE) and attribute (server, server_normalized, username or pwd), giving twelve
 * constants, four per wrapper. The attribute name is the same on both sides of each move.
 */
package com.tormerel.weboffice.migration.util.constants.mapping;

import org.apache.commons.lang3.tuple.Pair;

public enum AttributeUpdateDescriptionForService implements AttributeUpdateDescription
{
	/**
	 * WMTS group: reads each attribute from the top-level element and writes the same attribute
	 * name under MAPCOLLECTION/OGC_MAPSERVICE_WMTS.
	 */
	URL_AGS_ONPREMISE_DYNAMIC_SERVICE_WMTS_SERVER (
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "server"), //old
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OGC_MAPSERVICE_WMTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "server")), //new
	/**
	 * The normalized server value is its own constant, so both the raw and normalized attributes
	 * reach the target.
	 */
	URL_AGS_ONPREMISE_DYNAMIC_SERVICE_WMTS_SERVER_NORM (
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "server_normalized"), //old
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OGC_MAPSERVICE_WMTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "server_normalized")), //new
	/**
	 * Credentials travel with the URL, using the same username and pwd attribute names as the
	 * credential mapping enums.
	 */
	URL_AGS_ONPREMISE_DYNAMIC_SERVICE_WMTS_USERNAME (
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "username"),
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OGC_MAPSERVICE_WMTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "username")),
	URL_AGS_ONPREMISE_DYNAMIC_SERVICE_WMTS_PWD (
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "pwd"),
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OGC_MAPSERVICE_WMTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "pwd")),
	
	/**
	 * OSM group: the same four source attributes, written under MAPCOLLECTION/OSM_MAPSERVICE.
	 */
	URL_AGS_ONPREMISE_DYNAMIC_SERVICE_OSM_SERVER (
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "server"), //old
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OSM_MAPSERVICE/AGS_ONPREMISE_DYNAMIC_SERVICE", "server")), //new
	URL_AGS_ONPREMISE_DYNAMIC_SERVICE_OSM_SERVER_NORM(
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "server_normalized"), //old
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OSM_MAPSERVICE/AGS_ONPREMISE_DYNAMIC_SERVICE", "server_normalized")), //new
	URL_AGS_ONPREMISE_DYNAMIC_SERVICE_OSM_USERNAME(
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "username"),
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OSM_MAPSERVICE/AGS_ONPREMISE_DYNAMIC_SERVICE", "username")),
	URL_AGS_ONPREMISE_DYNAMIC_SERVICE_OSM_PWD (
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "pwd"),
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OSM_MAPSERVICE/AGS_ONPREMISE_DYNAMIC_SERVICE", "pwd")),
	
	/**
	 * BING group: the same four source attributes, written under MAPCOLLECTION/BING_MAPSERVICE.
	 */
	URL_AGS_ONPREMISE_DYNAMIC_SERVICE_BING_SERVER (
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "server"), //old
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/BING_MAPSERVICE/AGS_ONPREMISE_DYNAMIC_SERVICE", "server")), //new
	URL_AGS_ONPREMISE_DYNAMIC_SERVICE_BING_SERVER_NORM(
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "server_normalized"), //old
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/BING_MAPSERVICE/AGS_ONPREMISE_DYNAMIC_SERVICE", "server_normalized")), //new
	URL_AGS_ONPREMISE_DYNAMIC_SERVICE_BING_USERNAME(
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "username"),
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/BING_MAPSERVICE/AGS_ONPREMISE_DYNAMIC_SERVICE", "username")),
	URL_AGS_ONPREMISE_DYNAMIC_SERVICE_BING_PWD (
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "pwd"),
			Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/BING_MAPSERVICE/AGS_ONPREMISE_DYNAMIC_SERVICE", "pwd"));	
	
	/**
	 * Set only in the constructor, origin first and target second.
	 */
	private final Pair<String, String> xPathToOrigin;
	private final Pair<String, String> xPathToTarget;
	
	private AttributeUpdateDescriptionForService(Pair<String, String> xPathToOrigin, Pair<String, String> xPathToTarget) {
		this.xPathToOrigin = xPathToOrigin;
		this.xPathToTarget = xPathToTarget;
	}
	
	@Override
	public Pair<String, String> getxPathToOrigin()
	{
		return xPathToOrigin;
	}

	@Override
	public Pair<String, String> getxPathToTarget()
	{
		return xPathToTarget;
	}

	/**
	 * No constant overrides this method, so all twelve report SERVICE.
	 */
	@Override
	public UrlType getUrlType()
	{
		return UrlType.SERVICE;
	}
}
