/*
 * Contract for a URL mapping entry, giving the file type it applies to, two location pairs, a
 * message key, an integer order and an optional credential mapping.
 */
package com.tormerel.weboffice.migration.util.constants.mapping;

import com.tormerel.weboffice.migration.util.constants.FileType;

import org.apache.commons.lang3.tuple.Pair;

public interface UrlMappingDescriptionObligate
{
	FileType getFileType();

	/**
	 * Each location is a Pair of two strings, the same shape the other mapping contracts use for
	 * an XPath and attribute name.
	 */
	Pair<String, String> getxPathTo();

	Pair<String, String> getxPathNormalizedTo();
	
	String getMsgKeyTip();
	
	int getOrder();

    /**
     * Sets the credential mapping for URL-mapping fields that require credential-migration.
     */
    UrlMappingDescriptionObligate setAgsCredentialMappingDescription(AgsCredentialMappingDescription credentialMappingDesc);
	
    /**
     * Credential mapping for URL-mapping fields that require credential-migration.
     * @see #setAgsCredentialMappingDescription(AgsCredentialMappingDescription)
     */
	AgsCredentialMappingDescription getAgsCredentialMappingDescription();
}
