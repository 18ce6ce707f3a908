package com.tormerel.weboffice.migration.util.constants.parse;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Describes a migrated tool: its migrated name and description, an original name that can be set,
 * and an XPath/attribute pair from getxPathMigratedUmAccFlagId.
 */
public interface ProjectToolParsingMigratedDescription extends ParsingDescription {
  void setOriginalName(String origName);

  String getOriginalName();

  String getMigratedName();

  String getMigratedDesc();

  Pair<String, String> getxPathMigratedUmAccFlagId();
}
