/*
 * Copies a migrated tool description into an immutable object. The migrated name, original name
 * and migrated description are taken as they are, while the access flag id is first passed through
 * StringUtil.toXPathNotation. The constructor is the only place these values are set, and it
 * rejects a null description. Identity rests solely on the original name, so equals and hashCode
 * treat two tools with the same original name as one tool even if their migrated names or
 * descriptions differ. A hash-based set therefore keeps a single entry per original tool.
 */
package com.tormerel.weboffice.migration.dto.custom;

import com.tormerel.weboffice.migration.util.StringUtil;
import com.tormerel.weboffice.migration.util.constants.parse.ProjectToolParsingMigratedDescription;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * DTO for {@link ProjectToolParsingMigratedDescription}, except its {@link #xPathUmAccFlagId} is converted to XPath
 * notation and all the fields are final.
 *
 * @see ProjectToolParsingMigratedDescription
 */
public class ProjectToolMigratedDto {

    /** The name. */
    private final String name;

    /** The name orig. */
    private final String nameOrig;

    /** The description. */
    private final String description;

    /** The x path um acc flag id. */
    private final String xPathUmAccFlagId;

    /**
     * Instantiates a new project tool migrated dto.
     *
     * @param toolDescription the tool description
     */
    public ProjectToolMigratedDto(ProjectToolParsingMigratedDescription toolDescription) {
        // Fails early with NullArgumentException instead of a NullPointerException on the first
        // getter call below.
        if (toolDescription == null) {
            throw new NullArgumentException("toolDescription");
        }
        this.name = toolDescription.getMigratedName();
        this.nameOrig = toolDescription.getOriginalName();
        this.description = toolDescription.getMigratedDesc();
        // Only this field is converted; the three values above are copied unchanged.
        this.xPathUmAccFlagId = StringUtil.toXPathNotation(toolDescription.getxPathMigratedUmAccFlagId());
    }

    /**
     * Gets the name.
     *
     * @return the name
     * @see ProjectToolParsingMigratedDescription#getMigratedName()
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the original name.
     *
     * @return the original name
     * @see ProjectToolParsingMigratedDescription#getOriginalName()
     */
    public String getOriginalName() {
        return nameOrig;
    }

    /**
     * Gets the description.
     *
     * @return the description
     * @see ProjectToolParsingMigratedDescription#getMigratedDesc()
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the x path um acc flag id.
     *
     * @return the x path um acc flag id
     * @see ProjectToolParsingMigratedDescription#getxPathMigratedUmAccFlagId()
     */
    public String getxPathUmAccFlagId() {
        return xPathUmAccFlagId;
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
        ProjectToolMigratedDto other = (ProjectToolMigratedDto) obj;
        // Compares original names only, and two tools that both have a null original name count as
        // equal, since EqualsBuilder treats two nulls as equal.
        return new EqualsBuilder().append(nameOrig, other.nameOrig).isEquals();
    }

    /**
     * Hash code.
     *
     * @return the int
     */
    @Override
    public int hashCode() {
        // Hashes the same single field as equals, so equal tools share a hash code.
        return new HashCodeBuilder(17, 37).append(nameOrig).toHashCode();
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        // Lists all four fields one per line, including those that equals ignores.
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("name", name);
        tsb.append("nameOrig", nameOrig);
        tsb.append("description", description);
        tsb.append("xPathUmAccFlagId", xPathUmAccFlagId);
        return tsb.toString();
    }
}
