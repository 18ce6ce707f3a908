/*
 * Manages the project XML files of the migration on disk. It copies the source projects into the
 * server work directory, lists and looks up files in the work and result directories for both
 * server and uploaded projects, deletes them and stores new uploads. Every location comes from the
 * injected WorkPaths, so the server methods and the upload methods differ only in the directory
 * and the FileLoadType they pass to the shared private helpers. fetchProjectsServer fills the work
 * directory that getProjectsServer, getProjectServerAsFile and deleteProjectServer later read, so
 * it has to run first for their results to reflect the current source.
 */
package com.tormerel.weboffice.migration.file;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.commons.util.FileSystemUtil;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.collection.ProjectFileDtoCollection;
import com.tormerel.weboffice.migration.dto.file.ProjectFileDto;
import com.tormerel.weboffice.migration.dto.message.MessageDto;
import com.tormerel.weboffice.migration.file.path.WorkPaths;
import com.tormerel.weboffice.migration.message.I18nMessage;
import com.tormerel.weboffice.migration.util.constants.FileLoadType;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The project files on the web server are
 * organized as follows:
 * {ROOT}/work/projects
 * {ROOT}/work/upload/projects
 */
@Singleton
public final class WoProjectFileHandlerImpl implements WoProjectFileHandler {
    private static Logger log = LoggerFactory.getLogger(WoProjectFileHandlerImpl.class);

    /**
     * Shared by every copy in fetchProjectsServer; REPLACE_EXISTING lets a copy overwrite a target
     * file of the same name instead of failing.
     */
    private static CopyOption[] options = new CopyOption[]{StandardCopyOption.REPLACE_EXISTING};
    /**
     * Single source of every directory used here; its getters are called at the point of use
     * rather than stored in fields.
     */
    private final WorkPaths paths;

    @Inject
    public WoProjectFileHandlerImpl(final WorkPaths paths) {
        this.paths = paths;
    }

    @Override
    public CollectionDto<ProjectFileDto> fetchProjectsServer() {

        CollectionDto<ProjectFileDto> collection = ProjectFileDtoCollection.newInstance();

        // Only the XML files of the source directory are taken, and the target directory is either
        // cleared or refilled from this list.
        Collection<File> sourceFileProjects = FileSystemUtil.getXmlFilesFromDir(paths.getSourcePathProject().toFile());

        // With no source projects the work copy is emptied too, so the server list stays in step
        // with the source; the count message at the end is not added on this path.
        if (CollectionUtils.isEmpty(sourceFileProjects)) {
            log.warn("no project files found at location: " + paths.getSourcePathProject());
            collection.addMessage(new MessageDto(I18nMessage.PROJECT_SOURCE_EMPTY.setParameters(paths.getSourcePathProject().toString())));
            FileSystemUtil.cleanDir(paths.getTargetPathProject().toFile());
            return collection;
        }

        File projectDirTarget = paths.getTargetPathProject().toFile();
        // If the target cannot be made, the empty collection is returned without any message.
        if (!FileSystemUtil.checkOrCreateDirectory(projectDirTarget)) {
            log.error("project target directory can not be accessed or created: " + projectDirTarget.getAbsolutePath());
            return collection;
        }

        // Copying happens only after the old work files are removed; if the clean fails nothing is
        // copied and the count message below reports 0.
        if (FileSystemUtil.cleanDir(paths.getTargetPathProject().toFile())) {
            // copy files
            for (File sourceFile : sourceFileProjects) {
                // The copy keeps the source file name, so each source file maps to exactly one
                // target file.
                Path targetFilePath = Paths.get(paths.getTargetPathProject().toString(), sourceFile.getName());
                try {
                    File targetFile = targetFilePath.toFile();
                    // Only a successful copy yields a DTO, and it points at the copy in the work
                    // directory, not at the source.
                    if (FileSystemUtil.copyFile(sourceFile, targetFile, options)) {
                        collection.add(new ProjectFileDto(targetFile, FileLoadType.SERVER));
                    }
                } catch (IOException ioe) {
                    log.error("unable to copy file: " + sourceFile, ioe);
                    collection.addMessage(new MessageDto(I18nMessage.PROJECT_SOURCE_NOT_FETCHABLE.setParameters(sourceFile.toString())));
                }
            }
        }
        String paramAbsSourcePath = paths.getSourcePathProject().toAbsolutePath().toString();
        // Counts the files actually copied: with 3 source files of which one fails, this is 2,
        // while a separate message names the third.
        String paramCount = String.valueOf(collection.get().size());
        collection.addMessage(new MessageDto(I18nMessage.PROJECT_SOURCE_PATH.setParameters(paramAbsSourcePath, paramCount)));

        return collection;
    }

    // SERVER

    @Override
    public CollectionDto<ProjectFileDto> getProjectsServer() {
        return getProjects(paths.getTargetPathProject(), FileLoadType.SERVER);

    }

    @Override
    public CollectionDto<ProjectFileDto> getResultProjectsServer() {
        return getProjects(paths.getResultPathProject(), FileLoadType.SERVER);
    }

