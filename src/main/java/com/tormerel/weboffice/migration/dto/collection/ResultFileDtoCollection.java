/*
 * Collection of result file DTOs labelled with the FileType given at construction. The type cannot
 * change afterwards and is marked for JSON output together with the files.
 */
package com.tormerel.weboffice.migration.dto.collection;

import com.google.gson.annotations.Expose;
import com.tormerel.weboffice.migration.dto.file.ResultFileDto;
import com.tormerel.weboffice.migration.util.constants.FileType;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ResultFileDtoCollection extends AbstractCollectionDto<ResultFileDto> {

    @Expose
    private FileType                    fileType;
    @Expose
    private Collection<ResultFileDto>   files;

    /**
     * A null fileType is accepted and kept as is.
     */
    public ResultFileDtoCollection(FileType fileType) {
        this.files = new LinkedHashSet<>();
        this.fileType = fileType;
    }

    public FileType getFileType() {
        return fileType;
    }

    @Override
    public Iterator<ResultFileDto> iterator() {
        // Iterates through the unmodifiable view, so remove on this iterator throws
        // UnsupportedOperationException.
        return get().iterator();
    }

    @Override
    public CollectionDto<ResultFileDto> add(ResultFileDto dto) {
        // Null items are skipped; an item equal to a stored one leaves the set unchanged.
        CollectionUtils.addIgnoreNull(files, dto);
        return this;
    }

    @Override
    public Collection<ResultFileDto> get() {
        return Collections.unmodifiableCollection(files);
    }

    @Override
    public int size() {
        return files.size();
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("fileType", fileType);
        // Unlike the other file collections, the files are appended as the set itself rather than
        // as an array.
        tsb.append("files", files);
        tsb.appendSuper( super.toString() );
        return tsb.toString();
    }

}
