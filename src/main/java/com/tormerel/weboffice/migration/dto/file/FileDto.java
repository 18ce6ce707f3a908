/*
 * Base for the file entries shown in the front end. It holds name, size, load type, a formatted
 * date, and a mutable version and status that callers set after checking the file. Subclasses
 * supply id, retrieve URL, delete URL and type text, building their URLs with the static url
 * helper from the package-visible name and loadType. This constructor sets both fields before any
 * subclass code runs. Equality and hash code depend only on class and retrieve URL, so subclasses
 * must assign their URL before calling hashCode.
 */
package com.tormerel.weboffice.migration.dto.file;

import com.google.gson.annotations.Expose;
import com.tormerel.commons.util.DateTimeUtil;
import com.tormerel.weboffice.migration.dto.SerializableJson;
import com.tormerel.weboffice.migration.util.constants.FileLoadType;
import com.tormerel.weboffice.migration.util.constants.FileStatus;
import com.tormerel.weboffice.migration.util.constants.FileVersion;

import java.util.List;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTime;

/**
 * DTO for file display in application front-end, to provide basic information and descriptions.
 *
 */
public abstract class FileDto implements Comparable<FileDto>, SerializableJson {

    /**
     * Package-visible so subclasses can read it while building their URLs.
     */
    @Expose
    final String name;
    @Expose
    final FileLoadType loadType;
    @Expose
    private final long size;
    @Expose
    private final String date;
    /**
     * Starts as UNKNOWN and the status as UNCHECKED; only setVersion and setStatus change these.
     */
    @Expose
    private FileVersion version = FileVersion.UNKNOWN;
    @Expose
    private FileStatus status = FileStatus.UNCHECKED;
    /**
     * Constant HTTP method the front end uses for the delete request, exposed so it is serialized
     * with each entry.
     */
    @Expose
    private final String deleteType = "GET";

    /**
     * Constructor that will be called by sub-classes constructors.
     *
     * @param name        the file name.
     * @param size        the number of bytes in the file.
     * @param loadType    file load type on {@link FileDto}.
     * @param date        the date of last modification of file.
     */
    public FileDto(final String name, final long size, final FileLoadType loadType,
                   final DateTime date) {
        // A blank name or missing load type is rejected with NullPointerException before any field
        // is set, so subclass URL builders can rely on both.
        if (StringUtils.isBlank(name) || loadType == null) {
            throw new NullPointerException();
        }
        this.name = name;
        this.size = size;
        this.loadType = loadType;
        // A null date falls back to the current time; only the formatted string is stored, not the
        // DateTime.
        this.date = DateTimeUtil.getFormattedDate(date == null ? DateTime.now() : date);
    }

    /**
     * Get unique id of this file for easy unique referencing.
     *
     * @return  the id to reference this file.
     */
    public abstract String getId();

    /**
     * Get URL to retrieve this file from WebOffice.
     *
     * @return  the url to retrieve file.
     */
    abstract String getUrl();

    /**
     * Get URL to delete this file from WebOffice.
     *
     * @return  the url to delete file.
     */
    abstract String getDeleteUrl();

    /**
     * Get the type info classification of this file.
     *
     * @return  info about this file type.
     */
    public abstract String getTypeInfo();

    @Override
    public int compareTo(FileDto o) {
        return this.getUrl().compareTo(o.getUrl());
    }

    /**
     * Get the name of this file.
     *
     * @return  the name of file.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the number of bytes of this file.
     *
     * @return  the number of bytes in file.
     */
    public long getSize() {
        return size;
    }

    /**
     * Get the load type of this file.
     *
     * @return  the {@link FileLoadType} of file.
     */
    public FileLoadType getLoadType() {
        return loadType;
    }

    /**
     * Get the formatted date of the last modification of this file.
     *
     * @return  last modification of file.
     */
    public String getDate() {
        return date;
    }

    /**
     * Set the version of this file.
     *
     * @param version  the version of file.
     */
    public void setVersion(FileVersion version) {
        this.version = version;
    }

    /**
     * Get the version of this file.
     *
     * @return  the version of file.
     */
    public FileVersion getVersion() {
        return version;
    }

    /**
     * Set the status of this file.
     *
     * @param status  the status of file.
     */
    public void setStatus(FileStatus status) {
        this.status = status;
    }

    /**
     * Get the status of this file.
     *
     * @return  the status of file.
     */
    public FileStatus getStatus() {
        return status;
    }

    /**
     * Is this file valid?
     *
     * @return  the boolean representation of validity of this file.
     */
    public boolean isValid() {
        // Only status OK counts as valid, so a freshly built entry with UNCHECKED status is not
        // valid.
        return this.status == FileStatus.OK;
    }

    /**
     * JS send-type delete request configuration.
     *
     * @return  delete component method type.
     */
    public String getDeleteType() {
        return deleteType;
    }

    @Override
    public boolean equals (Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Requires the exact same runtime class, so a DumpFileDto never equals a ResultFileDto
        // even with equal URLs.
        if (obj.getClass() != getClass()) {
            return false;
        }
        FileDto other = (FileDto) obj;
        // Entries of the same class are equal when their retrieve URLs match; name, size and date
        // are not compared.
        return new EqualsBuilder().append(this.getUrl(), other.getUrl()).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes only the retrieve URL, matching equals; called before a subclass sets its URL, it
        // hashes null.
        return new HashCodeBuilder(17, 37).append(this.getUrl()).toHashCode();
    }

    /**
     * Get complete url with url params from {@code urlPattern} and {@code params}.
     *
     * @param urlPattern    the url to URL_PATTERN of specific FileDto.
     * @param params        the list of URL GET parameters.
     * @return  the full URL.
     */
    static final String url(final String urlPattern, final List<Pair<String, String>> params) {
        // A null or blank pattern is returned as given and the params are ignored.
        if (StringUtils.isBlank(urlPattern)) return urlPattern;
        final StringBuilder urlBuilder = new StringBuilder().append(urlPattern);
        for (int i = 0; i < params.size(); i++) {
            Pair<String, String> param = params.get(i);
            // The first pair starts the query with ? and the rest join with &, e.g. pattern
            // migration with (filetype,A) and (getfile,b) yields migration?filetype=A&getfile=b;
            // keys and values are appended as they are.
            urlBuilder.append(i == 0 ? "?" : "&").append(param.getKey()).append("=")
                .append(param.getValue());
        }
        return urlBuilder.toString();
    }

    @Override
    public String toString() {
        final ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        // Calls the abstract getters, so the output shows the subclass's id and URLs.
        tsb.append("id", this.getId());
        tsb.append("name", this.name);
        tsb.append("size", this.size);
        tsb.append("version", this.version);
        tsb.append("status", this.status);
        tsb.append("loadType", this.loadType);
        tsb.append("lastModifyDate", this.date);
        tsb.append("url", this.getUrl());
        tsb.append("deleteUrl", this.getDeleteUrl());
        tsb.append("deleteType", this.deleteType);

        return tsb.toString();
    }

}
