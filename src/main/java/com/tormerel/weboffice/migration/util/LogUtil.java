package com.tormerel.weboffice.migration.util;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import com.tormerel.commons.util.FileSystemUtil;
import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.file.path.WorkPaths;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;

/**
 * Utility class to create and share unique log IDs for proper log file querying
 */
public final class LogUtil {

    // logback configuration
    private static final String LOGFILE_NAME = "weboffice-migration";
    private static final Level LOGLEVEL = Level.TRACE;

    /**
     * private constructor
     */
    private LogUtil() {

        // do not call
    }

    /**
     * create certain 8-char unique value for given hashcode.
     *
     * @param hashcode
     *            the hashcode to use
     * @return an 8-char unique string
     */
    public static String uniqueStringId(final int hashcode) {

        String absHashValue = String.valueOf(Math.abs(hashcode));

        String id = null;
        if (absHashValue.length() >= 8) {
            id = absHashValue.substring(0, 8);
        } else {
            // fill up with leading zeros
            id = org.apache.commons.lang.StringUtils.leftPad(absHashValue, 8, '0');
        }

        return id;
    }

    /**
     * initialize slf4j logging (logback).
     * <p>
     * The default log file is stored in {@code ./logs/weboffice-migration.log}
     * </p>
     *
     * @param applicationVersion
     */
    public static void initLogbackLogger(final String applicationVersion) {

        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        String logFilename = LOGFILE_NAME + ".log";
        Path logFilePath = Paths.get(ApplicationManager.getWebContext().getRealPath("/")).resolve("logs").resolve(logFilename);

        // RollingFileAppender
        RollingFileAppender rfAppender = new RollingFileAppender();
        rfAppender.setContext(loggerContext);
        rfAppender.setName("FILE");
        rfAppender.setFile(logFilePath.toString());

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setContext(loggerContext);
        rollingPolicy.setParent(rfAppender);
        rollingPolicy.setFileNamePattern(logFilePath.resolveSibling(LOGFILE_NAME + ".%i.log.zip").toString());
        rollingPolicy.start();

        SizeBasedTriggeringPolicy triggeringPolicy = new SizeBasedTriggeringPolicy();
        triggeringPolicy.setMaxFileSize("5MB");
        triggeringPolicy.start();

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(loggerContext);
        encoder.setPattern("%date %level [%thread] %logger{10} [L%line] %msg%n");
        encoder.start();

        rfAppender.setEncoder(encoder);
        rfAppender.setRollingPolicy(rollingPolicy);
        rfAppender.setTriggeringPolicy(triggeringPolicy);

        rfAppender.start();

        // attach the rolling file appender to the root logger
        Logger rootLogger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);

        rootLogger.addAppender(rfAppender);
        rootLogger.setLevel(LOGLEVEL);

        rootLogger.info("logger initialized.");

        if (StringUtils.isNotBlank(applicationVersion)) {
            rootLogger.info("application version: " + applicationVersion);
        } else {
            rootLogger.warn("application version not available.");
        }
    }

    /**
     * used to copy application log to the temp root folder for support purpose
     *
     * @param workPaths
     *            the {@link WorkPaths} providing the temp root path
     * @return a temporary {@link File} representing the copied log file or {@code null} if the temp directory is not available
     */
    public static File getCopyOfLogFile(final WorkPaths workPaths) {

        File target = null;

        try {
            // create temp directory if not exists
            if (FileSystemUtil.checkOrCreateDirectory(workPaths.getTempRootPath().toFile())) {

                // copy application log and put temp subfolder
                File source = Paths.get(ApplicationManager.getWebContext().getRealPath("/")).resolve("logs")
                        .resolve(LOGFILE_NAME + ".log").toFile();

                target = workPaths.getTempRootPath().resolve(LOGFILE_NAME + ".log").toFile();
                FileSystemUtil.copyFile(source, target, new CopyOption[] { StandardCopyOption.REPLACE_EXISTING });
            }

            return target;
        } catch (IOException e) {
            throw new RuntimeException("Unable to create temporary subdirectory: ", e);
        }
    }
}
