/*
 * Locates three XSLT stylesheets under WEB-INF/classes/xsl below the server root from the injected
 * ServerRootPath. There is one each for dump, application configuration and project files. Unlike
 * the XSD side, there is one stylesheet per kind rather than one per version. Every getter builds
 * a new File and does not check that it exists.
 */
package com.tormerel.weboffice.migration.file.xsl;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.weboffice.migration.file.path.ServerRootPath;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

@Singleton
public class XslFileHandlerImpl implements XslFileHandler {
    private final ServerRootPath rootPath;
    /**
     * This path is relative, and each getter resolves it against rootPath.get() on every call. For
     * example, root /srv/app gives /srv/app/WEB-INF/classes/xsl/umdb_dump.xsl.
     */
    private final Path xslBasePath = Paths.get("WEB-INF/classes/xsl");
    private static final String DUMP_XSL = "umdb_dump.xsl";
    private static final String APPCONFIG_XSL = "application_config.xsl";
    private static final String PROJECT_XSL = "webgis_querycenter_config.xsl";

    @Inject
    public XslFileHandlerImpl(ServerRootPath rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public File getDumpTransformation() {
        return new File(rootPath.get().resolve(xslBasePath).resolve(DUMP_XSL).toString());
    }

    @Override
    public File getAppConfigTransformation() {
        return new File(rootPath.get().resolve(xslBasePath).resolve(APPCONFIG_XSL).toString());
    }

    @Override
    public File getProjectTransformation() {
        return new File(rootPath.get().resolve(xslBasePath).resolve(PROJECT_XSL).toString());
    }
}
