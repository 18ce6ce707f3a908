/*
 * Supplies the server root as the filesystem path of the web application's context root, looked up
 * again on each call.
 */
package com.tormerel.weboffice.migration.file.path;

import com.google.inject.Singleton;
import com.tormerel.weboffice.migration.ApplicationManager;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang.builder.ToStringBuilder;

@Singleton
public class ServerRootPathImpl implements ServerRootPath {

    /**
     * Return the absolute path of the server
     */
    @Override
    public Path get() {
        return Paths.get(ApplicationManager.getWebContext().getRealPath("/"));
    }

    @Override
    public String toString() {
        // Calls get(), so the text shows the root as it is at that moment.
        return new ToStringBuilder(this).append(get()).toString();
    }
}
