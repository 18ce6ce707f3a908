/*
 * Read-only view of the application settings: instance root paths, session timeout in seconds,
 * initial login values and an optional proxy address.
 */
package com.tormerel.weboffice.migration.configuration;

import java.net.InetSocketAddress;
import java.nio.file.Path;

public interface ApplicationConfig {
    
    public Path           getWebOfficeServerRoot();
    public Path           getWebOfficeStandaloneRoot();
    public int            getHttpSessionTimeoutInSec();
    public String         getUsernameInitial();
    public String         getPasswordInitial();
    public InetSocketAddress getProxyConfig();

}
