/*
 * Credential locations inside a project file, one constant per kind of service element that can
 * carry a login. Each constant holds two Pairs with the same absolute XPath, differing only in
 * attribute name, username versus pwd. Since an absolute XPath matches one exact nesting, an
 * element that can sit at several depths needs one constant per depth.
 */
package com.tormerel.weboffice.migration.util.constants.mapping;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Contains migration paths for login data of AGS endpoints in the project.
 */
public enum AgsCredentialMappingDescriptionProject implements AgsCredentialMappingDescription
{
    
    //creds
    CRED_AGS_GEOMETRY_SERVICE (
        Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_REST_GEOMETRYSERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_REST_GEOMETRYSERVICE", "pwd")),
    CRED_AGS_ONPREMISE_DYNAMIC_SERVICE (
        Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_ONPREMISE_DYNAMIC_SERVICE" , "username"),
        Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "pwd")),
    /**
     * This constant, CRED_AGS_ONPREMISE_SERVICE and CRED_AGS_SOAP_MAPSERVICE hold identical XPath
     * pairs, so all three locate the same element and attributes.
     */
    CRED_AGS_MAPSERVICE (
        Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_SERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_SERVICE", "pwd")),
    CRED_AGS_ONPREMISE_SERVICE (
        Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_SERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_SERVICE", "pwd")),
    CRED_AGS_SOAP_MAPSERVICE (
        Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_SERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_SERVICE", "pwd")),
    /**
     * Image services use their own element name, AGS_ONPREMISE_IMAGE_SERVICE, inside
     * MAPCOLLECTION.
     */
    CRED_AGS_SOAP_IMAGESERVICE (
        Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_IMAGE_SERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_ONPREMISE_IMAGE_SERVICE", "pwd")),
    /**
     * Hosted service directly in the map collection; copies inside add-service tools have their
     * own constants further down.
     */
    CRED_AGS_HOSTED_SERVICE (
        Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_HOSTED_SERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_HOSTED_SERVICE", "pwd")),
    /**
     * Same element name as the map-collection entry but under OVERVIEW, so it needs its own path.
     */
    CRED_AGS_MAPSERVICE_OVERVIEW (
        Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/OVERVIEW/AGS_ONPREMISE_SERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/OVERVIEW/AGS_ONPREMISE_SERVICE", "pwd")),

    /**
     * Tools directly under TOOLS; the same tools nested in TOOLGROUP_EXPORT lie on a different
     * path and are covered by the EXPORT constants below.
     */
    CRED_AGS_PLOT_SERVICE (
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_PRINT/AGS_ONPREMISE_PRINT_SERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_PRINT/AGS_ONPREMISE_PRINT_SERVICE", "pwd")),
    CRED_AGS_EPAPER_SERVICE (
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_EPAPER/AGS_ONPREMISE_EPAPER_SERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_EPAPER/AGS_ONPREMISE_EPAPER_SERVICE", "pwd")),
    CRED_AGS_EXTRACT_SERVICE (
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_EXTRACT/AGS_ONPREMISE_EXTRACT_SERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_EXTRACT/AGS_ONPREMISE_EXTRACT_SERVICE", "pwd")),
    
    /**
     * TOOLGROUP_EXPORT variants of the print, e-paper and extract tools, each one level deeper
     * than its counterpart above.
     */
    CRED_AGS_EXPORT_PLOT_SERVICE (
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_PRINT/AGS_ONPREMISE_PRINT_SERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_PRINT/AGS_ONPREMISE_PRINT_SERVICE", "pwd")),
    CRED_AGS_EXPORT_EPAPER_SERVICE (
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_EPAPER/AGS_ONPREMISE_EPAPER_SERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_EPAPER/AGS_ONPREMISE_EPAPER_SERVICE", "pwd")),    
    CRED_AGS_EXPORT_EXTRACT_SERVICE (
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_EXTRACT/AGS_ONPREMISE_EXTRACT_SERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_EXTRACT/AGS_ONPREMISE_EXTRACT_SERVICE", "pwd")),    
    
    /**
     * Hosted services listed by the add tool directly under TOOLS; the next constant covers the
     * same tool inside TOOLGROUP_ADDSERVICE.
     */
    CRED_AGS_HOSTED_SERVICE_TOOL_ADD (
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_ADD_AGS_REST/AGS_REST_LIST/AGS_HOSTED_SERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_ADD_AGS_REST/AGS_REST_LIST/AGS_HOSTED_SERVICE", "pwd")),
    CRED_AGS_HOSTED_SERVICE_TOOLGROUP_ADDSERVICE (
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_ADDSERVICE/TOOL_ADD_AGS_REST/AGS_REST_LIST/AGS_HOSTED_SERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_ADDSERVICE/TOOL_ADD_AGS_REST/AGS_REST_LIST/AGS_HOSTED_SERVICE", "pwd")),        

    /**
     * Geoprocessing tool directly under TOOLS; the next constant covers it inside
     * TOOLGROUP_GEOPROCESSING.
     */
    CRED_AGS_GPS_SERVICE (
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_GEOPROCESSING/AGS_REST_GPSERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOL_GEOPROCESSING/AGS_REST_GPSERVICE", "pwd")),    
    CRED_AGS_GPS_SERVICE_TOOLGROUP_GEOPROCESSING ( 
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_GEOPROCESSING/TOOL_GEOPROCESSING/AGS_REST_GPSERVICE", "username"),
        Pair.of("/SYNXML/WEBGIS/TOOLS/TOOLGROUP_GEOPROCESSING/TOOL_GEOPROCESSING/AGS_REST_GPSERVICE", "pwd"));
    
    /**
     * Assigned only in the constructor; the getters return these Pair objects unchanged.
     */
    private Pair<String, String> xPathUsernameTo;
    private Pair<String, String> xPathPwdTo;

    /**
     * User-name location first, password location second, matching the argument order of every
     * constant above.
     */
    private AgsCredentialMappingDescriptionProject(Pair<String, String> xPathUsernameTo,
                                                   Pair<String, String> xPathPwdTo
    ) {
        this.xPathUsernameTo = xPathUsernameTo; 
        this.xPathPwdTo = xPathPwdTo;
    }

    @Override
    public Pair<String, String> getxPathUsernameTo()
    {
        return xPathUsernameTo;
    }

    @Override
    public Pair<String, String> getxPathPasswordTo()
    { 
        return xPathPwdTo;
    }
}
