/*
 * Describes a migration output file offered for download. Unlike the other file DTOs, the caller
 * supplies the id. The retrieve and delete URLs carry three parameters, file type, name and load
 * type, under the migration path. FileDto checks name and load type in the super call before the
 * URL builders read them.
 */
package com.tormerel.weboffice.migration.dto.file;

import com.google.gson.annotations.Expose;
import com.tormerel.commons.util.FileSystemUtil;
import com.tormerel.weboffice.migration.util.constants.FileLoadType;
import com.tormerel.weboffice.migration.util.constants.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang3.tuple.Pair;

/**
 * DTO for WebOffice output file display for download.
 * <p>
 * Extends {@link FileDto}.
 *
 */
public class ResultFileDto extends FileDto {

    /**
     * Given by the caller rather than derived from the hash, so it does not follow the URL.
     */
    @Expose
    private final String id;
    @Expose
    private final String url;
    @Expose
    private final String deleteUrl;

    private static final String URL_PATTERN = "migration";

    public static final String GET_PARAM_ARCHIVE = "archive";
    /**
     * Keys appear in query order: filetype, then getfile or delfile, then loadtype.
     */
    public static final String GET_PARAM_FILE_TYPE = "filetype";
    public static final String GET_PARAM_FILE = "getfile";
    public static final String GET_PARAM_LOAD_TYPE = "loadtype";
    public static final String GET_DELETE_PARAM = "delfile";

    /**
     * Create a {@link ResultFileDto}.
     *
     * @param id            unique id of this file.
     * @param file         the server file.
     * @param fileType      the file type.
     * @param loadType   how this file is loaded to the server in {@link FileLoadType}.
     */
    public ResultFileDto(final String id, final File file, final FileType fileType,
            final FileLoadType loadType) {
        // Name, size and modification time come from the file on disk, and the caller's load type
        // is kept as given.
        super(FileSystemUtil.getName(file), FileSystemUtil.getSize(file), loadType,
            FileSystemUtil.getLastModifiedTime(file));

        // fileType must not be null, since its toString() is called while building both URLs; a
        // null loadType is already rejected by FileDto.
        this.url = createUrlGet(fileType, loadType);
        this.deleteUrl = createUrlDelete(fileType, loadType);
        this.id = id;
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
        return "Migration Result";
    }

    /**
     * Create the retrieve URL of this file on WebOffice.
     * <p>
     * Getting a file from the server requires at least one parameter: <b>name, filetype</b>
     *
     * @param fileType    the file type to retrieve.
     * @param loadType    the file load type.
     * @return  url to retrieve file.
     */
    private String createUrlGet(final FileType fileType, final FileLoadType loadType) {
        final List<Pair<String, String>> params = new ArrayList<>(3);
        // For name out.zip this gives migration?filetype=T&getfile=out.zip&loadtype=L, where T and
        // L are the toString() text of the file type and load type.
        params.add(Pair.of(GET_PARAM_FILE_TYPE, fileType.toString()));
        params.add(Pair.of(GET_PARAM_FILE, this.name));
        params.add(Pair.of(GET_PARAM_LOAD_TYPE, loadType.toString()));
        return url(URL_PATTERN, params);
    }

    /**
     * Create the delete URL of this file on WebOffice.
     * <p>
     * Deleting a file from the server requires at least one parameter: <b>name, filetype</b>
     *
     * @param fileType    the file type to delete.
     * @param loadType    the file load type.
     * @return url to delete file.
     */
    private String createUrlDelete(final FileType fileType, final FileLoadType loadType) {
        final List<Pair<String, String>> params = new ArrayList<>(3);
        // Same order and values as the retrieve URL, except getfile becomes delfile.
        params.add(Pair.of(GET_PARAM_FILE_TYPE, fileType.toString()));
        params.add(Pair.of(GET_DELETE_PARAM, this.name));
        params.add(Pair.of(GET_PARAM_LOAD_TYPE, loadType.toString()));
        return url(URL_PATTERN, params);
    }

    @Override
    public String toString() {
        final ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        // Wraps FileDto's multi-line output, which already lists every field, including the
        // caller's id.
        tsb.appendSuper(super.toString());
        return tsb.toString();
    }
}
