/*
 * Maps server version strings to a named range: each constant pairs a regular expression for the
 * version text with a readable range label.
 */
package com.tormerel.weboffice.migration.util.constants;

/**
 * Enum to map AGS-Versions to interpret server-info responses.<br>
 * Each value holds a regex matching the version and a description of the version range.
 */
public enum AgsVersion
{
	V10_X ("10.[1-9][0-9.]*", "10.1.x - 10.9.x");

	private final String versionRegex;
	private final String description;

	private AgsVersion(String versionRegex, String description) {
		this.versionRegex = versionRegex;
		this.description = description;
	}

	public String getVersionRegex()
	{
		return versionRegex;
	}

	@Override
	public String toString()
	{
		// Returns the range label, such as "10.1.x - 10.9.x", rather than the constant name V10_X.
		return this.description;
	}
}
