/*
 * Credential locations in the application config: the one constant puts user name and password on
 * the same PUBLISHER element, differing only by attribute, username versus pwd.
 */
package com.tormerel.weboffice.migration.util.constants.mapping;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Contains migration paths for login data of AGS endpoints in the application config.
 */
public enum AgsCredentialMappingDescriptionAppConfig implements AgsCredentialMappingDescription
{
    
    //creds
    CRED_AGS_PUBLISHER ( //AGS Publisher
        Pair.of("/APPLICATION/WEBGIS/PUBLISHERS/PUBLISHER", "username"),
        Pair.of("/APPLICATION/WEBGIS/PUBLISHERS/PUBLISHER", "pwd"));

    /**
     * Set once in the constructor and returned unchanged by the two getters.
     */
    private Pair<String, String> xPathUsernameTo;
    private Pair<String, String> xPathPwdTo;
    
    /**
     * Takes the user-name location first, then the password location.
     */
    private AgsCredentialMappingDescriptionAppConfig(Pair<String, String> xPathUsernameTo,
                                                     Pair<String, String> xPathPwdTo
    ) {
        this.xPathUsernameTo = xPathUsernameTo; 
        this.xPathPwdTo = xPathPwdTo;
    }
    
    @Override
    public Pair<String, String> getxPathUsernameTo()
    {
        return xPathUsernameTo;
    }

    @Override
    public Pair<String, String> getxPathPasswordTo()
    { 
        return xPathPwdTo;
    }
}
