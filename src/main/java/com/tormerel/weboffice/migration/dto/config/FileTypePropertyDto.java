/*
 * Pairs a file type with a cleanup flag that callers set through setPerformCleanup and read
 * through performCleanup. Only the flag carries Expose, so Gson set to require that annotation
 * writes cleanup but not the file type. Equality and hashing use both the file type and the flag.
 * Flipping the flag therefore changes the hash code, and an instance changed while it sits in a
 * HashSet may no longer be found by contains.
 */
package com.tormerel.weboffice.migration.dto.config;

import com.google.gson.annotations.Expose;
import com.tormerel.weboffice.migration.dto.SerializableJson;
import com.tormerel.weboffice.migration.util.constants.FileType;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The Class FileTypePropertyDto.
 */
public class FileTypePropertyDto implements SerializableJson {

    /** The file type. */
    private final FileType fileType;

    /** The cleanup. */
    @Expose
    private boolean cleanup;

    /**
     * Instantiates a new file type property dto.
     *
     * @param fileType the file type
     */
    public FileTypePropertyDto(FileType fileType) {
        // The file type is fixed at construction and is not checked, so it may be null.
        this.fileType = fileType;
    }

    /**
     * Gets the file type.
     *
     * @return the file type
     */
    public FileType getFileType() {
        return fileType;
    }

    /**
     * Sets the perform cleanup.
     *
     * @param performCleanup the new perform cleanup
     */
    public void setPerformCleanup(boolean performCleanup) {
        this.cleanup = performCleanup;
    }

    /**
     * Perform cleanup.
     *
     * @return true, if successful
     */
    public boolean performCleanup() {
        // Returns false unless setPerformCleanup(true) was called, since the field starts at the
        // boolean default.
        return cleanup;
    }

    /**
     * Equals.
     *
     * @param obj the obj
     * @return true, if successful
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        FileTypePropertyDto other = (FileTypePropertyDto) obj;
        // Both fields take part, so two entries of the same type with different flags are not
        // equal.
        return new EqualsBuilder().append(fileType, other.fileType).append(cleanup, other.cleanup).isEquals();
    }

    /**
     * Hash code.
     *
     * @return the int
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, with seeds 17 and 37, so equal objects get equal hash
        // codes.
        return new HashCodeBuilder(17, 37).append(fileType).append(cleanup).toHashCode();
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("fileType", fileType);
        tsb.append("cleanup", cleanup);
        return tsb.toString();
    }
}
