<?xml version="1.0" encoding="UTF-8"?>
<!-- Copies the dump unchanged and raises its <?Version ...?> instruction to the target version 10.9;
     the handler's post-processing then sets the version configuration item. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

	<xsl:template match="@*|node()">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
		</xsl:copy>
	</xsl:template>

	<xsl:template match="processing-instruction('Version')">
		<xsl:processing-instruction name="Version">10,900</xsl:processing-instruction>
	</xsl:template>

</xsl:stylesheet>
