<?xml version="1.0" encoding="UTF-8"?>
<!-- Copies the file unchanged and raises APPLICATION/@version to the target version 10.9. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

	<xsl:template match="@*|node()">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
		</xsl:copy>
	</xsl:template>

	<xsl:template match="/APPLICATION/@version">
		<xsl:attribute name="version">109.0.0</xsl:attribute>
	</xsl:template>

</xsl:stylesheet>
