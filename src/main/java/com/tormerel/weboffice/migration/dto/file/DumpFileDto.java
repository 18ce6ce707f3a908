/*
 * Describes a UMDB dump file offered for download, built either from an upload or from a file on
 * disk. Both constructors hand name, size, load type and date to FileDto, then build fixed-key
 * retrieve and delete URLs from the name under the dump path, and derive the id from the URL-based
 * hash. Both constructors record load type UPLOAD, and the load type does not change the URL keys
 * here.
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
 * DTO for UMDB Dump file display for download.
 * <p>
 * Extends {@link FileDto}.
 *
 */
public class DumpFileDto extends FileDto {

    @Expose
    private final String id;
    @Expose
    private final String url;
    @Expose
    private final String deleteUrl;

    /**
     * Path prefix shared by the retrieve and delete URLs.
     */
    private static final String URL_PATTERN = "dump";

    public static final String GET_PARAM = "getfile";
    public static final String GET_DELETE_PARAM = "delfile";

    /**
     * Constructor using FileItem as source.
     *
     * @param uploadedFile    the uploaded file.
     */
    public DumpFileDto(final FileItem uploadedFile) {
        // The uploaded name is normalized and the date is set to the current time.
        super(FileSystemUtil.normalizeFileName(uploadedFile.getName()), uploadedFile.getSize(),
            FileLoadType.UPLOAD, DateTime.now());
        this.url = createUrlGet();
        this.deleteUrl = createUrlDelete();
        this.id = LogUtil.uniqueStringId(super.hashCode());
    }

    /**
     * Constructor using File as source.
     *
     * @param file         the server file.
     */
    public DumpFileDto(final File file) {
        // Uses the plain File name without normalizing it and records load type UPLOAD.
        super(file.getName(), FileSystemUtil.getSize(file), FileLoadType.UPLOAD,
            FileSystemUtil.getLastModifiedTime(file));
        // URLs come first because the id below hashes getUrl(); reversing the order would hash a
        // null URL.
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
        return "UMDB Dump";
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
        // The key is fixed, so for name db.sql the result is dump?getfile=db.sql.
        params.add(Pair.of(GET_PARAM, this.name));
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
        // For the same name this gives dump?delfile=db.sql.
        params.add(Pair.of(GET_DELETE_PARAM, this.name));
        return url(URL_PATTERN, params);
    }

    @Override
    public String toString() {
        // Wraps FileDto's multi-line output, which already lists every field.
        final ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.appendSuper(super.toString());
        return tsb.toString();
    }
}
