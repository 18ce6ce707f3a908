/*
 * Returns, for dump, application configuration and project files, a map from each FileVersion to
 * the XSD file that validates that version.
 */
package com.tormerel.weboffice.migration.file.xsd;

import com.tormerel.weboffice.migration.util.constants.FileVersion;

import java.io.File;
import java.util.Map;

public interface XsdFileHandler {
    Map<FileVersion, File> getDumpSchemaMap(boolean withNamespaces);

    Map<FileVersion, File> getAppConfigSchemaMap();

    Map<FileVersion, File> getProjectSchemaMap();

}
