/*
 * Computes every directory of the migration. The work, upload, result and temp locations are fixed
 * relative paths joined to the server root on each call, while the two source paths into a
 * WebOffice installation are chosen in the constructor and again whenever loadWebOfficeContext
 * runs. Candidate installation roots are tried in insertion order and the first whose base
 * directory passes checkPath wins. The chosen context and both resolved source paths are the only
 * fields that change after construction, so the source getters return whatever the last
 * setSourcePaths call chose.
 */
package com.tormerel.weboffice.migration.file.path;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.commons.util.FileSystemUtil;
import com.tormerel.weboffice.migration.configuration.ApplicationConfig;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public final class WorkPathsImpl implements WorkPaths {
    private static Logger log = LoggerFactory.getLogger(WorkPathsImpl.class);

    private Path sourcePathProjectResolved;
    private Path sourcePathAppConfigResolved;

    /**
     * Relative to the server root; every work, upload, result and temp path below hangs off this
     * one directory.
     */
    private final Path targetPathBase = Paths.get("work");
    private final Path targetPathUpload = targetPathBase.resolve("upload");
    private final Path resultPath = targetPathBase.resolve("result");
    private final Path tempPath = targetPathBase.resolve(".temp");

    private final Path targetPathProject = targetPathBase.resolve("projects");
    private final Path targetPathAppConfig = targetPathBase.resolve("appconfig");

    private final Path targetPathProjectUpload = targetPathUpload.resolve("projects");
    private final Path targetPathAppConfigUpload = targetPathUpload.resolve("appconfig");
    private final Path targetPathDumpUpload = targetPathUpload.resolve("dump");

    private final Path resultPathDump = resultPath.resolve("dump");
    private final Path resultPathAppConfig = resultPath.resolve("appconfig");
    private final Path resultPathProject = resultPath.resolve("project");

    private final Path resultPathAppConfigUpload = resultPathAppConfig.resolve("upload");
    private final Path resultPathProjectUpload = resultPathProject.resolve("upload");

    /**
     * Returned unresolved, unlike the work paths, which the getters join with the server root.
     */
    private final Path tempDirRelPathDump = Paths.get("wo_umdb_dump");
    private final Path tempDirRelPathAppConfig = Paths.get("wo_application_config");
    private final Path tempDirRelPathProject = Paths.get("wo_project_config");
    private final Path tempDirRelPathAppConfigUpload = tempDirRelPathAppConfig.resolve("upload");
    private final Path tempDirRelPathProjectUpload = tempDirRelPathProject.resolve("upload");

    private final ServerRootPath rootPath;
    /**
     * Credentials live directly in the work directory, so getCredentialPath gives {root}/work.
     */
    private final Path credentialPath = targetPathBase;
    /**
     * Last-resort installation name, tried beside the server root.
     */
    private final Path woServerDefaultRoot = Paths.get("WebOffice10R3");
    private final String resultArchiveName = "wo_migration_result";

    /**
     * Context whose base directory was found; left unchanged when no candidate passes the check.
     */
    private WebOfficeContext webOfficeContext;

    @Inject
    public WorkPathsImpl(final ServerRootPath rootPath, final ApplicationConfig configuration) {
        this.rootPath = rootPath;

        Path woServerRoot = configuration.getWebOfficeServerRoot();
        Path woStandaloneRoot = configuration.getWebOfficeStandaloneRoot();

        // Insertion order is the priority: configured server root, then standalone root, then the
        // default name, which is always added so the set is never empty.
        Set<WebOfficeContext> availableWebOfficeContext = new LinkedHashSet<>();

        if (woServerRoot != null) {
            // setRoot writes onto the enum constant itself, so the constant keeps the last root
            // given to it.
            availableWebOfficeContext.add(WebOfficeContext.SERVER.setRoot(woServerRoot));
        }

        if (woStandaloneRoot != null) {
            availableWebOfficeContext.add(WebOfficeContext.STANDALONE.setRoot(woStandaloneRoot));
        }

        availableWebOfficeContext.add(WebOfficeContext.SERVER_DEFAULT.setRoot(woServerDefaultRoot));

        setSourcePaths(availableWebOfficeContext);
    }

    @Override
    public void loadWebOfficeContext(String nameOrPath) {

        if (StringUtils.isBlank(nameOrPath)) {
            return;
        }

        Set<WebOfficeContext> availableWebOfficeContext = new LinkedHashSet<>();
        Path path = Paths.get(nameOrPath);

        // Only when checkPath accepts the given path is it offered as a standalone root; it is
        // always offered next as a root beside the server root.
        if (FileSystemUtil.checkPath(path)) {
            availableWebOfficeContext.add(WebOfficeContext.STANDALONE.setRoot(path));
        }

        availableWebOfficeContext.add(WebOfficeContext.SERVER_DEFAULT.setRoot(path));

        setSourcePaths(availableWebOfficeContext);
    }

    private void setSourcePaths(final Set<WebOfficeContext> availableWebOfficeContext) {

        Path sourcePathBase = null;
        for (WebOfficeContext context : availableWebOfficeContext) {

            // resolve returns its argument unchanged when that is absolute, so an absolute root is
            // used as given; a relative one is joined to the server root or its parent. Example:
            // server root /srv/webapps/migration with WebOffice10R3 gives
            // /srv/webapps/WebOffice10R3.
            sourcePathBase = getSourcePathBase(context).resolve(context.getRoot());

            if (FileSystemUtil.checkPath(sourcePathBase)) {
                webOfficeContext = context;
                break;
            } else {
                // If no candidate passes, the loop ends holding the last candidate's base, the
                // default one, so the source paths are still set even if that directory does not
                // exist.
                log.warn("default weboffice path does not exist: " + context);
            }
        }

        // Both source paths share the chosen base; for the example above this gives
        // /srv/webapps/WebOffice10R3/WEB-INF/classes/configuration/projects.
        this.sourcePathProjectResolved = sourcePathBase.resolve("WEB-INF/classes/configuration/projects");
        this.sourcePathAppConfigResolved = sourcePathBase.resolve("WEB-INF/classes/configuration/application_config.xml");

        log.debug(toString());
    }

    private Path getSourcePathBase(WebOfficeContext context) {

        // Server contexts look beside the migration application, in the parent of its root; the
        // standalone context looks inside the root itself.
        switch (context) {

            case SERVER:
                return rootPath.get().getParent();

            case SERVER_DEFAULT:
                return rootPath.get().getParent();

            case STANDALONE:
                return rootPath.get();

            default:
                throw new AssertionError();

        }
    }

    @Override
    public Path getSourcePathProject() {
        return sourcePathProjectResolved;
    }

    @Override
    public Path getSourcePathAppConfig() {
        return sourcePathAppConfigResolved;
    }

    @Override
    public Path getTargetPathProject() {
        // The root is read again on each call, so the result follows the current web context, e.g.
        // {root}/work/projects.
        return rootPath.get().resolve(targetPathProject);
    }

    @Override
    public Path getTargetPathAppConfig() {
        return rootPath.get().resolve(targetPathAppConfig);
    }

    @Override
    public Path getTargetPathProjectUpload() {
        return rootPath.get().resolve(targetPathProjectUpload);
    }

    @Override
    public Path getTargetPathAppConfigUpload() {
        return rootPath.get().resolve(targetPathAppConfigUpload);
    }

    @Override
    public Path getTargetPathDumpUpload() {
        return rootPath.get().resolve(targetPathDumpUpload);
    }

    @Override
    public Path getTargetPathUpload() {
        return rootPath.get().resolve(targetPathUpload);
    }

    @Override
    public Path getResultPathDump() {
        return rootPath.get().resolve(resultPathDump);
    }

    @Override
    public Path getResultPathAppConfig() {
        return rootPath.get().resolve(resultPathAppConfig);
    }

    @Override
    public Path getResultPathProject() {
        return rootPath.get().resolve(resultPathProject);
    }

    @Override
    public Path getResultPathAppConfigUpload() {
        return rootPath.get().resolve(resultPathAppConfigUpload);
    }

    @Override
    public Path getResultPathProjectUpload() {
        return rootPath.get().resolve(resultPathProjectUpload);
    }

    @Override
    public Path getResultPath() {
        return rootPath.get().resolve(resultPath);
    }

    @Override
    public Path getTempRootPath() {
        return rootPath.get().resolve(tempPath);
    }

    @Override
    public Path getCredentialPath() {
        return rootPath.get().resolve(credentialPath);
    }

    @Override
    public Path getLogFilePath() {
        // The log location is the server root itself, with no work subdirectory.
        return rootPath.get();
    }

    @Override
    public Path getTempDirRelPathDump() {
        return tempDirRelPathDump;
    }

    @Override
    public Path getTempDirRelPathAppConfig() {
        return tempDirRelPathAppConfig;
    }

    @Override
    public Path getTempDirRelPathProject() {
        return tempDirRelPathProject;
    }

    @Override
    public Path getTempDirRelPathAppConfigUpload() {
        return tempDirRelPathAppConfigUpload;
    }

    @Override
    public Path getTempDirRelPathProjectUpload() {
        return tempDirRelPathProjectUpload;
    }

    @Override
    public String getResultArchiveNamePrefix() {
        return resultArchiveName;
    }

    /**
     * Tags each candidate installation root with the rule in getSourcePathBase that places it.
     */
    private static enum WebOfficeContext {
        SERVER, SERVER_DEFAULT, STANDALONE;

        private Path root;

        public WebOfficeContext setRoot(final Path path) {
            root = path;
            return this;
        }

        public Path getRoot() {
            return root;
        }

        @Override
        public String toString() {
            ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
            tsb.append("context", name());
            tsb.append("root", root);
            return tsb.toString();
        }
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        // Prints the chosen context and both source paths, the state written by setSourcePaths,
        // which logs this at debug after each selection.
        tsb.append("context", webOfficeContext);
        tsb.append("sourcePathProject", sourcePathProjectResolved);
        tsb.append("sourcePathAppConfig", sourcePathAppConfigResolved);
        return tsb.toString();
    }
}
