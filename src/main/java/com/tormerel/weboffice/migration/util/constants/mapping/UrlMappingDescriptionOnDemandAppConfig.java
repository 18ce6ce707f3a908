/*
 * Enum of on-demand URL mapping descriptors for application config files. Each constant gives a
 * message key, a source XPath/attribute pair, an optional target pair and a sort order. getxPathTo
 * falls back to the source when no target was given, so only URL_AGS_PUBLISHER reads from one
 * element and writes to another. Most on-demand members return a fixed null or false here: no id
 * attribute, no normalized paths, no UMDB type, service name or hint, and
 * setMappingRemovalDescription stores nothing and returns null.
 */
package com.tormerel.weboffice.migration.util.constants.mapping;

import com.tormerel.weboffice.migration.util.constants.FileType;

import org.apache.commons.lang3.tuple.Pair;

public enum UrlMappingDescriptionOnDemandAppConfig implements UrlMappingDescriptionOnDemand {

  /**
   * Source is the server attribute of SERVEROBJECTADMIN; target is the server attribute of
   * PUBLISHER.
   */
  URL_AGS_PUBLISHER(
      "msg_mappings_publisher_server",
      Pair.of("/APPLICATION/WEBGIS/SERVEROBJECTADMINS/SERVEROBJECTADMIN", "server"),
      Pair.of("/APPLICATION/WEBGIS/PUBLISHERS/PUBLISHER", "server"),
      0),
  URL_OUTPUT("msg_mappings_output_url",
      Pair.of("/APPLICATION/WEBGIS", "output_url"),
      1),
  URL_UMDB_READ("msg_mappings_tip_umdb_read",
      Pair.of("/APPLICATION/COMMON/USERMANAGEMENT/DBCONNECT_READ", "url"),
      10),
  URL_UMDB_WRITE("msg_mappings_tip_umdb_write",
      Pair.of("/APPLICATION/COMMON/USERMANAGEMENT/DBCONNECT_WRITE", "url"),
      20),
  URL_PROJECT_SWITCHING("msg_mappings_tip_project_switching",
      Pair.of("/APPLICATION/COMMON/PROJECTS/PROJECTSWITCHINGS/PROJECTSWITCHING/SWITCH_DESTINATION", "baseurl"),
      30),
  URL_FTS_INDEX("msg_mappings_tip_fts",
      Pair.of("/APPLICATION/COMMON/FTS_INDEX", "server_url"),
      40);

  private final String msgKeyTip;
  private final int order;
  /**
   * Assigned only in the constructors.
   */
  private Pair<String, String> xPathFrom;
  /**
   * Stays null for constants built with the three-argument constructor.
   */
  private Pair<String, String> xPathTo;
  private AgsCredentialMappingDescription credDesc;

  private UrlMappingDescriptionOnDemandAppConfig(final String msgKeyTip,
      final Pair<String, String> xPathFrom,
      final int order) {
    this.msgKeyTip = msgKeyTip;
    this.xPathFrom = xPathFrom;
    this.order = order;
  }

  private UrlMappingDescriptionOnDemandAppConfig(final String msgKeyTip,
      final Pair<String, String> xPathFrom, final Pair<String, String> xPathTo,
      final int order) {
    // Delegates the common fields first, then sets the separate target.
    this(msgKeyTip, xPathFrom, order);
    this.xPathTo = xPathTo;
  }

  @Override
  public FileType getFileType() {
    return FileType.APPLICATION;
  }

  @Override
  public String getIdAttributeName() {
    // Application-config entries have no id attribute, so callers get null.
    return null;
  }

  @Override
  public Pair<String, String> getxPathFrom() {
    return this.xPathFrom;
  }

  @Override
  public Pair<String, String> getxPathTo() {
    // For URL_OUTPUT the target is null, so this returns ("/APPLICATION/WEBGIS", "output_url"),
    // the same pair as getxPathFrom.
    return this.xPathTo == null ? this.xPathFrom : this.xPathTo;
  }

  @Override
  public String getMsgKeyTip() {
    return msgKeyTip;
  }

  @Override
  public UrlMappingDescriptionOnDemand setAgsCredentialMappingDescription(
      final AgsCredentialMappingDescription credDesc) {
    this.credDesc = credDesc;
    return this;
  }

  @Override
  public AgsCredentialMappingDescription getAgsCredentialMappingDescription() {
    return credDesc;
  }

  @Override
  public MappingRemovalDescription getMappingRemovalDescription() {
    return null;
  }

  @Override
  public UrlMappingDescriptionOnDemand setMappingRemovalDescription(
      final MappingRemovalDescription removalDesc) {
    // Ignores the argument and returns null instead of this descriptor.
    return null;
  }

  @Override
  public Pair<String, String> getxPathNormalizedFrom() {
    return null;
  }

  @Override
  public Pair<String, String> getxPathNormalizedTo() {
    // Null, which matches hasxPathFromNormalized returning false.
    return null;
  }

  @Override
  public boolean hasxPathFromMultipleAttributes() {
    return false;
  }

  @Override
  public boolean hasxPathFromNormalized() {
    return false;
  }

  @Override
  public int getOrder() {
    return this.order;
  }

  @Override
  public boolean isOptional() {
    return false;
  }

  @Override
  public UrlTypeUmdb getUmdbServiceType() {
    return null;
  }

  @Override
  public Pair<String, String> getxPathServiceName() {
    return null;
  }

  @Override
  public boolean isHidden() {
    return false;
  }

  @Override
  public String getHint() {
    return null;
  }
}
