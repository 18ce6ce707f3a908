/*
 * Checked exception that carries only a message describing a failed URL transformation step.
 */
package com.tormerel.weboffice.migration.result.transform.url;

public class UrlTransformException extends Exception {

	private static final long serialVersionUID = 6558981993472238264L;

	public UrlTransformException(String message) {
		super(message);
	}
	
}
