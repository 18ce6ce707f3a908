/*
 * Enum of migrated tool descriptors, each holding one tool element path. The constants come in
 * pairs, one for the tool directly under TOOLS and one for the same tool nested inside its tool
 * group. The migrated name and description both return the constant name. The original name is
 * mutable state on a singleton constant, so setOriginalName affects every reader until it is
 * overwritten.
 */
package com.tormerel.weboffice.migration.util.constants.parse;

import org.apache.commons.lang3.tuple.Pair;

public enum ProjectToolParsingMigratedDescriptionImpl implements ProjectToolParsingMigratedDescription {
  TOOL_CUSTOM_WEB_INTEGRATION(
      "/SYNXML/WEBGIS/TOOLS/TOOL_CUSTOM_WEB_INTEGRATION"),
  TOOL_CUSTOM_WEB_INTEGRATION_TOOLGROUP(
      "/SYNXML/WEBGIS/TOOLS/TOOLGROUP_WEB_INTEGRATION/TOOL_CUSTOM_WEB_INTEGRATION"),

  TOOL_CUSTOM_NAVIGATION(
      "/SYNXML/WEBGIS/TOOLS/TOOL_CUSTOM_NAVIGATION"),
  TOOL_CUSTOM_NAVIGATION_TOOLGROUP(
      "/SYNXML/WEBGIS/TOOLS/TOOLGROUP_NAVIGATION/TOOL_CUSTOM_NAVIGATION"),

  TOOL_CUSTOM_SELECT(
      "/SYNXML/WEBGIS/TOOLS/TOOL_CUSTOM_SELECT"),
  TOOL_CUSTOM_SELECT_TOOLGROUP(
      "/SYNXML/WEBGIS/TOOLS/TOOLGROUP_SELECT/TOOL_CUSTOM_SELECT"),

  TOOL_CUSTOM_IDENTIFY(
      "/SYNXML/WEBGIS/TOOLS/TOOL_CUSTOM_IDENTIFY"),
  TOOL_CUSTOM_IDENTIFY_TOOLGROUP(
      "/SYNXML/WEBGIS/TOOLS/TOOLGROUP_IDENTIFY/TOOL_CUSTOM_IDENTIFY"),

  TOOL_CUSTOM_MEASURE(
      "/SYNXML/WEBGIS/TOOLS/TOOL_CUSTOM_MEASURE"),
  TOOL_CUSTOM_MEASURE_TOOLGROUP(
      "/SYNXML/WEBGIS/TOOLS/TOOLGROUP_MEASURE/TOOL_CUSTOM_MEASURE"),

  TOOL_CUSTOM_EXPORT(
      "/SYNXML/WEBGIS/TOOLS/TOOL_CUSTOM_EXPORT"),
  TOOL_CUSTOM_EXPORT_TOOLGROUP(
      "/SYNXML/WEBGIS/TOOLS/TOOLGROUP_EXPORT/TOOL_CUSTOM_EXPORT"),

  TOOL_CUSTOM_ADDSERVICE(
      "/SYNXML/WEBGIS/TOOLS/TOOL_CUSTOM_ADDSERVICE"),
  TOOL_CUSTOM_ADDSERVICE_TOOLGROUP(
      "/SYNXML/WEBGIS/TOOLS/TOOLGROUP_ADDSERVICE/TOOL_CUSTOM_ADDSERVICE"),

  TOOL_CUSTOM_DESKTOP_INTEGRATION(
      "/SYNXML/WEBGIS/TOOLS/TOOL_CUSTOM_DESKTOP_INTEGRATION"),
  TOOL_CUSTOM_DESKTOP_INTEGRATION_TOOLGROUP(
      "/SYNXML/WEBGIS/TOOLS/TOOLGROUP_DESKTOP_INTEGRATION/TOOL_CUSTOM_DESKTOP_INTEGRATION"),

  TOOL_GEOPROCESSING(
      "/SYNXML/WEBGIS/TOOLS/TOOL_GEOPROCESSING"),
  TOOL_GEOPROCESSING_TOOLGROUP(
      "/SYNXML/WEBGIS/TOOLS/TOOLGROUP_GEOPROCESSING/TOOL_GEOPROCESSING");

  /**
   * Not final; it stays null until setOriginalName is called.
   */
  private String origName;
  private final String migratedXPath;

  private ProjectToolParsingMigratedDescriptionImpl(final String migratedXPath) {
    this.migratedXPath = migratedXPath;
  }

  public String getMigratedName() {
    return name();
  }

  /**
   * Returns the same value as getMigratedName.
   */
  public String getMigratedDesc() {
    return name();
  }

  public void setOriginalName(final String origName) {
    this.origName = origName;
  }

  public String getOriginalName() {
    return this.origName;
  }

  /**
   * Builds a new pair on each call with the fixed attribute um_acc_flag_id; for example,
   * TOOL_GEOPROCESSING gives ("/SYNXML/WEBGIS/TOOLS/TOOL_GEOPROCESSING", "um_acc_flag_id").
   */
  @Override
  public Pair<String, String> getxPathMigratedUmAccFlagId() {
    return Pair.of(this.migratedXPath, "um_acc_flag_id");
  }
}
