/*
 * Builds, for each of the three schema kinds, a map from every supported FileVersion to the XSD
 * file for that version. Each path joins the server root from the injected ServerRootPath,
 * WEB-INF/classes/xsd, a version folder and a fixed file name; getXsdFile does this join for all
 * three map methods. V6 uses the v6x folder, V10R3 and V10RX use v10Rx, and V10_1 through V10_9
 * (including V10_6R2) use v10x. Every call builds a new HashMap and new File objects and asks
 * rootPath.get() again.
 */
package com.tormerel.weboffice.migration.file.xsd;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.weboffice.migration.file.path.ServerRootPath;
import com.tormerel.weboffice.migration.util.constants.FileVersion;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Guice keeps one instance per injector. The class holds only final fields set at construction and
 * builds its results fresh on each call, so one shared instance serves every caller.
 */
@Singleton
public class XsdFileHandlerImpl implements XsdFileHandler {
    private final ServerRootPath rootPath;
    /**
     * This path is relative and becomes absolute only in getXsdFile. For example, root /srv/app
     * gives /srv/app/WEB-INF/classes/xsd/v10x/application_config.xsd.
     */
    private final Path xsdBasePath = Paths.get("WEB-INF/classes/xsd");
    /**
     * Field initializers run in declaration order, so xsdBasePath is already set when these three
     * folders resolve against it.
     */
    private final Path pathV6x = xsdBasePath.resolve("v6x");
    private final Path pathV10Rx = xsdBasePath.resolve("v10Rx");
    private final Path pathV10x = xsdBasePath.resolve("v10x");
    private static final String APPCONFIG_XSD = "application_config.xsd";
    private static final String PROJECT_XSD = "webgis_querycenter_config.xsd";
    private static final String UMDB_XSD = "GeoUsermanagement.xsd";
    /**
     * The namespace-aware dump schema is used only for V10R3 and V10RX, and only when
     * getDumpSchemaMap is called with withNamespaces true.
     */
    private static final String UMDB_NS_XSD = "GeoUsermanagement_namespaces.xsd";

    @Inject
    public XsdFileHandlerImpl(ServerRootPath rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * The dump map has 12 entries and, unlike the other two maps, none for V6, so
     * get(FileVersion.V6) on it returns null.
     */
    @Override
    public Map<FileVersion, File> getDumpSchemaMap(boolean withNamespaces) {
        Map<FileVersion, File> map = new HashMap<>();
        // The flag switches only the two v10Rx entries. With true, V10R3 maps to
        // v10Rx/GeoUsermanagement_namespaces.xsd, while V10_1 still maps to
        // v10x/GeoUsermanagement.xsd.
        if (withNamespaces) {
            map.put(FileVersion.V10R3, getXsdFile(pathV10Rx, UMDB_NS_XSD));
            map.put(FileVersion.V10RX, getXsdFile(pathV10Rx, UMDB_NS_XSD));
        } else {
            map.put(FileVersion.V10R3, getXsdFile(pathV10Rx, UMDB_XSD));
            map.put(FileVersion.V10RX, getXsdFile(pathV10Rx, UMDB_XSD));
        }
        map.put(FileVersion.V10_1, getXsdFile(pathV10x, UMDB_XSD));
        map.put(FileVersion.V10_2, getXsdFile(pathV10x, UMDB_XSD));
        map.put(FileVersion.V10_3, getXsdFile(pathV10x, UMDB_XSD));
        map.put(FileVersion.V10_4, getXsdFile(pathV10x, UMDB_XSD));
        map.put(FileVersion.V10_5, getXsdFile(pathV10x, UMDB_XSD));
        map.put(FileVersion.V10_6, getXsdFile(pathV10x, UMDB_XSD));
        map.put(FileVersion.V10_6R2, getXsdFile(pathV10x, UMDB_XSD));
        map.put(FileVersion.V10_7, getXsdFile(pathV10x, UMDB_XSD));
        map.put(FileVersion.V10_8, getXsdFile(pathV10x, UMDB_XSD));
        map.put(FileVersion.V10_9, getXsdFile(pathV10x, UMDB_XSD));
        return map;
    }

    /**
     * The map has 13 entries: V6, the two v10Rx versions and ten v10x versions, with the same
     * version-to-folder layout as the project map.
     */
    @Override
    public Map<FileVersion, File> getAppConfigSchemaMap() {
        Map<FileVersion, File> map = new HashMap<>();
        map.put(FileVersion.V6, getXsdFile(pathV6x, APPCONFIG_XSD));
        map.put(FileVersion.V10R3, getXsdFile(pathV10Rx, APPCONFIG_XSD));
        map.put(FileVersion.V10RX, getXsdFile(pathV10Rx, APPCONFIG_XSD));
        map.put(FileVersion.V10_1, getXsdFile(pathV10x, APPCONFIG_XSD));
        map.put(FileVersion.V10_2, getXsdFile(pathV10x, APPCONFIG_XSD));
        map.put(FileVersion.V10_3, getXsdFile(pathV10x, APPCONFIG_XSD));
        map.put(FileVersion.V10_4, getXsdFile(pathV10x, APPCONFIG_XSD));
        map.put(FileVersion.V10_5, getXsdFile(pathV10x, APPCONFIG_XSD));
        map.put(FileVersion.V10_6, getXsdFile(pathV10x, APPCONFIG_XSD));
        map.put(FileVersion.V10_6R2, getXsdFile(pathV10x, APPCONFIG_XSD));
        map.put(FileVersion.V10_7, getXsdFile(pathV10x, APPCONFIG_XSD));
        map.put(FileVersion.V10_8, getXsdFile(pathV10x, APPCONFIG_XSD));
        map.put(FileVersion.V10_9, getXsdFile(pathV10x, APPCONFIG_XSD));
        return map;
    }

    /**
     * The layout matches the application configuration map, but every entry points to the project
     * schema file.
     */
    @Override
    public Map<FileVersion, File> getProjectSchemaMap() {
        Map<FileVersion, File> map = new HashMap<>();
        map.put(FileVersion.V6, getXsdFile(pathV6x, PROJECT_XSD));
        map.put(FileVersion.V10R3, getXsdFile(pathV10Rx, PROJECT_XSD));
        map.put(FileVersion.V10RX, getXsdFile(pathV10Rx, PROJECT_XSD));
        map.put(FileVersion.V10_1, getXsdFile(pathV10x, PROJECT_XSD));
        map.put(FileVersion.V10_2, getXsdFile(pathV10x, PROJECT_XSD));
        map.put(FileVersion.V10_3, getXsdFile(pathV10x, PROJECT_XSD));
        map.put(FileVersion.V10_4, getXsdFile(pathV10x, PROJECT_XSD));
        map.put(FileVersion.V10_5, getXsdFile(pathV10x, PROJECT_XSD));
        map.put(FileVersion.V10_6, getXsdFile(pathV10x, PROJECT_XSD));
        map.put(FileVersion.V10_6R2, getXsdFile(pathV10x, PROJECT_XSD));
        map.put(FileVersion.V10_7, getXsdFile(pathV10x, PROJECT_XSD));
        map.put(FileVersion.V10_8, getXsdFile(pathV10x, PROJECT_XSD));
        map.put(FileVersion.V10_9, getXsdFile(pathV10x, PROJECT_XSD));
        return map;
    }

    /**
     * Resolves the root, then the folder, then the name, and wraps the resulting string as a File.
     * Nothing checks that the file exists, so a missing XSD only shows up when a caller opens it.
     */
    private File getXsdFile(Path path, String fileName) {
        return new File(rootPath.get().resolve(path).resolve(fileName).toString());
    }
}
