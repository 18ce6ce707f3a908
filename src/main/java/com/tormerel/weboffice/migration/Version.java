/*
 * Enum singleton that loads version.properties from the classpath once, on first use, and formats
 * its version and build entries into a label.
 */
package com.tormerel.weboffice.migration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public enum Version {

    INSTANCE;

    private final String     versionfile     = "version.properties";
    private Properties       versionProperty;

    private Version() {
        try (InputStream versionStream = Version.class.getClassLoader().getResourceAsStream(versionfile)) {
            versionProperty = new Properties();
            // An IOException is rethrown unchecked, so a failed load makes initialisation of
            // Version itself fail.
            versionProperty.load(versionStream);
        } catch (IOException io) {
            throw new RuntimeException("can not init version file: ", io);
        }
    }

    public String getFormattedVersionInfo() {
        final String version = versionProperty.getProperty("version", "");
        final String build = versionProperty.getProperty("build", "");
        // Example: version=2.1 and build=45 give "v.2.1.45"; missing keys become empty strings,
        // giving "v..".
        return String.format("v.%s.%s", version, build);
    }
}
