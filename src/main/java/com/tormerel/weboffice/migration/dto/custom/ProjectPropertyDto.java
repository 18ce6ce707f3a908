/*
 * Takes a name and an XPath value from a parsing description at construction and keeps them
 * unchanged, with the value passed once through StringUtil.toXPathNotation.
 */
package com.tormerel.weboffice.migration.dto.custom;

import com.tormerel.weboffice.migration.util.StringUtil;
import com.tormerel.weboffice.migration.util.constants.parse.ProjectPropertyParsingDescription;

/**
 * Like {@link ProjectPropertyParsingDescription}, except its value is converted to XPath notation.
 *
 * @see ProjectPropertyParsingDescription
 */
public class ProjectPropertyDto {

	/** The name. */
	private final String name;

	/** The value. */
	private final String value;

	/**
	 * Instantiates a new project property dto.
	 *
	 * @param propertyDescription the property description
	 */
	public ProjectPropertyDto(ProjectPropertyParsingDescription propertyDescription) {
		// A null description throws NullPointerException here, because it is dereferenced without
		// a check.
		this.name = propertyDescription.getName();
		// The conversion runs only once, here, so getValue returns the converted string and never
		// the raw one.
		this.value = StringUtil.toXPathNotation(propertyDescription.getxPathValue());
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 * @see ProjectPropertyParsingDescription#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 * @see ProjectPropertyParsingDescription#getxPathValue()
	 */
	public String getValue() {
		return value;
	}
}
