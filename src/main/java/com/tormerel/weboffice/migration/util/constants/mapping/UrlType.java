package com.tormerel.weboffice.migration.util.constants.mapping;

public enum UrlType {
  // used for mapping map services
  MAP_SERVICE,
  // indicating another service
  SERVICE, CUSTOM_LINK;
}
