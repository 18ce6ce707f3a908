/*
 * Logs diagnostics from the XSLT processor with an "XSLT: " prefix and the exception. Warnings are
 * only logged, so processing continues. Errors and fatal errors are logged and rethrown, which
 * stops the compilation or transformation and hands the exception to the caller's handling.
 */
package com.tormerel.weboffice.migration.result.transform;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransformationErrorListener implements ErrorListener {

	private static Logger log = LoggerFactory.getLogger(TransformationErrorListener.class);

	@Override
	public void warning(final TransformerException exception) {
		log.warn("XSLT: " + exception.getMessage(), exception);
	}

	@Override
	public void error(final TransformerException exception) throws TransformerException {
		log.error("XSLT: " + exception.getMessage(), exception);
		throw exception;
	}

	@Override
	public void fatalError(final TransformerException exception) throws TransformerException {
		log.error("XSLT: " + exception.getMessage(), exception);
		throw exception;
	}
}
