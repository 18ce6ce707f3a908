/*
 * Contract for removing elements by ID: the ID attribute of the element to drop, plus the
 * XPath-attribute pairs of elements whose references point at those IDs.
 */
package com.tormerel.weboffice.migration.util.constants.mapping;

import java.util.Collection;

import org.apache.commons.lang3.tuple.Pair;

public interface MappingRemovalDescription
{
	/**
	 * Names the ID attribute of the xml element to remove.
	 */
	public String getAttributeNameId();
	
	/**
	 * Describes XPaths with associated attribute names of elements referencing the removed IDs.
	 * <ul>
	 * <li> <em>left</em>  - XPath of the referencing elements
	 * <li> <em>right</em> - attribute name of the reference
	 * </ul>
	 */
	public Collection<Pair<String, String>> getxPathRefColl(); 
}
