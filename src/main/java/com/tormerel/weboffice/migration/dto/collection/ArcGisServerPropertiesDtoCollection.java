/*
 * Set-backed collection of ArcGIS Server property DTOs, kept in insertion order with duplicates by
 * equals dropped. Besides the CollectionDto methods it offers two read-only views: the entries
 * that report credentials and the distinct set of their URLs.
 */
package com.tormerel.weboffice.migration.dto.collection;

import com.tormerel.weboffice.migration.dto.config.ArcGisServerPropertyDto;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ArcGisServerPropertiesDtoCollection extends AbstractCollectionDto<ArcGisServerPropertyDto> {
    
    private Collection<ArcGisServerPropertyDto> properties;
    
    public ArcGisServerPropertiesDtoCollection() {
        properties = new LinkedHashSet<>();
    }

    @Override
    public Iterator<ArcGisServerPropertyDto> iterator() {
        // Iterates through the unmodifiable view, so remove on this iterator throws
        // UnsupportedOperationException.
        return get().iterator();
    }

    @Override
    public CollectionDto<ArcGisServerPropertyDto> add(ArcGisServerPropertyDto dto) {
        CollectionUtils.addIgnoreNull(properties, dto);
        return this;
    }

    @Override
    public Collection<ArcGisServerPropertyDto> get() {
        return Collections.unmodifiableCollection(properties);
    }

    @Override
    public int size() {
        return properties.size();
    }

    public Collection<ArcGisServerPropertyDto> getWithCredentials() {
        // A new set is built on every call, so the result does not follow later additions.
        Collection<ArcGisServerPropertyDto> propsWithCred = new LinkedHashSet<>();
        for (ArcGisServerPropertyDto prop : properties) {
            if ( prop.hasCredentials() ) {
                propsWithCred.add(prop);
            }
        }
        return Collections.unmodifiableCollection(propsWithCred);
    }

    public Collection<String> getUrls() {
        // Example: three entries with URLs a, b and a yield two URLs, a then b, in first-seen
        // order.
        Collection<String> urls = new LinkedHashSet<>();
        for (ArcGisServerPropertyDto prop : properties) {
            urls.add( prop.getUrl() );
        }
        return Collections.unmodifiableCollection(urls);
    }
    
    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("properties", properties);
        tsb.appendSuper( super.toString() );
        return tsb.toString();
    }

}
