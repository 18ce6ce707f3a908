/*
 * Checked exception that carries only a message and no underlying cause.
 */
package com.tormerel.weboffice.migration.result.transform.url;

public class UrlTransformRegExException extends Exception {

	private static final long serialVersionUID = 848600088188659761L;

	public UrlTransformRegExException(String message) {
		super(message);
	}
}
