package com.tormerel.weboffice.migration.util.constants.parse;

/**
 * Marker interface with no members, shared by the parsing descriptor types.
 */
public interface ParsingDescription {

}
