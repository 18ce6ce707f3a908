/*
 * A single tool descriptor that gives an element path under /SYNXML/WEBGIS/TOOLS and the attribute
 * that holds the tool id.
 */
package com.tormerel.weboffice.migration.util.constants.parse;

public enum ProjectToolParsingDescriptionImpl implements ProjectToolParsingDescription {
  TOOL_GEONIS_NETTRACE(
      "/SYNXML/WEBGIS/TOOLS/TOOL_GEONIS_NETTRACE",
      "id_tool_base");

  private final String xPath;
  private final String toolIdAttrName;

  private ProjectToolParsingDescriptionImpl(final String xPath,
      final String toolIdAttrName) {
    this.xPath = xPath;
    this.toolIdAttrName = toolIdAttrName;
  }

  /**
   * The enum does not override toString, so this returns the constant name,
   * "TOOL_GEONIS_NETTRACE".
   */
  public String getName() {
    return this.toString();
  }

  public String getxPath() {
    return xPath;
  }

  public String getIdAttrName() {
    return toolIdAttrName;
  }
}
