/*
 * Handles application configuration XML files in directories from WorkPaths, tagged
 * FileLoadType.SERVER or UPLOAD. fetchAppConfigServer copies the server source file into the
 * server target and also clears the upload target when checkPath accepts it, while
 * createAppConfigUpload writes a user upload into the upload target. Listings go through
 * getAppConfigs, which accepts at most one XML file per directory, and deletions through
 * deleteAppConfig, which refuses names leading outside the given directory. Problems come back as
 * MessageDto entries on the collection or as exceptions, depending on the method.
 */
package com.tormerel.weboffice.migration.file;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.commons.util.FileSystemUtil;
import com.tormerel.weboffice.migration.dto.collection.AppConfigFileDtoCollection;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.file.AppConfigFileDto;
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

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public final class WoAppConfigFileHandlerImpl implements WoAppConfigFileHandler {

  private static Logger log = LoggerFactory.getLogger(WoAppConfigFileHandlerImpl.class);

  /**
   * Shared copy options: a copy overwrites an existing target file of the same name.
   */
  private static CopyOption[] options = new CopyOption[] {StandardCopyOption.REPLACE_EXISTING};

  private final WorkPaths paths;

  @Inject
  public WoAppConfigFileHandlerImpl(WorkPaths paths) {
    this.paths = paths;
  }

  @Override
  public CollectionDto<AppConfigFileDto> fetchAppConfigServer() {
    final CollectionDto<AppConfigFileDto> collection = AppConfigFileDtoCollection.newInstance();
    File sourceFile = FileSystemUtil.getXmlFile(paths.getSourcePathAppConfig());
    // With no source file the caller gets an empty collection carrying APPCONFIG_SOURCE_EMPTY, and
    // the server target is cleaned as well.
    if (sourceFile == null) {
      log.warn("no application configuration file found at location: " + paths.getSourcePathAppConfig());
      collection.addMessage(new MessageDto(I18nMessage.APPCONFIG_SOURCE_EMPTY.setParameters(paths.getSourcePathAppConfig().toString())));
      FileSystemUtil.cleanDir(paths.getTargetPathAppConfig().toFile());
      return collection;
    }
    final File appConfigDirTarget = paths.getTargetPathAppConfig().toFile();
    // If the target directory cannot be used, the collection comes back empty and without
    // messages, not even the source path message added at the end.
    if (!FileSystemUtil.checkOrCreateDirectory(appConfigDirTarget)) {
      log.error("appconfig target directory can not be accessed or created: " + appConfigDirTarget.getAbsolutePath());
      return collection;
    }
    final Path targetFilePath = Paths.get(paths.getTargetPathAppConfig().toString(), sourceFile.getName());
    final File targetFile = targetFilePath.toFile();
    // The server target is cleaned before copying, and the upload target too when checkPath
    // accepts it; if cleaning the server target fails, nothing is copied but the source path
    // message is still added.
    if (FileSystemUtil.cleanDir(paths.getTargetPathAppConfig().toFile())) {
      if (FileSystemUtil.checkPath(paths.getTargetPathAppConfigUpload())) {
        FileSystemUtil.cleanDir(paths.getTargetPathAppConfigUpload().toFile());
      }
      try {
        // The DTO is added only when copyFile reports success; an IOException adds
        // APPCONFIG_SOURCE_NOT_FETCHABLE naming the source file instead.
        if (FileSystemUtil.copyFile(sourceFile, targetFile, options)) {
          collection.add(new AppConfigFileDto(targetFile, FileLoadType.SERVER));
        }
      } catch (IOException ioe) {
        log.error(("unable to copy file: " + sourceFile), ioe);
        collection.addMessage(new MessageDto(I18nMessage.APPCONFIG_SOURCE_NOT_FETCHABLE.setParameters(sourceFile.toString())));
      }
    }
    // Each run past the directory check ends with a message carrying the absolute source path,
    // e.g. a relative conf/app becomes /opt/wo/conf/app when the process runs in /opt/wo.
    final String paramAbsSourcePath = paths.getSourcePathAppConfig().toAbsolutePath().toString();
    collection.addMessage(new MessageDto(I18nMessage.APPCONFIG_SOURCE_PATH.setParameters(paramAbsSourcePath)));
    return collection;
  }

  @Override
  public CollectionDto<AppConfigFileDto> getAppConfigsServer() {
    return getAppConfigs(paths.getTargetPathAppConfig(), FileLoadType.SERVER);
  }

  @Override
  public CollectionDto<AppConfigFileDto> getAppConfigsUpload() {
    return getAppConfigs(paths.getTargetPathAppConfigUpload(), FileLoadType.UPLOAD);
  }

  @Override
  public CollectionDto<AppConfigFileDto> getResultAppConfigsServer() {
    return getAppConfigs(paths.getResultPathAppConfig(), FileLoadType.SERVER);
  }

  @Override
  public AppConfigFileDto getResultAppConfigServer(String appconfigName) {
    return getAppConfig(paths.getResultPathAppConfig(), appconfigName, FileLoadType.SERVER);
  }

  @Override
  public CollectionDto<AppConfigFileDto> getResultAppConfigsUpload() {
    return getAppConfigs(paths.getResultPathAppConfigUpload(), FileLoadType.UPLOAD);
  }

  @Override
  public AppConfigFileDto getResultAppConfigUpload(String appconfigName) {
    return getAppConfig(paths.getResultPathAppConfigUpload(), appconfigName, FileLoadType.UPLOAD);
  }

  @Override
  public File getAppConfigServerAsFile(String appconfigName) {
    return FileSystemUtil.getXmlFile(paths.getTargetPathAppConfig(), appconfigName);
  }

  @Override
  public File getResultAppConfigServerAsFile(String appconfigName) {
    return FileSystemUtil.getXmlFile(paths.getResultPathAppConfig(), appconfigName);
  }

  @Override
  public boolean deleteAppConfigServer(String appconfigName) {
    return deleteAppConfig(paths.getTargetPathAppConfig(), appconfigName);
  }

  @Override
  public File getAppConfigUploadAsFile(String appconfigName) {
    return FileSystemUtil.getXmlFile(paths.getTargetPathAppConfigUpload(), appconfigName);
  }

  @Override
  public File getResultAppConfigUploadAsFile(String appconfigName) {
    return FileSystemUtil.getXmlFile(paths.getResultPathAppConfigUpload(), appconfigName);
  }

  @Override
  public boolean deleteAppConfigUpload(String appconfigName) {
    return deleteAppConfig(paths.getTargetPathAppConfigUpload(), appconfigName);
  }

  @Override
  public AppConfigFileDto createAppConfigUpload(FileItem uploadFileItem) {
    if (uploadFileItem == null) {
      throw new NullPointerException("uploadFileItem == null");
    }
    final String normalizedAppConfigName = FileSystemUtil.normalizeFileName(uploadFileItem.getName());
    final Path path = paths.getTargetPathAppConfigUpload();
    // The only checks are the directory and the normalized name, and failing either ends in the
    // AssertionError below. An earlier upload is deleted first, since getAppConfigs accepts at
    // most one file.
    if (FileSystemUtil.checkOrCreateDirectory(path.toFile()) && FileSystemUtil.isValidXmlName(normalizedAppConfigName)) {
      FileSystemUtil.cleanDir(path.toFile());
      final File file = new File(path.toString(), normalizedAppConfigName);
      log.trace("appconfig file created: " + file.toPath());
      try {
        uploadFileItem.write(file);
      } catch (Exception e) {
        throw new RuntimeException("Unable to write payload to file.", e);
      }
      // The result describes the upload item rather than the written file.
      return new AppConfigFileDto(uploadFileItem);
    }
    throw new AssertionError("unable to create file - maybe filetype is invalid: " + uploadFileItem.getName());
  }

  private static boolean deleteAppConfig(Path path, String appconfigName) {
    // StringUtils.isEmpty is true for both null and empty names, so both return false.
    if (StringUtils.isEmpty(appconfigName)) {
      return false;
    }
    // Both sides are normalized before startsWith, so dot segments are caught, e.g. /work/app with
    // ../other.xml normalizes to /work/other.xml, which lies outside /work/app and returns false.
    final Path pathDelete = path.resolve(appconfigName);
    // only files inside the given directory may be deleted
    if (!pathDelete.normalize().startsWith(path.normalize())) {
      return false;
    }
    try {
      // Files.delete throws when the file is missing or cannot be removed; both cases are logged
      // and return false.
      Files.delete(pathDelete);
      log.trace("appconfig deleted: " + pathDelete);
      return true;
    } catch (Exception e) {
      log.error("unable to delete appconfig: " + pathDelete, e);
      return false;
    }
  }

  /**
   * Returns null when getXmlFile finds nothing, so callers of the result lookups must handle a
   * null DTO.
   */
  private static AppConfigFileDto getAppConfig(Path path, String filename, FileLoadType loadType) {
    final File file = FileSystemUtil.getXmlFile(path, filename);
    if (file == null) {
      return null;
    }
    return new AppConfigFileDto(file, loadType);
  }

  private static CollectionDto<AppConfigFileDto> getAppConfigs(Path path, FileLoadType loadType) {
    final CollectionDto<AppConfigFileDto> collection = AppConfigFileDtoCollection.newInstance();
    final Collection<File> files = FileSystemUtil.getXmlFilesFromDir(path.toFile());
    // More than one XML file throws IllegalStateException, so a successful call yields zero or one
    // entry tagged with the given load type.
    if (files.size() > 1) {
      log.error("multiple application configuration files found at location: " + path);
      throw new IllegalStateException("multiple application config files found!");
    }
    for (File file : files) {
      collection.add(new AppConfigFileDto(file, loadType));
    }
    return collection;
  }

}
