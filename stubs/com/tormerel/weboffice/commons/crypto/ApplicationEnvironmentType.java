/*
 * Stand-in for the maker's crypto library, which can't be had: only the environment the
 * migration tool names.
 */
package com.tormerel.weboffice.commons.crypto;

public enum ApplicationEnvironmentType {
    WEBOFFICE_USER
}
