/*
 * Answers every stylesheet URI lookup by logging a warning and returning null, which under the
 * URIResolver contract leaves the processor to resolve the href against its base itself.
 */
package com.tormerel.weboffice.migration.result.transform;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransformationUriResolver implements URIResolver {

	private static Logger log = LoggerFactory.getLogger(TransformationUriResolver.class);

	@Override
	public Source resolve(final String href, final String base) throws TransformerException {
		log.warn("XSLT: UriResolver not implemented");

		return null;
	}
}
