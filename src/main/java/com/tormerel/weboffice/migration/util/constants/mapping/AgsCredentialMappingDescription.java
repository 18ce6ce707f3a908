/*
 * Contract for constants that locate stored credentials; each Pair gives an XPath (left) and an
 * attribute name (right).
 */
package com.tormerel.weboffice.migration.util.constants.mapping;

import org.apache.commons.lang3.tuple.Pair;

public interface AgsCredentialMappingDescription
{
    /**
     * XPath and attribute name of the user-name field.
     */
    Pair<String, String> getxPathUsernameTo();

    /**
     * XPath and attribute name of the password field.
     */
    Pair<String, String> getxPathPasswordTo();
}
