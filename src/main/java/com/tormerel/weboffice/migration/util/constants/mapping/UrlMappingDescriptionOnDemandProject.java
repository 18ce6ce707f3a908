/*
 * Describes, as enum constants, each URL in a project file that the migration assistant must
 * resolve, with element paths paired with attribute names for where the URL is read, where it is
 * written, and its normalized forms. Each constant also carries a sort order, a service type and
 * where the service name is stored. The four constructors form a chain in which each calls the
 * next shorter one and then fills only its own extra fields, so fields a constant never passes
 * stay null or false. The getters expose these values through UrlMappingDescriptionOnDemand, with
 * getxPathTo falling back to the source path. The credential and removal descriptions are the only
 * state changed after construction, through fluent setters on these singleton constants.
 */
package com.tormerel.weboffice.migration.util.constants.mapping;

import com.tormerel.weboffice.migration.util.StringUtil;
import com.tormerel.weboffice.migration.util.constants.FileType;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Project specific migration assistant mapping descriptions on demand. These mapping descriptions determine all url mappings that have to be
 * resolved by the migration assistant.
 */
public enum UrlMappingDescriptionOnDemandProject implements UrlMappingDescriptionOnDemand {

	// project-specific URL mappings
	URL_AGS_MAPSERVICE("id_mapservice", false, "msg_mappings_ags_mapservice", Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_MAPSERVICE", "server#service#dataframe"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_SERVICE", "server"), null, Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_SERVICE", "server_normalized"), 0, UrlTypeUmdb.AGSLOCAL, Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_MAPSERVICE/servicename/RESOURCE", "value")),
	/**
	 * Source and target name the same element and attribute, so the URL is rewritten in place, and
	 * a normalized source is given so hasxPathFromNormalized is true. URL_AGS_MAPSERVICE above
	 * instead reads AGS_MAPSERVICE, writes AGS_ONPREMISE_SERVICE and has a null normalized source.
	 */
	URL_AGS_ONPREMISE_SERVICE("id_mapservice", false, "msg_mappings_ags_onpremise_mapservice", Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_SERVICE", "server"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_SERVICE", "server"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_SERVICE", "server_normalized"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_SERVICE", "server_normalized"), 10, UrlTypeUmdb.AGSPUBLIC, Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_SERVICE/servicename/RESOURCE", "value")),
	URL_AGS_HOSTED_SERVICE("id_mapservice", false, "msg_mappings_ags_hosted_mapservice", Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_HOSTED_SERVICE", "server"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_HOSTED_SERVICE", "server"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_HOSTED_SERVICE", "server_normalized"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_HOSTED_SERVICE", "server_normalized"), 20, UrlTypeUmdb.AGSPUBLIC, Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_HOSTED_SERVICE/servicename/RESOURCE", "value")),
	URL_AGS_HOSTED_SERVICE_TOOL_ADD("id_mapservice", false, "msg_mappings_ags_hosted_service_tool_add", Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_ADD_AGS_REST/AGS_REST_LIST/AGS_HOSTED_SERVICE", "server"), Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_ADD_AGS_REST/AGS_REST_LIST/AGS_HOSTED_SERVICE", "server"), Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_ADD_AGS_REST/AGS_REST_LIST/AGS_HOSTED_SERVICE", "server_normalized"), Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_ADD_AGS_REST/AGS_REST_LIST/AGS_HOSTED_SERVICE", "server_normalized"), 21, UrlTypeUmdb.AGSPUBLIC, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_ADD_AGS_REST/AGS_REST_LIST/AGS_HOSTED_SERVICE/servicename/RESOURCE", "value")),
	URL_AGS_HOSTED_SERVICE_TOOLGROUP_ADDSERVICE("id_mapservice", false, "msg_mappings_ags_hosted_service_toolgroup_addservice", Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_ADDSERVICE/TOOL_ADD_AGS_REST/AGS_REST_LIST/AGS_HOSTED_SERVICE", "server"), Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_ADDSERVICE/TOOL_ADD_AGS_REST/AGS_REST_LIST/AGS_HOSTED_SERVICE", "server"), Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_ADDSERVICE/TOOL_ADD_AGS_REST/AGS_REST_LIST/AGS_HOSTED_SERVICE", "server_normalized"), Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_ADDSERVICE/TOOL_ADD_AGS_REST/AGS_REST_LIST/AGS_HOSTED_SERVICE", "server_normalized"), 22, UrlTypeUmdb.AGSPUBLIC, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_ADDSERVICE/TOOL_ADD_AGS_REST/AGS_REST_LIST/AGS_HOSTED_SERVICE/servicename/RESOURCE", "value")),
	/**
	 * Same shape as URL_AGS_MAPSERVICE but under the OVERVIEW element, with a combined attribute
	 * spec on the source side and no normalized source.
	 */
	URL_AGS_MAPSERVICE_OVERVIEW("id_mapservice", false, "msg_mappings_ags_mapservice_overview", Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/OVERVIEW/AGS_MAPSERVICE", "server#service#dataframe"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/OVERVIEW/AGS_ONPREMISE_SERVICE", "server"), null, Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/OVERVIEW/AGS_ONPREMISE_SERVICE", "server_normalized"), 30, UrlTypeUmdb.AGSLOCAL, Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/OVERVIEW/AGS_MAPSERVICE/servicename/RESOURCE", "value")),
	/**
	 * The source attribute spec combines server and dataframe, so whether it counts as
	 * multi-attribute depends on the delimiter check in the base constructor. The target is the
	 * on-premise service element.
	 */
	URL_AGS_SOAP_MAPSERVICE("id_mapservice", false, "msg_mappings_ags_soap_mapservice", Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_SOAP_MAPSERVICE", "server#dataframe"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_SERVICE", "server"), null, Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_SERVICE", "server_normalized"), 40, UrlTypeUmdb.AGSPUBLIC, Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_SOAP_MAPSERVICE/servicename/RESOURCE", "value")),
	/**
	 * Unlike the map service entries, the source names only the server attribute, and the target
	 * is a separate image service element with its own normalized attribute.
	 */
	URL_AGS_SOAP_IMAGESERVICE("id_mapservice", false, "msg_mappings_ags_soap_imageservice", Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_SOAP_IMAGESERVICE", "server"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_IMAGE_SERVICE", "server"), null, Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_IMAGE_SERVICE", "server_normalized"), 41, UrlTypeUmdb.AGSIMAGE, Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_SOAP_IMAGESERVICE/servicename/RESOURCE", "value")),
	URL_AGS_GP_SERVICE("id_mapservice", false, "msg_mappings_ags_gp_service", Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_GEOPROCESSING/AGS_GPSERVICE", "server#service"), Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_GEOPROCESSING/AGS_REST_GPSERVICE", "server"), null, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_GEOPROCESSING/AGS_REST_GPSERVICE", "server_normalized"), 60, UrlTypeUmdb.AGSPUBLIC, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_GEOPROCESSING/AGS_GPSERVICE/servicename/RESOURCE", "value")),
	URL_AGS_GP_SERVICE_TOOLGROUP_GEOPROCESSING("id_mapservice", false, "msg_mappings_ags_gp_service_toolgroup_geoprocessing", Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_GEOPROCESSING/TOOL_GEOPROCESSING/AGS_GPSERVICE", "server#service"), Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_GEOPROCESSING/TOOL_GEOPROCESSING/AGS_REST_GPSERVICE", "server"), null, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_GEOPROCESSING/TOOL_GEOPROCESSING/AGS_REST_GPSERVICE", "server_normalized"), 61, UrlTypeUmdb.AGSPUBLIC, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_GEOPROCESSING/TOOL_GEOPROCESSING/AGS_GPSERVICE/servicename/RESOURCE", "value")),
	URL_OSM_MAPSERVICE("id_mapservice", false, "msg_mappings_osm_mapservice", Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OSM_MAPSERVICE", "server"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OSM_MAPSERVICE", "server"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OSM_MAPSERVICE", "server_normalized"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OSM_MAPSERVICE", "server_normalized"), 70, UrlTypeUmdb.OSM, Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OSM_MAPSERVICE/servicename/RESOURCE", "value")),
	URL_OGC_MAPSERVICE_WMS("id_mapservice", false, "msg_mappings_ogc_mapservice", Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OGC_MAPSERVICE", "server"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OGC_MAPSERVICE", "server"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OGC_MAPSERVICE", "server_normalized"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OGC_MAPSERVICE", "server_normalized"), 80, UrlTypeUmdb.WMS, Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OGC_MAPSERVICE/servicename/RESOURCE", "value")),
	URL_OGC_MAPSERVICE_WMTS("id_mapservice", false, "msg_mappings_ogc_wmts_mapservice", Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OGC_MAPSERVICE_WMTS", "server"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OGC_MAPSERVICE_WMTS", "server"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OGC_MAPSERVICE_WMTS", "server_normalized"), Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OGC_MAPSERVICE_WMTS", "server_normalized"), 81, UrlTypeUmdb.WMTS, Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/OGC_MAPSERVICE_WMTS/servicename/RESOURCE", "value")),
	/**
	 * First constant built with the twelve-argument constructor, so it is optional and hidden and
	 * carries a tooltip hint key. Order 10 repeats a value used by URL_AGS_ONPREMISE_SERVICE and
	 * URL_PROJECT_METADATA_BASE, so order values are not unique across the enum.
	 */
	URL_AGS_PLOT_SERVICE("id_mapservice", true, "msg_mappings_ags_plot_service", Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_PRINT/AGS_MAPSERVICE", "server#service#dataframe"), Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_PRINT/AGS_ONPREMISE_PRINT_SERVICE", "server"), null, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_PRINT/AGS_ONPREMISE_PRINT_SERVICE", "server_normalized"), 10, UrlTypeUmdb.AGSLOCAL, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_PRINT/AGS_MAPSERVICE/servicename/RESOURCE", "value"), true, "msg_tooltip_show_mapping_plot"),
	URL_AGS_EXPORT_PLOT_SERVICE("id_mapservice", true, "msg_mappings_ags_export_plot_service", Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_PRINT/AGS_MAPSERVICE", "server#service#dataframe"), Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_PRINT/AGS_ONPREMISE_PRINT_SERVICE", "server"), null, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_PRINT/AGS_ONPREMISE_PRINT_SERVICE", "server_normalized"), 11, UrlTypeUmdb.AGSLOCAL, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_PRINT/AGS_MAPSERVICE/servicename/RESOURCE", "value"), true, "msg_tooltip_show_mapping_plot"),
	URL_AGS_EPAPER_SERVICE("id_mapservice", true, "msg_mappings_ags_epaper_service", Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_EPAPER/AGS_MAPSERVICE", "server#service#dataframe"), Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_EPAPER/AGS_ONPREMISE_EPAPER_SERVICE", "server"), null, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_EPAPER/AGS_ONPREMISE_EPAPER_SERVICE", "server_normalized"), 20, UrlTypeUmdb.AGSLOCAL, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_EPAPER/AGS_MAPSERVICE/servicename/RESOURCE", "value"), true, "msg_tooltip_show_mapping_epaper"),
	URL_AGS_EXPORT_EPAPER_SERVICE("id_mapservice", true, "msg_mappings_ags_export_epaper_service", Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_EPAPER/AGS_MAPSERVICE", "server#service#dataframe"), Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_EPAPER/AGS_ONPREMISE_EPAPER_SERVICE", "server"), null, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_EPAPER/AGS_ONPREMISE_EPAPER_SERVICE", "server_normalized"), 21, UrlTypeUmdb.AGSLOCAL, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_EPAPER/AGS_MAPSERVICE/servicename/RESOURCE", "value"), true, "msg_tooltip_show_mapping_epaper"),
	URL_AGS_EXTRACT_SERVICE("id_mapservice", true, "msg_mappings_ags_extract_service", Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_EXTRACT/AGS_MAPSERVICE", "server#service#dataframe"), Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_EXTRACT/AGS_ONPREMISE_EXTRACT_SERVICE", "server"), null, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_EXTRACT/AGS_ONPREMISE_EXTRACT_SERVICE", "server_normalized"), 30, UrlTypeUmdb.AGSLOCAL, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_EXTRACT/AGS_MAPSERVICE/servicename/RESOURCE", "value"), true, "msg_tooltip_show_mapping_extract"),
	URL_AGS_EXPORT_EXTRACT_SERVICE("id_mapservice", true, "msg_mappings_ags_export_extract_service", Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_EXTRACT/AGS_MAPSERVICE", "server#service#dataframe"), Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_EXTRACT/AGS_ONPREMISE_EXTRACT_SERVICE", "server"), null, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_EXTRACT/AGS_ONPREMISE_EXTRACT_SERVICE", "server_normalized"), 31, UrlTypeUmdb.AGSLOCAL, Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_EXTRACT/AGS_MAPSERVICE/servicename/RESOURCE", "value"), true, "msg_tooltip_show_mapping_extract"),
	/**
	 * Built with the seven-argument constructor, so xPathTo and both normalized paths stay null,
	 * and getxPathTo returns the WFS_SERVICE source path itself.
	 */
	URL_WFS_SERVICE("id_mapservice", false, "msg_mappings_wfs_service", Pair.of("/SYNXML/COMMON/WFS_SERVICES/WFS_SERVICE_LIST/WFS_SERVICE", "server"), 40, UrlTypeUmdb.WFS, Pair.of("/SYNXML/COMMON/WFS_SERVICES/WFS_SERVICE_LIST/WFS_SERVICE/servicename/RESOURCE", "value")),
	/**
	 * Has no id attribute, service type or service-name path, so getIdAttributeName,
	 * getUmdbServiceType and getxPathServiceName return null for this constant.
	 */
	URL_DB_CONNECT(null, false, "msg_mappings_db_connect", Pair.of("/SYNXML/COMMON/DBCONNECTS/DBCONNECT", "url"), 0, null, null),
	/**
	 * The source points at a RESOURCE child and its value attribute instead of a server attribute
	 * on the service element.
	 */
	URL_PROJECT_METADATA_BASE(null, false, "msg_mappings_project_metadata_base", Pair.of("/SYNXML/COMMON/PROJECT/metadata_baseurl/RESOURCE", "value"), 10, null, null);

	/**
	 * Message key for the tip text shown with this mapping.
	 */
	private final String msgKeyTip;
	/**
	 * Computed once in the base constructor from the source attribute spec and never changed
	 * afterwards.
	 */
	private final boolean xPathFromMultipleAttributes;
	/**
	 * Sort value returned by getOrder. Entries in this enum reuse values such as 10 and 20.
	 */
	private final int order;
	/**
	 * Null for the database connect and metadata base entries.
	 */
	private final UrlTypeUmdb umdbServiceType;
	private final boolean optional;
	private final String idAttributeName;
	/**
	 * Stays false and hint stays null unless the twelve-argument constructor was used.
	 */
	private boolean hidden;
	private String hint;

	/**
	 * The left value is an element path and the right value names the attribute or attributes that
	 * hold the URL.
	 */
	private Pair<String, String> xPathFrom;

	/**
	 * Null for constants built with the seven-argument constructor. Read it only through
	 * getxPathTo, which supplies the fallback.
	 */
	private Pair<String, String> xPathTo;
	/**
	 * Null unless one of the ten- or twelve-argument constructors set it.
	 */
	private Pair<String, String> xPathToNormalized;
	/**
	 * Null for several constants even when a normalized target exists, for example
	 * URL_AGS_MAPSERVICE.
	 */
	private Pair<String, String> xPathFromNormalized;
	private Pair<String, String> xPathServiceName;

	/**
	 * Null until setAgsCredentialMappingDescription is called. Because enum constants are single
	 * instances, a value set here is seen by every user of the constant.
	 */
	private AgsCredentialMappingDescription credDesc;

	/**
	 * Null until set, and shared in the same way as the credential description.
	 */
	private MappingRemovalDescription removalDesc;

	/**
	 * Base constructor at the end of every chain. It dereferences xPathFrom and its value, so a
	 * constant with a null source pair or attribute spec would fail when the enum class
	 * initializes.
	 */
	private UrlMappingDescriptionOnDemandProject(String idAttributeName, boolean optional, String msgKeyTip, Pair<String, String> xPathFrom, int order, UrlTypeUmdb umdbServiceType, Pair<String, String> xPathServiceName) {
		this.optional = optional;
		this.msgKeyTip = msgKeyTip;
		this.idAttributeName = idAttributeName;
		// Flags the source as multi-attribute when the attribute spec contains the delimiter
		// defined in StringUtil.
		this.xPathFromMultipleAttributes = xPathFrom.getValue().contains(StringUtil.STRING_DELIMITER);
		this.xPathFrom = xPathFrom;
		this.order = order;
		this.umdbServiceType = umdbServiceType;
		this.xPathServiceName = xPathServiceName;
	}

	/**
	 * Delegates first so all base fields are set before the target path is added.
	 */
	private UrlMappingDescriptionOnDemandProject(String idAttributeName, boolean optional, String msgKeyTip, Pair<String, String> xPathFrom, Pair<String, String> xPathTo, int order, UrlTypeUmdb umdbServiceType, Pair<String, String> xPathServiceName) {
		this(idAttributeName, optional, msgKeyTip, xPathFrom, order, umdbServiceType, xPathServiceName);
		this.xPathTo = xPathTo;
	}

	/**
	 * Adds the normalized source and target paths on top of the eight-argument form. Passing null
	 * for the normalized source is allowed and makes hasxPathFromNormalized false.
	 */
	private UrlMappingDescriptionOnDemandProject(String idAttributeName, boolean optional, String msgKeyTip, Pair<String, String> xPathFrom, Pair<String, String> xPathTo, Pair<String, String> xPathFromNormalized, Pair<String, String> xPathToNormalized, int order, UrlTypeUmdb umdbServiceType, Pair<String, String> xPathServiceName) {
		this(idAttributeName, optional, msgKeyTip, xPathFrom, xPathTo, order, umdbServiceType, xPathServiceName);
		this.xPathFromNormalized = xPathFromNormalized;
		this.xPathToNormalized = xPathToNormalized;
	}

	/**
	 * Only this form sets hidden and hint, which the print, epaper and extract entries use.
	 */
	private UrlMappingDescriptionOnDemandProject(String idAttributeName, boolean optional, String msgKeyTip, Pair<String, String> xPathFrom, Pair<String, String> xPathTo, Pair<String, String> xPathFromNormalized, Pair<String, String> xPathToNormalized, int order, UrlTypeUmdb umdbServiceType, Pair<String, String> xPathServiceName, boolean hidden, String hint) {
		this(idAttributeName, optional, msgKeyTip, xPathFrom, xPathTo, xPathFromNormalized, xPathToNormalized, order, umdbServiceType, xPathServiceName);
		this.hidden = hidden;
		this.hint = hint;
	}

	@Override
	public FileType getFileType() {
		return FileType.PROJECT;
	}

	@Override
	public String getIdAttributeName() {
		return idAttributeName;
	}

	@Override
	public Pair<String, String> getxPathFrom() {
		return xPathFrom;
	}

	@Override
	public Pair<String, String> getxPathTo() {
		// Falls back to the source path when no target was given. For URL_DB_CONNECT this yields
		// the DBCONNECT element with its url attribute, so the URL is written back where it was
		// read.
		return xPathTo == null ? xPathFrom : xPathTo;
	}

	@Override
	public Pair<String, String> getxPathNormalizedFrom() {
		// May be null. Callers can check hasxPathFromNormalized before using it.
		return xPathFromNormalized;
	}

	@Override
	public Pair<String, String> getxPathNormalizedTo() {
		// Null only for URL_WFS_SERVICE, URL_DB_CONNECT and URL_PROJECT_METADATA_BASE, which use
		// the seven-argument constructor.
		return xPathToNormalized;
	}

	@Override
	public String getMsgKeyTip() {
		return msgKeyTip;
	}

	@Override
	public UrlMappingDescriptionOnDemand setAgsCredentialMappingDescription(AgsCredentialMappingDescription credDesc) {
		this.credDesc = credDesc;
		return this;
	}

	@Override
	public AgsCredentialMappingDescription getAgsCredentialMappingDescription() {
		return credDesc;
	}

	@Override
	public UrlMappingDescriptionOnDemand setMappingRemovalDescription(MappingRemovalDescription removalDesc) {
		// Same replace-and-return-this behaviour as the credential setter.
		this.removalDesc = removalDesc;
		return this;
	}

	@Override
	public MappingRemovalDescription getMappingRemovalDescription() {
		return removalDesc;
	}

	@Override
	public boolean hasxPathFromMultipleAttributes() {
		return xPathFromMultipleAttributes;
	}

	@Override
	public boolean hasxPathFromNormalized() {
		// True only for constants whose normalized source was passed non-null.
		return xPathFromNormalized != null;
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public UrlTypeUmdb getUmdbServiceType() {
		return umdbServiceType;
	}

	@Override
	public boolean isOptional() {
		return optional;
	}

	@Override
	public Pair<String, String> getxPathServiceName() {
		return xPathServiceName;
	}

	@Override
	public boolean isHidden() {
		// False for every constant not built with the twelve-argument constructor.
		return hidden;
	}

	@Override
	public String getHint() {
		// Message key of a tooltip, or null when no hint was given.
		return hint;
	}
}
