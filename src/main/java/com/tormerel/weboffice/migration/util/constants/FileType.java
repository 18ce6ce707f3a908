/*
 * Turns text into a file type by exact match on the constant name; blank text fails with
 * NullArgumentException and any other unmatched text with AssertionError.
 */
package com.tormerel.weboffice.migration.util.constants;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang3.StringUtils;

public enum FileType
{
    UMDB,
    APPLICATION,
    PROJECT;

    public static FileType get(String fileTypeString) {
        //first check, if filetype is not provided
        if (StringUtils.isBlank(fileTypeString)) {
            throw new NullArgumentException("fileTypeString");
        }
        //then try to map the given string to file type
        for (FileType type : FileType.values()) {
            // The match is case-sensitive and untrimmed, so "umdb" or "UMDB " fall through to the
            // AssertionError.
            if (StringUtils.equals(type.name(), fileTypeString)) {
                return type;
            }
        }
        //but file type is unknown
        throw new AssertionError();
    }
}
