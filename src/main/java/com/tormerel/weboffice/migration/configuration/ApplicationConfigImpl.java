/*
 * Guice singleton that loads configuration.xml once in its constructor through Commons
 * Configuration. Each ApplicationConfig getter reads one key from it and substitutes a default or
 * null when the key is missing or unusable. Path values pass through toPath. Numbers pass through
 * checks that fall back to fixed defaults.
 */
package com.tormerel.weboffice.migration.configuration;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.InetSocketAddress;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConversionException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ApplicationConfigImpl implements ApplicationConfig {
    
    private static Logger       log             = LoggerFactory.getLogger(ApplicationConfigImpl.class);
    private static final String CONFIG_FILE_NAME  = "configuration.xml";

    XMLConfiguration            configuration;


    @Inject
    public ApplicationConfigImpl() {
        init();
    }

    /**
     * A load failure is logged and thrown, so the getters never run without a configuration.
     */
    void init() {
        try {
            configuration = new XMLConfiguration(CONFIG_FILE_NAME);
        } catch (ConfigurationException cex) {
            log.error("unable to load application configuration file:" + cex);
            throw new IllegalStateException("unable to load application configuration file: " + CONFIG_FILE_NAME, cex);
        }
    }

    @Override
    public Path getWebOfficeServerRoot() {
        return toPath( configuration.getString("paths.weboffice-instance.server-context", null) );
    }

    @Override
    public Path getWebOfficeStandaloneRoot() {
        return toPath( configuration.getString("paths.weboffice-instance.standalone-context", null) );
    }

    @Override
    public int getHttpSessionTimeoutInSec() {
        try {
            // Falls back to 1800 for a missing key, a value of zero or below, or a non-numeric
            // value: "0" and "abc" both yield 1800, while "600" yields 600.
            final int value = configuration.getInt("session.timeout-sec", 1800);
            return (value > 0) ? value : 1800;
        } catch (ConversionException ce) {
            log.warn("invalid configuration value for 'session.timeout-sec'");
            return 1800;
        }
    }

    @Override
    public String getUsernameInitial() {
        // Defaults to "admin" when the key is absent; the password getter below does the same.
        return configuration.getString( "session.user-initial", "admin" );
    }

    @Override
    public String getPasswordInitial() {
        return configuration.getString( "session.password-initial", "admin" );
    }

    @Override
    public InetSocketAddress getProxyConfig() {
        // Returns null unless a non-blank address and a port other than -1 are both set; for
        // example, an address without a port gives null. Any exception, such as a non-numeric port
        // or a port outside 0 to 65535 rejected by InetSocketAddress, is logged and also gives
        // null.
        InetSocketAddress proxy = null;
        try {
            final String address = configuration.getString("proxy.address", null);
            final int    port = configuration.getInt("proxy.port", -1);
            if ( StringUtils.isNotBlank(address) && port != -1 ) {
                proxy = new InetSocketAddress(address, port);
            }
        } catch (Exception ce) {
            log.warn("invalid configuration values for 'proxy'");
        }
        return proxy;
    }
    
    /**
     * Null or empty strings become null; strings the file system rejects as paths are logged and
     * also become null.
     */
    private static Path toPath(String value) {
        if ( StringUtils.isEmpty(value) ) {
            return null;
        }
        try {
            return Paths.get(value);
        } catch (InvalidPathException ipe) {
            log.error("invalid configuration value: " + value);
            return null;
        }
    }
    

}
