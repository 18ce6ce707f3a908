/*
 * Holds AppConfigFileDto items in a LinkedHashSet, so items keep insertion order and an item equal
 * to one already held is not added again. Instances come only from newInstance, which returns the
 * CollectionDto interface type.
 */
package com.tormerel.weboffice.migration.dto.collection;

import com.google.gson.annotations.Expose;
import com.tormerel.weboffice.migration.dto.file.AppConfigFileDto;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class AppConfigFileDtoCollection extends AbstractCollectionDto<AppConfigFileDto> {

    @Expose
    private Collection<AppConfigFileDto> files = new LinkedHashSet<>(1);

    private AppConfigFileDtoCollection() {
    }

    public static CollectionDto<AppConfigFileDto> newInstance() {
        return new AppConfigFileDtoCollection();
    }


    @Override
    public Iterator<AppConfigFileDto> iterator() {
        // Iterates the set itself, so remove on this iterator changes the collection.
        return files.iterator();
    }

    @Override
    public CollectionDto<AppConfigFileDto> add(AppConfigFileDto dto) {
        // Null items are skipped; an item equal to a stored one leaves the set unchanged.
        CollectionUtils.addIgnoreNull(files, dto);
        return this;
    }

    @Override
    public Collection<AppConfigFileDto> get() {
        return Collections.unmodifiableCollection(files);
    }

    @Override
    public int size() {
        return files.size();
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        // The files are handed over as an array, which ToStringBuilder renders element by element.
        tsb.append("files", files.toArray());
        tsb.appendSuper( super.toString() );
        return tsb.toString();
    }

}
