/*
 * Manages dump XML files in two directories from WorkPaths: the upload target, where createDump
 * writes and deleteDump removes files, and the result location, which is only read. Listings go
 * through getDumps(Path), which allows at most one XML file per directory, and lookups by name go
 * through FileSystemUtil.getXmlFile. createDump calls deleteDump to clear a same-named earlier
 * file before writing.
 */
package com.tormerel.weboffice.migration.file;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.commons.util.FileSystemUtil;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.collection.DumpFileDtoCollection;
import com.tormerel.weboffice.migration.dto.file.DumpFileDto;
import com.tormerel.weboffice.migration.file.path.WorkPaths;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;

import org.apache.commons.fileupload.FileItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public final class DumpFileHandlerImpl implements DumpFileHandler {

  private static Logger log = LoggerFactory.getLogger(DumpFileHandlerImpl.class);

  private final WorkPaths paths;

  @Inject
  public DumpFileHandlerImpl(WorkPaths paths) {
    this.paths = paths;
  }

  @Override
  public CollectionDto<DumpFileDto> getDumps() {
    return getDumps(paths.getTargetPathDumpUpload());
  }

  @Override
  public CollectionDto<DumpFileDto> getResultDumps() {
    return getDumps(paths.getResultPathDump());
  }

  @Override
  public DumpFileDto getResultDump(String dumpName) {
    return getDump(paths.getResultPathDump(), dumpName);
  }

  @Override
  public File getDumpAsFile(String dumpName) {
    return FileSystemUtil.getXmlFile(paths.getTargetPathDumpUpload(), dumpName);
  }

  @Override
  public File getResultDumpAsFile(String dumpName) {
    return FileSystemUtil.getXmlFile(paths.getResultPathDump(), dumpName);
  }

  @Override
  public boolean deleteDump(String dumpName) {
    // Invalid names are refused before any path is built from them.
    if (!FileSystemUtil.isValidXmlName(dumpName)) {
      return false;
    }
    final Path path = Paths.get(paths.getTargetPathDumpUpload().toString(), dumpName);
    // When checkPath rejects the path nothing is deleted and the call still reports success, which
    // lets createDump go on for a name with no earlier file.
    if (!FileSystemUtil.checkPath(path)) {
      return true;
    }
    try {
      Files.delete(path);
      log.trace("dump deleted: " + path);
      return true;
    } catch (Exception e) {
      log.error("unable to delete dump: " + path, e);
      return false;
    }
  }

  @Override
  public DumpFileDto createDump(FileItem uploadFileItem) {
    if (uploadFileItem == null) {
      throw new NullPointerException("uploadFileItem == null");
    }
    final String normalizedDumpName = FileSystemUtil.normalizeFileName(uploadFileItem.getName());
    final Path path = paths.getTargetPathDumpUpload();
    // The checks short-circuit in order: directory, name, then removal of an existing dump with
    // the same name; any false result ends in the AssertionError below.
    if (FileSystemUtil.checkOrCreateDirectory(path.toFile()) && FileSystemUtil.isValidXmlName(normalizedDumpName) && deleteDump(normalizedDumpName)) {
      final File dump = new File(path.toString(), normalizedDumpName);
      log.trace("dump file created: " + dump.toPath());
      try {
        uploadFileItem.write(dump);
      } catch (Exception e) {
        throw new RuntimeException("Unable to write payload to file.", e);
      }
      // The DTO is built from the upload item, not from the written file.
      return new DumpFileDto(uploadFileItem);
    }
    throw new AssertionError("unable to create file - maybe filetype is invalid: " + uploadFileItem.getName());
  }

  private static DumpFileDto getDump(Path path, String filename) {
    final File file = FileSystemUtil.getXmlFile(path, filename);
    if (file == null) {
      return null;
    }
    return new DumpFileDto(file);
  }

  /**
   * Two or more XML files in the directory throw IllegalStateException, so a returned collection
   * holds zero or one dump.
   */
  private CollectionDto<DumpFileDto> getDumps(Path path) {
    final CollectionDto<DumpFileDto> collection = DumpFileDtoCollection.newInstance();
    final Collection<File> dumps = FileSystemUtil.getXmlFilesFromDir(path.toFile());
    if (dumps.size() > 1) {
      log.error("multiple dump files found at location: " + path);
      throw new IllegalStateException("multiple dump files found!");
    }
    for (File file : dumps) {
      collection.add(new DumpFileDto(file));
    }
    return collection;
  }

}
