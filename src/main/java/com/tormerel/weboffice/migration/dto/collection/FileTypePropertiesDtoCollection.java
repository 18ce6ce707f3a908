/*
 * Set-backed collection of per-file-type property DTOs in insertion order, with a lookup that
 * returns the entry for a given FileType.
 */
package com.tormerel.weboffice.migration.dto.collection;

import com.tormerel.weboffice.migration.dto.config.FileTypePropertyDto;
import com.tormerel.weboffice.migration.util.constants.FileType;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class FileTypePropertiesDtoCollection extends AbstractCollectionDto<FileTypePropertyDto> {
    
    private Collection<FileTypePropertyDto> properties;
    
    public FileTypePropertiesDtoCollection() {
        properties = new LinkedHashSet<>();
    }

    @Override
    public Iterator<FileTypePropertyDto> iterator() {
        // Iterates through the unmodifiable view, so remove on this iterator throws
        // UnsupportedOperationException.
        return get().iterator();
    }

    @Override
    public CollectionDto<FileTypePropertyDto> add(FileTypePropertyDto dto) {
        // Null items are skipped, and entries equal by equals are kept once.
        CollectionUtils.addIgnoreNull(properties, dto);
        return this;
    }

    @Override
    public Collection<FileTypePropertyDto> get() {
        return Collections.unmodifiableCollection(properties);
    }

    @Override
    public int size() {
        return properties.size();
    }

    /**
     * Linear scan comparing file types with ==. The first match in insertion order wins, so if two
     * entries share a type the earlier one is returned. A null argument, or no match, gives null.
     */
    public FileTypePropertyDto getProperty(FileType fileType) {
        if ( fileType == null ) {
            return null;
        }
        for ( FileTypePropertyDto dto : properties ) {
            if ( dto.getFileType() == fileType ) {
                return dto;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("properties", properties);
        tsb.appendSuper( super.toString() );
        return tsb.toString();
    }

}
