/*
 * Builds the shared XML machinery for tool transformers: a document builder factory that skips
 * external entities and external DTDs, an identity Transformer that writes UTF-8, and a static
 * XPathFactory. Subclasses parse files through getDocBuildfactory, query them with xPathFactory,
 * and write them back through getTransformer.
 */
package com.tormerel.weboffice.migration.result.transform.tool;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.xpath.XPathFactory;

public class AbstractToolTransformer {
    private final DocumentBuilderFactory docBuildfactory = DocumentBuilderFactory.newInstance();
    private final TransformerFactory transformerFactory = TransformerFactory.newInstance();
    private final Transformer transformer;

    static final XPathFactory xPathFactory = XPathFactory.newInstance();

    public AbstractToolTransformer() {
        try {
            // do not resolve external entities or DTDs of the parsed files
            docBuildfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuildfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuildfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // With no stylesheet the transformer copies its source unchanged, so it serializes a
            // DOM to a file.
            transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        } catch (TransformerConfigurationException | ParserConfigurationException e) {
            // Any configuration failure aborts construction, so no subclass instance exists
            // without a working parser and transformer.
            throw new RuntimeException("migration handler init error: ", e);
        }
    }

    DocumentBuilderFactory getDocBuildfactory() {
        return docBuildfactory;
    }

    Transformer getTransformer() {
        return transformer;
    }
}
