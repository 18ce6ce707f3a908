/*
 * Runs every migration phase and serves the resulting XML files, downloads and deletions from the
 * directories that WorkPaths supplies. migrate() transforms application configs, then web office
 * projects, then uploaded dumps, and packs each phase into a collection keyed by FileType. Each
 * collection gets a duration message, merged transformation messages, success and failure counts,
 * and the HTML of the shared static ApplicationManager.protocol. Reading the protocol and then
 * flushing it in every phase keeps each phase's log separate. The get and delete methods pick the
 * server or upload directory by FileLoadType; getResultBundle copies all five result directories
 * into a temporary folder and zips it.
 */
package com.tormerel.weboffice.migration.result;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.commons.util.DateTimeUtil;
import com.tormerel.commons.util.FileSystemUtil;
import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.collection.ResultFileDtoCollection;
import com.tormerel.weboffice.migration.dto.file.ResultFileDto;
import com.tormerel.weboffice.migration.dto.message.MessageDto;
import com.tormerel.weboffice.migration.file.path.WorkPaths;
import com.tormerel.weboffice.migration.message.I18nMessage;
import com.tormerel.weboffice.migration.result.transform.DumpTransformationHandler;
import com.tormerel.weboffice.migration.result.transform.WoAppConfigTransformationHandler;
import com.tormerel.weboffice.migration.result.transform.WoProjectTransformationHandler;
import com.tormerel.weboffice.migration.util.LogUtil;
import com.tormerel.weboffice.migration.util.constants.FileLoadType;
import com.tormerel.weboffice.migration.util.constants.FileType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Standard implementation of the {@link MigrationHandler}.
 *
 */
@Singleton
public class MigrationHandlerImpl implements MigrationHandler {

  private static Logger log = LoggerFactory.getLogger( MigrationHandlerImpl.class );

  /**
   * Source of every result, upload and temporary directory used below; each lookup asks it again
   * and nothing is cached here.
   */
  private final WorkPaths                   paths;
  private final DumpTransformationHandler   dumpTransformationHandler;
  private final WoAppConfigTransformationHandler appConfigTransformationHandler;
  private final WoProjectTransformationHandler projectTransformationHandler;

  /**
   * Guice injects the three transformation handlers; since the class is a Singleton, one instance
   * serves all callers.
   */
  @Inject
  public MigrationHandlerImpl( WorkPaths paths,
                               DumpTransformationHandler dumpTransformationHandler,
                               WoAppConfigTransformationHandler appConfigTransformationHandler,
                               WoProjectTransformationHandler projectTransformationHandler ) {
    this.paths = paths;
    this.dumpTransformationHandler = dumpTransformationHandler;
    this.appConfigTransformationHandler = appConfigTransformationHandler;
    this.projectTransformationHandler = projectTransformationHandler;
  }

  @Override
  public Map<FileType, CollectionDto<ResultFileDto>> migrate() {
    // The map holds exactly three entries when this returns: APPLICATION, PROJECT and UMDB.
    Map<FileType, CollectionDto<ResultFileDto>> resultMap = new HashMap<>();
    DateTime start;

    // application config files
    start = DateTime.now();
    // Server files are transformed before uploaded ones, so server results come first in the
    // merged collection.
    CollectionDto<ResultFileDto> collServer = appConfigTransformationHandler.transformServerFiles();
    CollectionDto<ResultFileDto> collUploaded = appConfigTransformationHandler.transformUploadedFiles();
    CollectionDto<ResultFileDto> coll = mergeResults( FileType.APPLICATION, collServer, collUploaded );
    // The duration covers only the transformation calls, because the clock is read again right
    // after they return and before any message work starts.
    addDurationMessage( coll, DateTimeUtil.getFormattedDuration( start, DateTime.now() ) );
    addTransformationStatusMessages( coll, collServer, collUploaded );
    addMigrationStatusMessages( coll );
    // The protocol is static and shared, so it is read and then flushed at the end of each phase;
    // without the flush, the project and dump collections would repeat earlier phases' log
    // entries.
    coll.setLogEntry( ApplicationManager.protocol.getAsHtml() );
    ApplicationManager.protocol.flush();
    resultMap.put( FileType.APPLICATION, coll );

    // web office project files
    start = DateTime.now();
    collServer = projectTransformationHandler.transformServerFiles();
    collUploaded = projectTransformationHandler.transformUploadedFiles();
    coll = mergeResults( FileType.PROJECT, collServer, collUploaded );
    addDurationMessage( coll, DateTimeUtil.getFormattedDuration( start, DateTime.now() ) );
    addTransformationStatusMessages( coll, collServer, collUploaded );
    addMigrationStatusMessages( coll );
    coll.setLogEntry( ApplicationManager.protocol.getAsHtml() );
    ApplicationManager.protocol.flush();
    resultMap.put( FileType.PROJECT, coll );

    // uploaded dump files
    start = DateTime.now();
    // Dumps come from one source only, so there is no server and upload merge and the two-argument
    // message overload is used.
    collUploaded = dumpTransformationHandler.transformFiles();
    coll = new ResultFileDtoCollection( FileType.UMDB );
    coll.addAllData( collUploaded );
    addDurationMessage( coll, DateTimeUtil.getFormattedDuration( start, DateTime.now() ) );
    addTransformationStatusMessages( coll, collUploaded );
    addMigrationStatusMessages( coll );
    coll.setLogEntry( ApplicationManager.protocol.getAsHtml() );
    ApplicationManager.protocol.flush();
    resultMap.put( FileType.UMDB, coll );

    return resultMap;
  }

