package com.tormerel.weboffice.migration.dto;

/**
 * Common interface for all Data objects that should be serialized using Gson.
 */
public interface SerializableJson {
}
