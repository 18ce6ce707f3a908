/*
 * Bundles the file type settings and the server settings into one configuration object that is
 * built once and then only read. Both references are final and are set by the constructor without
 * null checks, so the getters return whatever was passed, including null. Neither field has
 * Expose, so Gson set to require that annotation writes neither of them.
 */
package com.tormerel.weboffice.migration.dto.config;

import com.tormerel.weboffice.migration.dto.SerializableJson;
import com.tormerel.weboffice.migration.dto.collection.ArcGisServerPropertiesDtoCollection;
import com.tormerel.weboffice.migration.dto.collection.FileTypePropertiesDtoCollection;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * The Class MigrationConfigurationDto.
 */
public class MigrationConfigurationDto implements SerializableJson {

	/** The file type properties. */
	private final FileTypePropertiesDtoCollection fileTypeProperties;

	/** The arcgisserver properties. */
	private final ArcGisServerPropertiesDtoCollection agsProperties;

	/**
	 * Instantiates a new migration configuration dto.
	 *
	 * @param fileTypeProperties the file type properties
	 * @param agsProperties the ags properties
	 */
	public MigrationConfigurationDto(FileTypePropertiesDtoCollection fileTypeProperties, ArcGisServerPropertiesDtoCollection agsProperties) {
		// The collections are stored by reference, so any changes the caller makes to them after
		// construction are visible through the getters.
		this.fileTypeProperties = fileTypeProperties;
		this.agsProperties = agsProperties;
	}

	/**
	 * Gets the file type properties.
	 *
	 * @return the file type properties
	 */
	public FileTypePropertiesDtoCollection getFileTypeProperties() {
		return fileTypeProperties;
	}

	/**
	 * Gets the ags properties.
	 *
	 * @return the ags properties
	 */
	public ArcGisServerPropertiesDtoCollection getAgsProperties() {
		return agsProperties;
	}

	/**
	 * To string.
	 *
	 * @return the string
	 */
	@Override
	public String toString() {
		// Relies on each collection's own toString, one per line.
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("fileTypeProperties", fileTypeProperties);
		tsb.append("agsProperties", agsProperties);
		return tsb.toString();
	}
}