  @Override
  public File getResultFileDump( String fileName, FileLoadType loadType ) {
    // Dump results always come from the single dump result directory, whatever the load type.
    return FileSystemUtil.getXmlFile( paths.getResultPathDump(), fileName );
  }

  @Override
  public File getResultFileAppConfig( String fileName, FileLoadType loadType ) {
    // SERVER reads from the server result directory; any other load type reads from the upload
    // result directory.
    return FileSystemUtil.getXmlFile(
        loadType == FileLoadType.SERVER ? paths.getResultPathAppConfig() : paths.getResultPathAppConfigUpload(),
        fileName );
  }

  @Override
  public File getResultFileProject( String fileName, FileLoadType loadType ) {
    return FileSystemUtil.getXmlFile(
        loadType == FileLoadType.SERVER ? paths.getResultPathProject() : paths.getResultPathProjectUpload(),
        fileName );
  }

  @Override
  public boolean deleteResultFileDump( String fileName, FileLoadType loadType ) {
    return delete( paths.getResultPathDump(), fileName );
  }

  @Override
  public boolean deleteResultFileAppConfig( String fileName, FileLoadType loadType ) {
    return delete(
        loadType == FileLoadType.SERVER ? paths.getResultPathAppConfig() : paths.getResultPathAppConfigUpload(),
        fileName );
  }

  @Override
  public boolean deleteResultFileProject( String fileName, FileLoadType loadType ) {
    return delete(
        loadType == FileLoadType.SERVER ? paths.getResultPathProject() : paths.getResultPathProjectUpload(),
        fileName );
  }

  @Override
  public File getResultBundle() {
    // The zip is built from a freshly copied temporary folder, so files migrated later do not
    // change an archive already made.
    return FileSystemUtil.zip( copyMigrationResultToTempDir(), paths.getResultPath() );
  }

  @Override
  public File getLogFile() {
    return LogUtil.getCopyOfLogFile( paths );
  }

  /**
   * Returns null without copying anything when checkOrCreateDirectory reports false for the temp
   * root; an IOException in the copy steps is rethrown unchecked.
   */
  private Path copyMigrationResultToTempDir() {
    Path tempDir = null;
    try {
      if ( FileSystemUtil.checkOrCreateDirectory( paths.getTempRootPath().toFile() ) ) {

        // Each call gets its own subfolder under the temp root, named by getUniqueArchiveName.
        tempDir = paths.getTempRootPath().resolve( getUniqueArchiveName() );
        if ( !FileSystemUtil.checkOrCreateDirectory( tempDir.toFile() ) ) {
          throw new IOException( "please check file system permissions." );
        }

        // Each result directory is copied to its own relative subpath, so server and upload
        // results with the same file name do not overwrite each other.
        FileSystemUtil.copyAllFiles( paths.getResultPathDump(), tempDir.resolve( paths.getTempDirRelPathDump() ) );
        FileSystemUtil.copyAllFiles( paths.getResultPathAppConfig(), tempDir.resolve( paths.getTempDirRelPathAppConfig() ) );
        FileSystemUtil.copyAllFiles( paths.getResultPathAppConfigUpload(), tempDir.resolve( paths.getTempDirRelPathAppConfigUpload() ) );
        FileSystemUtil.copyAllFiles( paths.getResultPathProject(), tempDir.resolve( paths.getTempDirRelPathProject() ) );
        FileSystemUtil.copyAllFiles( paths.getResultPathProjectUpload(), tempDir.resolve( paths.getTempDirRelPathProjectUpload() ) );
      }
      return tempDir;

    } catch (IOException e) {
      throw new RuntimeException( "Unable to create temporary subdirectory: ", e );
    }
  }

  private String getUniqueArchiveName() {
    // The name is the prefix, an "@" and the current time down to milliseconds; its uniqueness
    // rests only on that timestamp.
    String name = paths.getResultArchiveNamePrefix() + "@";
    name += DateTimeUtil.getFormattedDate( DateTime.now(), "dd-MM-yyyy HH-mm-ss-SSS" );
    return name;
  }

