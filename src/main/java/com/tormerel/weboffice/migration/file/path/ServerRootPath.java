package com.tormerel.weboffice.migration.file.path;

import java.nio.file.Path;

/**
 * Return absolute root path of server
 */
public interface ServerRootPath {
    /**
     * @return the server root path
     */
    Path get();
}
