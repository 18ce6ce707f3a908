package com.tormerel.weboffice.migration.util.constants.parse;

/**
 * Describes a project tool by name, element XPath and the attribute that holds its id.
 */
public interface ProjectToolParsingDescription extends ParsingDescription {
  String getName();

  String getxPath();

  String getIdAttrName();
}