  /**
   * Deletes fileName only when it resolves to a path strictly inside the given directory, and
   * returns false on a blank name, a path outside it, or any failure from Files.delete, such as a
   * missing file.
   */
  private static boolean delete(Path path, String fileName) {
    if (StringUtils.isBlank(fileName)) {
      return false;
    }
    // Both paths are made absolute and normalized before comparing, so ".." parts cannot slip past
    // the prefix check.
    Path basePath = path.toAbsolutePath().normalize();
    Path pathDelete = basePath.resolve(fileName).normalize();
    // For example, with base /res/dump, "../x.xml" becomes /res/x.xml and is refused, and "."
    // becomes the base itself and is refused too.
    if ( !pathDelete.startsWith( basePath ) || pathDelete.equals( basePath ) ) {
      log.error( "unable to delete result file outside of result directory: " + fileName );
      return false;
    }
    try {
      Files.delete( pathDelete );
      log.trace( "result file deleted: " + pathDelete );
      return true;

    } catch ( Exception e ) {
      log.error( "unable to delete result file: " + pathDelete, e );
      return false;
    }
  }

  private static CollectionDto<ResultFileDto> mergeResults( FileType fileType,
                                                            CollectionDto<ResultFileDto> server,
                                                            CollectionDto<ResultFileDto> uploaded ) {
    CollectionDto<ResultFileDto> coll = new ResultFileDtoCollection( fileType );
    // addAllData returns the collection, which lets the server and then the uploaded data be
    // chained into one new collection.
    return coll.addAllData( server ).addAllData( uploaded );
  }

  private static CollectionDto<ResultFileDto> addMigrationStatusMessages( CollectionDto<ResultFileDto> coll ) {
    // Each file counts as a success or a failure by isValid, so with 3 valid and 1 invalid file,
    // one message carries "3" and another carries "1".
    int success = countSuccess( coll );
    int failure = countFailure( coll );
    // A zero count adds no message, so a phase with no files gets no count messages at all.
    if ( success > 0 ) {
      coll.addMessage( new MessageDto( I18nMessage.RESULT_SUCCESS_COUNT.setParameters( String.valueOf( success ) ) ) );
    }
    if ( failure > 0 ) {
      coll.addMessage( new MessageDto( I18nMessage.RESULT_FAILURE_COUNT.setParameters( String.valueOf( failure ) ) ) );
    }
    return coll;
  }

  private static CollectionDto<ResultFileDto> addDurationMessage( CollectionDto<ResultFileDto> coll,
                                                                  String durationString ) {
    // No duration is reported for a phase that produced nothing.
    if ( coll.isNotEmpty() ) {
      coll.addMessage( new MessageDto( I18nMessage.RESULT_PROCESS_DURATION.setParameters( durationString ) ) );
    }
    return coll;
  }

  private static CollectionDto<ResultFileDto> addTransformationStatusMessages( CollectionDto<ResultFileDto> coll,
                                                                               CollectionDto<ResultFileDto> server ) {
    return addTransformationStatusMessages( coll, server, null );
  }

  private static CollectionDto<ResultFileDto> addTransformationStatusMessages( CollectionDto<ResultFileDto> coll,
                                                                               CollectionDto<ResultFileDto> server,
                                                                               CollectionDto<ResultFileDto> uploaded ) {
    // The LinkedHashMap keeps the first-seen order of message keys, with server messages ahead of
    // uploaded ones.
    Map<I18nMessage, MessageDto> messageMap = new LinkedHashMap<>();

    for ( MessageDto msg : server.getMessages() ) {
      addMessages(messageMap, msg);
    }

    if ( uploaded != null ) {
      for ( MessageDto msg : uploaded.getMessages() ) {
        addMessages(messageMap, msg);
      }
    }

    // Only the merged messages per I18n key are added to the target collection, not every message
    // from both sources.
    return coll.addAllMessages( messageMap.values() );
  }

  private static void addMessages( Map<I18nMessage, MessageDto> messageMap, MessageDto message ) {

    // Messages are grouped by the I18nMessage that their key maps to, so equal keys from server
    // and uploaded results end up as one entry.
    I18nMessage i18n = I18nMessage.get( message.getI18nKey() );
    MessageDto existingMessage = messageMap.get( i18n );

    // The first message with nested content for a key becomes the entry in the map; later messages
    // with the same key add their nested messages to that entry.
    if ( existingMessage == null && message.containsNestedMessages() ) {
      messageMap.put( i18n, message );

    } else {
      for ( MessageDto nestedMsg : message.getNestedMessages() ) {
        existingMessage.addNestedMessage( nestedMsg );
      }
    }
  }

  private static int countSuccess( CollectionDto<ResultFileDto> resultColl ) {
    int count = 0;

    // The collection is iterated directly as its ResultFileDto entries; countFailure below mirrors
    // this loop with the test negated.
    for (ResultFileDto resultDto : resultColl) {
      if ( resultDto.isValid() ) {
        count++;
      }
    }
    return count;
  }

  private static int countFailure( CollectionDto<ResultFileDto> resultColl ) {
    int count = 0;

    for (ResultFileDto resultDto : resultColl) {
      if ( !resultDto.isValid() ) {
        count++;
      }
    }
    return count;
  }

}
