/*
 * A tool found in a project file by a ProjectToolParsingDescription: the tool name is copied from
 * the description, the id is set afterwards from the matching element's id attribute.
 */
package com.tormerel.weboffice.migration.dto.custom;

import com.tormerel.weboffice.migration.util.constants.parse.ProjectToolParsingDescription;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * DTO for a tool of a project file described by a {@link ProjectToolParsingDescription}.
 *
 * @see ProjectToolParsingDescription
 */
public class ProjectToolDto {

    /** The name. */
    private final String name;

    /** The id of the tool element. */
    private String id;

    /**
     * Instantiates a new project tool dto.
     *
     * @param toolDescription the tool description
     */
    public ProjectToolDto(ProjectToolParsingDescription toolDescription) {
        if (toolDescription == null) {
            throw new NullArgumentException("toolDescription");
        }
        this.name = toolDescription.getName();
    }

    /**
     * Gets the name.
     *
     * @return the name
     * @see ProjectToolParsingDescription#getName()
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the id.
     *
     * @param id the id
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("name", name);
        tsb.append("id", id);
        return tsb.toString();
    }
}
