<?xml version="1.0" encoding="UTF-8"?>
<!-- Copies the file, raises SYNXML/@version to the target version 10.9 and renames each service
     element that the target version names differently, in place with all its attributes and
     children, so that the URL mapping finds it under its new name by its id_mapservice. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

	<xsl:template match="@*|node()">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
		</xsl:copy>
	</xsl:template>

	<xsl:template match="/SYNXML/@version">
		<xsl:attribute name="version">109.0.0</xsl:attribute>
	</xsl:template>

	<xsl:template match="/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_MAPSERVICE
			| /SYNXML/WEBGIS/MAPELEMENTS/OVERVIEW/AGS_MAPSERVICE
			| /SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_SOAP_MAPSERVICE">
		<xsl:call-template name="rename">
			<xsl:with-param name="name">AGS_ONPREMISE_SERVICE</xsl:with-param>
		</xsl:call-template>
	</xsl:template>

	<xsl:template match="/SYNXML/WEBGIS/MAPELEMENTS/MAPCOLLECTION/AGS_SOAP_IMAGESERVICE">
		<xsl:call-template name="rename">
			<xsl:with-param name="name">AGS_ONPREMISE_IMAGE_SERVICE</xsl:with-param>
		</xsl:call-template>
	</xsl:template>

	<xsl:template match="/SYNXML/WEBGIS/TOOLS/TOOL_GEOPROCESSING/AGS_GPSERVICE
			| /SYNXML/WEBGIS/TOOLS/TOOLGROUP_GEOPROCESSING/TOOL_GEOPROCESSING/AGS_GPSERVICE">
		<xsl:call-template name="rename">
			<xsl:with-param name="name">AGS_REST_GPSERVICE</xsl:with-param>
		</xsl:call-template>
	</xsl:template>

	<xsl:template match="/SYNXML/WEBGIS/TOOLS/TOOL_PRINT/AGS_MAPSERVICE
			| /SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_PRINT/AGS_MAPSERVICE">
		<xsl:call-template name="rename">
			<xsl:with-param name="name">AGS_ONPREMISE_PRINT_SERVICE</xsl:with-param>
		</xsl:call-template>
	</xsl:template>

	<xsl:template match="/SYNXML/WEBGIS/TOOLS/TOOL_EPAPER/AGS_MAPSERVICE
			| /SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_EPAPER/AGS_MAPSERVICE">
		<xsl:call-template name="rename">
			<xsl:with-param name="name">AGS_ONPREMISE_EPAPER_SERVICE</xsl:with-param>
		</xsl:call-template>
	</xsl:template>

	<xsl:template match="/SYNXML/WEBGIS/TOOLS/TOOL_EXTRACT/AGS_MAPSERVICE
			| /SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_EXTRACT/AGS_MAPSERVICE">
		<xsl:call-template name="rename">
			<xsl:with-param name="name">AGS_ONPREMISE_EXTRACT_SERVICE</xsl:with-param>
		</xsl:call-template>
	</xsl:template>

	<xsl:template name="rename">
		<xsl:param name="name"/>
		<xsl:element name="{$name}">
			<xsl:apply-templates select="@*|node()"/>
		</xsl:element>
	</xsl:template>

</xsl:stylesheet>
