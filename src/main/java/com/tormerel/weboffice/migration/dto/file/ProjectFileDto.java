/*
 * Describes a WebOffice project binary, either uploaded or found on the server, for display in the
 * front end. Each constructor hands name, size, load type and date to FileDto, builds retrieve and
 * delete URLs under the projects path from the inherited name and loadType, and then derives the
 * id from the URL-based hash. A SERVER load type selects the server parameter keys, and anything
 * else selects the upload keys.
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
 * DTO for WebOffice project binary display.
 * <p>
 * Extends {@link FileDto}.
 *
 */
public final class ProjectFileDto extends FileDto {

    /**
     * Built from FileDto.hashCode of this object, which depends only on the retrieve URL.
     */
    @Expose
    private final String id;
    @Expose
    private final String url;
    @Expose
    private final String deleteUrl;

    private static final String URL_PATTERN = "projects";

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
    public ProjectFileDto(final FileItem uploadedFile) {
        // Uploaded items always get load type UPLOAD, the current time as date, and a normalized
        // name.
        super(FileSystemUtil.normalizeFileName(uploadedFile.getName()), uploadedFile.getSize(),
            FileLoadType.UPLOAD, DateTime.now());
        // URLs must be assigned before the id, since the id hashes getUrl(); otherwise every id
        // would come from a null URL.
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
    public ProjectFileDto(final File file, final FileLoadType loadType) {
        // Name, size and modification time come from the file on disk, and the caller's load type
        // picks the URL keys.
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
        return "WebOffice Project";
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
        // For name p.bin loaded from SERVER this gives projects?getfileserver=p.bin; for UPLOAD it
        // gives projects?getfileupload=p.bin.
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
        // Mirrors the retrieve URL with delete keys, e.g. projects?delfileupload=p.bin for an
        // upload.
        params.add(
            Pair.of(
                loadType == FileLoadType.SERVER ? GET_DELETE_PARAM_SERVER : GET_DELETE_PARAM_UPLOAD,
                this.name)
        );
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
