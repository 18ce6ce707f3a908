/*
 * Levels of the migration protocol entries; MigrationProtocol prints them as the entry prefix and
 * as the CSS class of the html log.
 */
package com.tormerel.weboffice.migration.protocol;

/**
 * Log level of a migration protocol entry.
 */
public enum LogLevel {
    DEBUG, WARN, ERROR
}
