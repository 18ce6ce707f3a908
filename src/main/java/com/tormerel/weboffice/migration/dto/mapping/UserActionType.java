/*
 * Names the action kinds a user can apply to a mapping, with a lookup from text.
 */
package com.tormerel.weboffice.migration.dto.mapping;

import org.apache.commons.lang3.StringUtils;

/**
 * List of actions that can be performed by the user with part of the
 * configuration.
 */
public enum UserActionType
{

    // The url mapping should be removed
    DELETE;

    /**
     * Exact, case-sensitive name match; null or unknown text gives null instead of an exception.
     */
    public static UserActionType get(String stringValue)
    {
        for (UserActionType type : values())
        {
            if (StringUtils.equals(type.name(), stringValue))
            {
                return type;
            }
        }
        return null;
    }
    
}