    @Override
    public ProjectFileDto getResultProjectServer(String projectName) {
        return getProject(paths.getResultPathProject(), projectName, FileLoadType.SERVER);
    }

    @Override
    public File getProjectServerAsFile(String projectName) {
        // Looks in the work copy filled by fetchProjectsServer, not in the source directory.
        return FileSystemUtil.getXmlFile(paths.getTargetPathProject(), projectName);
    }

    @Override
    public File getResultProjectServerAsFile(String projectName) {
        return FileSystemUtil.getXmlFile(paths.getResultPathProject(), projectName);
    }

    @Override
    public boolean deleteProjectServer(String projectName) {
        return deleteProject(paths.getTargetPathProject(), projectName);
    }

    // UPLOAD

    @Override
    public CollectionDto<ProjectFileDto> getProjectsUpload() {
        return getProjects(paths.getTargetPathProjectUpload(), FileLoadType.UPLOAD);
    }

    @Override
    public CollectionDto<ProjectFileDto> getResultProjectsUpload() {
        return getProjects(paths.getResultPathProjectUpload(), FileLoadType.UPLOAD);
    }

    @Override
    public ProjectFileDto getResultProjectUpload(String projectName) {
        return getProject(paths.getResultPathProjectUpload(), projectName, FileLoadType.UPLOAD);
    }

    @Override
    public File getProjectUploadAsFile(String projectName) {
        return FileSystemUtil.getXmlFile(paths.getTargetPathProjectUpload(), projectName);
    }

    @Override
    public File getResultProjectUploadAsFile(String projectName) {
        return FileSystemUtil.getXmlFile(paths.getResultPathProjectUpload(), projectName);
    }

    @Override
    public boolean deleteProjectUpload(String projectName) {
        return deleteProject(paths.getTargetPathProjectUpload(), projectName);
    }

    @Override
    public ProjectFileDto createProjectUpload(FileItem uploadFileItem) {

        // Checked up front so a null item fails with a message before any name handling.
        if (uploadFileItem == null) {
            throw new NullPointerException("uploadFileItem == null");
        }

        String normalizedProjectName = FileSystemUtil.normalizeFileName(uploadFileItem.getName());
        Path path = paths.getTargetPathProjectUpload();

        // Fails when the upload directory cannot be made or the normalized name is not an accepted
        // XML name; nothing has been written at this point.
        if (!FileSystemUtil.checkOrCreateDirectory(path.toFile())
                || !FileSystemUtil.isValidXmlName(normalizedProjectName)) {
            throw new AssertionError("unable to create file - maybe filetype is invalid: " + uploadFileItem.getName());
        }

        // The file is stored under the normalized name, which may differ from the name the client
        // sent.
        File file = new File(path.toString(), normalizedProjectName);
        log.trace("project file created: " + file.toPath());

        try {
            // FileItem.write declares Exception, so any failure is wrapped in an unchecked
            // exception for callers.
            uploadFileItem.write(file);
        } catch (Exception e) {
            throw new RuntimeException("Unable to write payload to file.", e);
        }

        // The DTO is built from the upload item, not from the file just written.
        return new ProjectFileDto(uploadFileItem);
    }

    /**
     * Deletes one entry of the given directory and reports every refusal or failure as false
     * instead of throwing.
     */
    private static boolean deleteProject(Path path, String projectName) {

        if (StringUtils.isBlank(projectName)) {
            return false;
        }

        Path pathDelete = path.resolve(projectName);
        Path basePath = path.toAbsolutePath().normalize();
        Path normalizedDelete = pathDelete.toAbsolutePath().normalize();
        // Both paths are made absolute and normalized, so a name such as "../x" lands outside the
        // directory and fails startsWith, and "." resolves to the directory itself; both cases are
        // refused.
        if (!normalizedDelete.startsWith(basePath) || normalizedDelete.equals(basePath)) {
            log.error("unable to delete project: " + pathDelete);
            return false;
        }
        try {
            // Files.delete throws for a missing file or a non-empty directory; that is logged and
            // reported as false.
            Files.delete(pathDelete);
            log.trace("project deleted: " + pathDelete);
        } catch (Exception e) {
            log.error("unable to delete project: " + pathDelete, e);
            return false;
        }
        return true;
    }

    private static ProjectFileDto getProject(Path path, String filename, FileLoadType loadType) {

        // Returns null, not an exception, when no matching XML file exists in the directory.
        File file = FileSystemUtil.getXmlFile(path, filename);
        if (file == null) {
            return null;
        }

        return new ProjectFileDto(file, loadType);
    }

    /**
     * Returns a collection of projects
     */
    private static CollectionDto<ProjectFileDto> getProjects(Path path, FileLoadType loadType) {

        // Lists the XML files of the directory and tags each with the given load type; the same
        // helper serves both work and result directories.
        CollectionDto<ProjectFileDto> collection = ProjectFileDtoCollection.newInstance();
        Collection<File> projects = FileSystemUtil.getXmlFilesFromDir(path.toFile());
        for (File file : projects) {
            collection.add(new ProjectFileDto(file, loadType));
        }

        return collection;
    }

}
