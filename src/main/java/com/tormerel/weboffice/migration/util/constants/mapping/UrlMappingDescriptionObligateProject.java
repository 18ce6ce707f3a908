/*
 * Enum of the URL mapping descriptors that always apply to project files. Each constant holds a
 * message key, an XPath/attribute pair for the raw URL, a pair for its normalized form, and a sort
 * order. getFileType returns PROJECT for every constant. The credential description is the only
 * mutable state, and because enum constants are singletons, a value set through the setter is seen
 * by every later reader of that constant.
 */
package com.tormerel.weboffice.migration.util.constants.mapping;

import com.tormerel.weboffice.migration.util.constants.FileType;

import org.apache.commons.lang3.tuple.Pair;

public enum UrlMappingDescriptionObligateProject implements UrlMappingDescriptionObligate {

  /**
   * Both constants point at the same element for the raw and normalized values and differ only in
   * the attribute: server versus server_normalized.
   */
  URL_AGS_GEOMETRY_SERVICE(
      "msg_mappings_ags_geometry_service",
      Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_REST_GEOMETRYSERVICE", "server"),
      Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_REST_GEOMETRYSERVICE", "server_normalized"),
      0),
  URL_AGS_ONPREMISE_DYNAMIC_SERVICE(
      "msg_mappings_ags_global_synoutput_service",
      Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "server"),
      Pair.of("/SYNXML/WEBGIS/MAPELEMENTS/AGS_ONPREMISE_DYNAMIC_SERVICE", "server_normalized"),
      1);


  private final String msgKeyTip;
  private final int order;
  private final Pair<String, String> xPathTo;
  private final Pair<String, String> xPathToNormalized;
  /**
   * Not final and never set in the constructor, so it stays null until
   * setAgsCredentialMappingDescription is called.
   */
  private AgsCredentialMappingDescription credDesc;

  private UrlMappingDescriptionObligateProject(final String msgKeyTip,
      final Pair<String, String> xPathTo, final Pair<String, String> xPathToNormalized,
      final int order) {
    this.msgKeyTip = msgKeyTip;
    this.xPathTo = xPathTo;
    this.xPathToNormalized = xPathToNormalized;
    this.order = order;
  }

  @Override
  public FileType getFileType() {
    return FileType.PROJECT;
  }

  @Override
  public Pair<String, String> getxPathTo() {
    return xPathTo;
  }

  @Override
  public Pair<String, String> getxPathNormalizedTo() {
    return xPathToNormalized;
  }

  @Override
  public String getMsgKeyTip() {
    return msgKeyTip;
  }

  @Override
  public UrlMappingDescriptionObligate setAgsCredentialMappingDescription(
      final AgsCredentialMappingDescription credDesc) {
    // Returns the constant itself so that calls can be chained.
    this.credDesc = credDesc;
    return this;
  }

  @Override
  public AgsCredentialMappingDescription getAgsCredentialMappingDescription() {
    return credDesc;
  }

  @Override
  public int getOrder() {
    return this.order;
  }
}
