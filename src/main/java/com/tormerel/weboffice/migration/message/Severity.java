/*
 * Severity levels carried by each I18nMessage constant, with ordinals following the order INFO,
 * WARN, ERROR.
 */
package com.tormerel.weboffice.migration.message;

/**
 * Message severity levels.
 */
public enum Severity {

  INFO, WARN, ERROR;
}
