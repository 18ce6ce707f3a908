/*
 * Contract for one attribute move in a migration: where to read it, where to write it, and what
 * kind of URL it holds.
 */
package com.tormerel.weboffice.migration.util.constants.mapping;

import org.apache.commons.lang3.tuple.Pair;

public interface AttributeUpdateDescription
{
	/**
	 * XML to read origin/old-data to migrate from.
	 * <ul>
	 * <li><b>left</b> - XPath, from which to read</li>
	 * <li><b>right</b> - Attribute's name, from which to read</li>
	 * </ul>
	 */
	public Pair<String, String> getxPathToOrigin();
	
	/**
	 * XML to store origin/old-data, which migration has been done.
	 * <ul>
	 * <li><b>left</b> - XPath, to which to "migrate to"</li>
	 * <li><b>right</b> - Attribute's name, to which to "migrate to"</li>
	 * </ul>
	 */
	public Pair<String, String> getxPathToTarget();
	
	/**
	 * Type of the URL held by the updated attribute.
	 */
	public UrlType getUrlType();
}
