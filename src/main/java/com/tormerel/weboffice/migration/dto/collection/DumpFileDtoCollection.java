/*
 * Holds DumpFileDto items in a LinkedHashSet, so they keep insertion order and an item equal to a
 * stored one is not added again. Instances come only from newInstance, which returns the
 * CollectionDto interface type.
 */
package com.tormerel.weboffice.migration.dto.collection;

import com.google.gson.annotations.Expose;
import com.tormerel.weboffice.migration.dto.file.DumpFileDto;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class DumpFileDtoCollection extends AbstractCollectionDto<DumpFileDto> {

    @Expose
    private Collection<DumpFileDto> files = new LinkedHashSet<>(1);

    private DumpFileDtoCollection() {
    }

    public static CollectionDto<DumpFileDto> newInstance() {
        return new DumpFileDtoCollection();
    }


    @Override
    public Iterator<DumpFileDto> iterator() {
        // Iterates the set itself, so remove on this iterator changes the collection.
        return files.iterator();
    }

    @Override
    public CollectionDto<DumpFileDto> add(DumpFileDto dto) {
        // Null items are skipped; an item equal to a stored one leaves the set unchanged.
        CollectionUtils.addIgnoreNull(files, dto);
        return this;
    }

    @Override
    public Collection<DumpFileDto> get() {
        return Collections.unmodifiableCollection(files);
    }

    @Override
    public int size() {
        return files.size();
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        // Passed as an array so ToStringBuilder renders each file element by element.
        tsb.append("files", files.toArray());
        tsb.appendSuper( super.toString() );
        return tsb.toString();
    }

}
