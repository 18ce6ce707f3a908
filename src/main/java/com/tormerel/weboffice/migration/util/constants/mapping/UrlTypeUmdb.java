/*
 * Enum of UMDB service types, each paired with a lowercase normalized string.
 */
package com.tormerel.weboffice.migration.util.constants.mapping;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang3.StringUtils;

public enum UrlTypeUmdb {
  AGSLOCAL("agslocal"),
  AGSPUBLIC("agsinternet"),
  AGSIMAGE("agsimage"),
  REST("rest"),
  WMS("wms"),
  WMTS("wmts"),
  OSM("osm"),
  WFS("wfs");

  private final String normalizedString;

  private UrlTypeUmdb(final String umdbServiceTypeNormalized) {
    this.normalizedString = umdbServiceTypeNormalized;
  }

  public String getNormalizedString() {
    return this.normalizedString;
  }

  /**
   * Looks up by constant name, case-sensitively, not by the normalized string: "WMS" gives WMS,
   * but "wms" or "agsinternet" reach the AssertionError. Null, empty or whitespace-only input
   * throws NullArgumentException.
   */
  public static UrlTypeUmdb get(final String umdbServiceType) {
    if (StringUtils.isBlank(umdbServiceType)) {
      throw new NullArgumentException("umdbServiceType");
    }

    for (final UrlTypeUmdb type : UrlTypeUmdb.values()) {
      if (StringUtils.equals(type.name(), umdbServiceType)) {
        return type;
      }
    }

    throw new AssertionError();
  }
}
