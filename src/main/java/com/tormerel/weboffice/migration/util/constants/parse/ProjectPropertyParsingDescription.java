package com.tormerel.weboffice.migration.util.constants.parse;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Describes a project property by name and the XPath/attribute pair that holds its value.
 */
public interface ProjectPropertyParsingDescription extends ParsingDescription {
  String getName();

  Pair<String, String> getxPathValue();
}
