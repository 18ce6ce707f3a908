/*
 * One service of an ArcGIS Server REST services listing: its name (with folder) and its type, as
 * read from the "services" array. Equality and hashing use both values, so a set keeps each
 * service once.
 */
package com.tormerel.weboffice.migration.dto.mapping;

import com.google.gson.annotations.Expose;
import com.tormerel.weboffice.migration.dto.SerializableJson;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Data transfer object representing an ArcGIS Server REST service.
 */
public class UrlRestServiceDto implements SerializableJson {

    /** The service name, including its folder. */
    @Expose
    private final String name;

    /** The service type, e.g. MapServer. */
    @Expose
    private final String type;

    /**
     * Instantiates a new url rest service dto.
     *
     * @param name the service name
     * @param type the service type
     */
    public UrlRestServiceDto(String name, String type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        UrlRestServiceDto other = (UrlRestServiceDto) obj;
        return new EqualsBuilder().append(name, other.name).append(type, other.type).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(name).append(type).toHashCode();
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("name", name);
        tsb.append("type", type);
        return tsb.toString();
    }
}
