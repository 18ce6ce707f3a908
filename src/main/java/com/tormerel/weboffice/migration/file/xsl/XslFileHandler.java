/*
 * Returns the stylesheet files that transform dump, application configuration and project files.
 */
package com.tormerel.weboffice.migration.file.xsl;

import java.io.File;

public interface XslFileHandler {
    File getDumpTransformation();

    File getAppConfigTransformation();

    File getProjectTransformation();
}
