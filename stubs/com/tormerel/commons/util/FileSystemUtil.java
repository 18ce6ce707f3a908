/*
 * Stand-in for the maker's util library, which can't be had: the file-system helpers the
 * migration tool calls, done with java.nio and commons-io. Boolean results report success.
 */
package com.tormerel.commons.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public final class FileSystemUtil {

    private static final String XML_EXTENSION = "xml";

    private FileSystemUtil() {
    }

    /** True when the directory exists or could be created. */
    public static boolean checkOrCreateDirectory(File dir) {
        return dir.isDirectory() || dir.mkdirs() || dir.isDirectory();
    }

    /** True when the path exists. */
    public static boolean checkPath(Path path) {
        return path != null && Files.exists(path);
    }

    /** Removes the content of a directory, creating it when missing. */
    public static boolean cleanDir(File dir) {
        try {
            if (!checkOrCreateDirectory(dir)) {
                return false;
            }
            FileUtils.cleanDirectory(dir);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void deleteDir(File dir) {
        FileUtils.deleteQuietly(dir);
    }

    public static boolean copyFile(File source, File target, CopyOption[] options) throws IOException {
        Files.copy(source.toPath(), target.toPath(), options);
        return target.isFile();
    }

    /** Copies the files (not sub-directories) of sourceDir into targetDir. */
    public static void copyAllFiles(Path sourceDir, Path targetDir) throws IOException {
        Files.createDirectories(targetDir);
        if (!Files.isDirectory(sourceDir)) {
            return;
        }
        for (File file : FileUtils.listFiles(sourceDir.toFile(), null, false)) {
            FileUtils.copyFileToDirectory(file, targetDir.toFile());
        }
    }

    /** Creates the directory and an empty file in it, or returns null when that fails. */
    public static File createFile(Path dir, String name) {
        try {
            Files.createDirectories(dir);
            File file = dir.resolve(name).toFile();
            return file.isFile() || file.createNewFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The file at path, or null when there is none. */
    public static File getFile(Path path) {
        File file = path.toFile();
        return file.isFile() ? file : null;
    }

    public static String getName(File file) {
        return file.getName();
    }

    public static long getSize(File file) {
        return file.length();
    }

    public static DateTime getLastModifiedTime(File file) {
        return new DateTime(file.lastModified());
    }

    /** The XML file of that name in dir, or null when there is none. */
    public static File getXmlFile(Path dir, String name) {
        if (StringUtils.isBlank(name)) {
            return null;
        }
        return getXmlFile(dir.resolve(name));
    }

    /** The file at path when it exists and has a valid XML name, else null. */
    public static File getXmlFile(Path filePath) {
        File file = getFile(filePath);
        return file != null && isValidXmlName(file.getName()) ? file : null;
    }

    /** The XML files directly in dir; empty when dir does not exist. */
    public static Collection<File> getXmlFilesFromDir(File dir) {
        if (!dir.isDirectory()) {
            return Collections.emptyList();
        }
        return FileUtils.listFiles(dir, new String[] { XML_EXTENSION, XML_EXTENSION.toUpperCase() }, false);
    }

    /** True for a plain file name (no path) with an .xml extension. */
    public static boolean isValidXmlName(String name) {
        return StringUtils.isNotBlank(name) && name.equals(FilenameUtils.getName(name))
                && XML_EXTENSION.equalsIgnoreCase(FilenameUtils.getExtension(name))
                && StringUtils.isNotBlank(FilenameUtils.getBaseName(name));
    }

    /** The bare file name of an uploaded name that may carry a client path. */
    public static String normalizeFileName(String name) {
        return StringUtils.trim(FilenameUtils.getName(name));
    }

    /** Zips the tree of sourceDir into targetDir/&lt;sourceDir name&gt;.zip. */
    public static File zip(Path sourceDir, Path targetDir) {
        File zipFile = targetDir.resolve(sourceDir.getFileName() + ".zip").toFile();
        try (OutputStream os = Files.newOutputStream(zipFile.toPath());
                ZipOutputStream zos = new ZipOutputStream(os);
                Stream<Path> paths = Files.walk(sourceDir)) {
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                zos.putNextEntry(new ZipEntry(FilenameUtils.separatorsToUnix(sourceDir.relativize(path).toString())));
                Files.copy(path, zos);
                zos.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException("unable to zip " + sourceDir, e);
        }
        return zipFile;
    }
}
