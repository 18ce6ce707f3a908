/*
 * Records an action a user can take on a url mapping, at present only DELETE. It is built either
 * from a bare type or from a removal description, which fixes the type to DELETE and fills the
 * attribute name id and converted XPath references. The active flag starts false and is switched
 * through setActive; UrlMappingDto reads it to decide removal. Equality and hashing use only the
 * type, so a set holds one action per type.
 */
package com.tormerel.weboffice.migration.dto.mapping;

import com.google.gson.annotations.Expose;
import com.tormerel.weboffice.migration.dto.SerializableJson;
import com.tormerel.weboffice.migration.util.StringUtil;
import com.tormerel.weboffice.migration.util.constants.mapping.MappingRemovalDescription;

import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Stores any actions to be performed on a mapping based on user input.
 */
public final class UserActionDto implements SerializableJson
{

    // ------------------------------------------ Constructor
    // ---------------------------------

    /**
     * Creates a delete action configured by a mapping removal description,
     * holding the ID of an attribute and the XPath references it is compared
     * against.
     *
     * @param description Definition of the mapping removal.
     */
    public UserActionDto(MappingRemovalDescription description)
    {
        // The xPathRefColl initializer runs before this body even though the field is declared
        // below, so the set exists when the loop fills it.
        this.type = UserActionType.DELETE;
        this.attributeNameId = description.getAttributeNameId();
        // Each pair is turned into one XPath string with a placeholder; identical results collapse
        // into one entry because the target is a HashSet.
        for (Pair<String, String> xPathRef : description.getxPathRefColl())
        {
            xPathRefColl.add(StringUtil.toXPathNotationWithPlaceholder(xPathRef));
        }
    }

    // -----------------------------------------------------------------------
    // ----------------------------------------- Member Variables
    // ---------------------
    @Expose
    private UserActionType type;

    /**
     * Defaults to false in both constructors.
     */
    @Expose
    private boolean active;
    
    @Expose
    private String attributeNameId;
    
    /**
     * Neither constructor sets this; it stays null until setAttributeValueId.
     */
    @Expose
    private String attributeValueId;
    
    @Expose
    private Collection<String> xPathRefColl = new HashSet<String>();
    
    // -----------------------------------------------------------------------
    // -------------------------------------------- Constructors
    // ---------------------------------------------------------------------

    public UserActionDto(UserActionType userActionType)
    {
        // Leaves the attribute ids null and the reference set empty.
        this.type = userActionType;
    }

    // ---------------------------------------------- Getters / Setters
    // ------------------------------------------------------------------

    public UserActionType getUserActionType()
    {
        return type;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public String getAttributeNameId()
    {
        return attributeNameId;
    }

    public void setAttributeNameId(String attributeNameId)
    {
        this.attributeNameId = attributeNameId;
    }

    public String getAttributeValueId()
    {
        return attributeValueId;
    }

    public void setAttributeValueId(String value)
    {
        this.attributeValueId = value;
    }

    public void addxPathRef(String xPath)
    {
        // Null paths are skipped.
        CollectionUtils.addIgnoreNull(this.xPathRefColl, xPath);
    }

    public Collection<String> getxPathReferences()
    {
        // Returns the held set itself, so additions by the caller land in this action.
        return this.xPathRefColl;
    }

    // -------------------------------------------- Overridden Methods
    // -----------------------------------------------------------------

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj == this)
        {
            return true;
        }
        if (obj.getClass() != getClass())
        {
            return false;
        }

        UserActionDto other = (UserActionDto) obj;

        // Only the type counts: two DELETE actions with different attributes or paths are equal.
        return new EqualsBuilder().append(type, other.type).isEquals();
    }

    @Override
    public int hashCode()
    {
        // Hashes the type alone, matching equals.
        return new HashCodeBuilder(17, 37).append(type).toHashCode();
    }

    @Override
    public String toString()
    {
        final ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("type", type);
        tsb.append("active", active);
        tsb.append("attributeNameId", attributeNameId);
        tsb.append("attributeValueId", attributeValueId);
        tsb.append("xPathRefColl", xPathRefColl);
        return tsb.toString();
    }

}
