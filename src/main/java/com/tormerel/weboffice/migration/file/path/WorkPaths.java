package com.tormerel.weboffice.migration.file.path;

import java.nio.file.Path;

/**
 * Central path helper for the application - the application base directory has to be set here
 */
public interface WorkPaths {

    /**
     * Loads the given context name or path
     */
    void loadWebOfficeContext(String nameOrPath);

    /**
     * Return the fully resolved path containing the parent of the source project - e.g.
     * WebOffice.../WEB-INF/classes/configuration/projects
     * <p/>
     * This is mapped to work/projects/{files}
     */
    public Path getSourcePathProject();

    /**
     * Return the fully resolved path containing the source application configuration - e.g.
     * WebOffice.../WEB-INF/classes/configuration/application_config.xml
     * <p/>
     * This is mapped to work/appconfig/{files}
     */
    public Path getSourcePathAppConfig();

    /**
     * This is the target path containing all working weboffice projects - .e.g.
     * work/projects
     */
    public Path getTargetPathProject();

    /**
     * This is the target path for the server default application config - .e.g.
     * work/appconfig
     */
    public Path getTargetPathAppConfig();

    /**
     * This is the target path for the upload of  weboffice projects - .e.g.
     * work/upload/projects
     */
    public Path getTargetPathProjectUpload();

    /**
     * This is the target path for the upload of  weboffice project application config - .e.g.
     * work/upload/appconfig
     */
    public Path getTargetPathAppConfigUpload();

    /**
     * This is the target path for the upload of umdb dumps - e.g. work/upload/dump
     */
    public Path getTargetPathDumpUpload();

    /**
     * Returns the root of all uploaded files
     */
    public Path getTargetPathUpload();

    /**
     * Returns the path to the umdb dump result
     */
    public Path getResultPathDump();

    /**
     * returns the path to the application config - (e.g. result/appconfig)
     */
    public Path getResultPathAppConfig();

    /**
     * returns the path the result projects - (e.g. result/project)
     */
    public Path getResultPathProject();

    /**
     * returns the path the application config upload results - (e.g. result/appconfig/upload)
     */
    public Path getResultPathAppConfigUpload();

    /**
     * returns the path the project upload results - (e.g. result/project/upload)
     */
    public Path getResultPathProjectUpload();

    /**
     * Returns the root path of WebOffice migration result
     *
     * @return {rootPath}/work/result
     */
    public Path getResultPath();

    /**
     * Returns the temp folder of the application
     *
     * @return {rootPath}/work/.temp
     */
    public Path getTempRootPath();

    /**
     * Relative path for temp working directories
     */
    Path getTempDirRelPathDump();

    /**
     * Relative path for temp working directories
     */
    Path getTempDirRelPathAppConfig();

    /**
     * Relative path for temp working directories
     */
    Path getTempDirRelPathProject();

    /**
     * Relative path for temp working directories
     */
    Path getTempDirRelPathAppConfigUpload();

    /**
     * Relative path for temp working directories
     */
    Path getTempDirRelPathProjectUpload();

    /**
     * @return the name prefix of the result archive
     */
    String getResultArchiveNamePrefix();

    /**
     * Returns the path of the credential file
     */
    public Path getCredentialPath();

    /**
     * Returns the path of the log file
     */
    Path getLogFilePath();
}
