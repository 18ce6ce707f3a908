/*
 * A single project property descriptor: the project name, read from the value attribute.
 */
package com.tormerel.weboffice.migration.util.constants.parse;

import org.apache.commons.lang3.tuple.Pair;

public enum ProjectPropertyParsingDescriptionImpl implements ProjectPropertyParsingDescription {
  /**
   * The path has no leading slash, so XPath evaluates it relative to the context node.
   */
  PROJECT_NAME(Pair.of("COMMON/PROJECT/projectname/RESOURCE", "value"));

  private final Pair<String, String> xPath;

  private ProjectPropertyParsingDescriptionImpl(final Pair<String, String> xPath) {
    this.xPath = xPath;
  }

  /**
   * Returns the constant name, here "PROJECT_NAME".
   */
  public String getName() {
    return name();
  }

  public Pair<String, String> getxPathValue() {
    return xPath;
  }
}
