/*
 * Describes a WebOffice application configuration file, either uploaded or found on the server,
 * for display in the front end. Each constructor hands name, size, load type and date to FileDto,
 * then builds the retrieve and delete URLs from the inherited name and loadType. Only then does it
 * derive the id from FileDto.hashCode, which hashes the retrieve URL. Whether the file came from
 * the server or from an upload picks the URL parameter key.
 */
package com.tormerel.weboffice.migration.dto.file;

import com.google.gson.annotations.Expose;
import com.tormerel.commons.util.FileSystemUtil;
import com.tormerel.weboffice.migration.util.LogUtil;
import com.tormerel.weboffice.migration.util.constants.FileLoadType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;

/**
 * DTO for WebOffice application config file display.
 * <p>
 * Extends {@link FileDto}.
 *
 */
public final class AppConfigFileDto extends FileDto {

    /**
     * Built from FileDto.hashCode of this object, which depends only on the retrieve URL.
     */
    @Expose
    private final String id;
    @Expose
    private final String url;
    @Expose
    private final String deleteUrl;

    private static final String URL_PATTERN = "appconfig";

    /**
     * Keys used when the load type is SERVER; any other load type uses the upload keys below.
     */
    public static final String GET_PARAM_SERVER = "getfileserver";
    public static final String GET_DELETE_PARAM_SERVER = "delfileserver";
    public static final String GET_PARAM_UPLOAD = "getfileupload";
    public static final String GET_DELETE_PARAM_UPLOAD = "delfileupload";

    /**
     * Constructor using FileItem as source.
     *
     * @param uploadedFile    the uploaded file.
     */
    public AppConfigFileDto(final FileItem uploadedFile) {
        // Uploaded items always get load type UPLOAD and the current time as their date. The name
        // is normalized before FileDto rejects it if blank.
        super(FileSystemUtil.normalizeFileName(uploadedFile.getName()), uploadedFile.getSize(),
            FileLoadType.UPLOAD, DateTime.now());
        // The URLs must be set before the id, because the id comes from hashCode, which reads
        // getUrl(); with the id assigned first, every id would be built from a null URL.
        this.url = createUrlGet();
        this.deleteUrl = createUrlDelete();
        this.id = LogUtil.uniqueStringId(super.hashCode());
    }

    /**
     * Constructor using File as source.
     *
     * @param file         the server file.
     * @param loadType      the file load type.
     */
    public AppConfigFileDto(final File file, final FileLoadType loadType) {
        // Name, size and modification time are read from the file on disk, and the caller's load
        // type decides which URL keys are used.
        super(FileSystemUtil.getName(file), FileSystemUtil.getSize(file), loadType,
            FileSystemUtil.getLastModifiedTime(file));
        this.url = createUrlGet();
        this.deleteUrl = createUrlDelete();
        this.id = LogUtil.uniqueStringId(super.hashCode());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getDeleteUrl() {
        return deleteUrl;
    }

    @Override
    public String getTypeInfo() {
        return "WebOffice Application Configuration";
    }

    /**
     * Create the retrieve URL of this file on WebOffice.
     * <p>
     * Getting a file from the server requires one parameter: <b>name</b>
     *
     * @return  url to retrieve file.
     */
    private String createUrlGet() {
        final List<Pair<String, String>> params = new ArrayList<>(1);
        // For name app.xml loaded from SERVER this yields appconfig?getfileserver=app.xml; for
        // UPLOAD it yields appconfig?getfileupload=app.xml.
        params.add(
            Pair.of(
                loadType == FileLoadType.SERVER ? GET_PARAM_SERVER : GET_PARAM_UPLOAD, this.name)
        );
        return url(URL_PATTERN, params);
    }

    /**
     * Create the delete URL of this file on WebOffice.
     * <p>
     * Deleting a file from the server requires one parameter: <b>name</b>
     *
     * @return url to delete file.
     */
    private String createUrlDelete() {
        final List<Pair<String, String>> params = new ArrayList<>(1);
        // Same shape as the retrieve URL but with the delete keys, e.g.
        // appconfig?delfileserver=app.xml.
        params.add(
            Pair.of(
                loadType == FileLoadType.SERVER ? GET_DELETE_PARAM_SERVER : GET_DELETE_PARAM_UPLOAD,
                this.name)
        );
        return url(URL_PATTERN, params);
    }

    @Override
    public String toString() {
        // Wraps FileDto's multi-line output, which already lists every field including id and both
        // URLs.
        final ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.appendSuper(super.toString());
        return tsb.toString();
    }
}
