/*
 * Servlet context listener that keeps process-wide state in static fields: the servlet context, a
 * Guice injector built from ApplicationModule, the logger, the loaded instance path and the
 * version label. contextInitialized must run before loadWoInstance or getInjector is used, because
 * log and injector stay null until then. loadWoInstance passes a path to the injector's WorkPaths.
 * On context shutdown the temp and result directories of that same WorkPaths are deleted, and
 * the container goes on with its own shutdown or redeploy.
 */
package com.tormerel.weboffice.migration;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.tormerel.commons.util.FileSystemUtil;
import com.tormerel.weboffice.migration.file.path.WorkPaths;
import com.tormerel.weboffice.migration.guice.ApplicationModule;
import com.tormerel.weboffice.migration.protocol.MigrationProtocol;
import com.tormerel.weboffice.migration.util.LogUtil;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ApplicationManager implements ServletContextListener {

    private static Logger            log;
    /**
     * Created when the class loads, so it exists before contextInitialized runs.
     */
    public static MigrationProtocol  protocol = MigrationProtocol.newInstance();
    private static ServletContext    webContext;
    private static Injector          injector;
    private static String            woInstancePath;
    private static final String      version    = Version.INSTANCE.getFormattedVersionInfo();

    public ApplicationManager() {
    }

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        ApplicationManager.webContext = sce.getServletContext();
        // Logging is configured with the version label before the logger field is fetched two
        // lines below.
        LogUtil.initLogbackLogger(version);
        injector = Guice.createInjector(new ApplicationModule());
        log = LoggerFactory.getLogger(ApplicationManager.class);
        log.info("starting application...");
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        log.info("stopping application...");
        // The directories are deleted in this method, in the container's own thread.
        WorkDirectoryCleanup cleanup = new WorkDirectoryCleanup( injector.getInstance(WorkPaths.class) );
        cleanup.deleteDirectories();
    }


    public static ServletContext getWebContext() {
        return webContext;
    }

    public static Injector getInjector() {
        return injector;
    }

    public static void loadWoInstance(String nameOrPath) {
        // Blank input (null, empty or whitespace only) is ignored, and any earlier path stays in
        // place.
        if ( StringUtils.isBlank(nameOrPath) ) {
            return;
        }
        woInstancePath = nameOrPath;
        log.info("loading WebOffice Path: " + nameOrPath);
        // The path is stored before the WorkPaths call, so getWoInstancePath returns it even if
        // loading throws.
        injector.getInstance(WorkPaths.class).loadWebOfficeContext(nameOrPath);
    }

    public static String getWoInstancePath() {
        return woInstancePath;
    }

    public static String getApplicationVersion() {
        return version;
    }



    private class WorkDirectoryCleanup {

        private final WorkPaths paths;

        public WorkDirectoryCleanup(WorkPaths paths) {
            this.paths = paths;
        }

        public void deleteDirectories() {
            // Temp root is removed before the result path, and the final log line is written only
            // after both deletions return.
            FileSystemUtil.deleteDir(paths.getTempRootPath().toFile());
            FileSystemUtil.deleteDir(paths.getResultPath().toFile());
            log.info("stopped.");
        }

    }


}
