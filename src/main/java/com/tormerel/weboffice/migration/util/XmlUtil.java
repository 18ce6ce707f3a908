package com.tormerel.weboffice.migration.util;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Util class for XML
 */
public class XmlUtil {

  private static Logger log = LoggerFactory.getLogger(XmlUtil.class);

  /**
   * Format given File as XML
   */
  public static void prettyPrint(File xml, int indent) {
    if (xml == null) {
      throw new NullArgumentException("xml");
    }
    int indentToUse = ((indent > 0) ? indent : 0);
    try {
      // pretty print
      OutputFormat format = OutputFormat.createPrettyPrint();
      format.setIndentSize(indentToUse);
      format.setEncoding("UTF-8");
      format.setTrimText(false);
      // create document
      Document document = DocumentHelper.parseText(toString(xml));
      // pretty print the document to a string
      StringWriter sw = new StringWriter();
      XMLWriter writer = new XMLWriter(sw, format);
      writer.write(document);
      try {
        FileUtils.writeStringToFile(xml, sw.toString(), "UTF-8");
      } catch (IOException e) {
        log.warn("Error writing to file after pretty printing: " + xml, e);
      }
    } catch (Exception e) {
      log.warn("Error pretty printing: " + xml, e);
    }
  }

  /**
   * Parses version from given UMDB dump file.
   * 
   * @param dump
   *          dump to parse version from
   * @return Version if version could be parsed from dump file or null.
   */
  public static String parseUmdbVersion(File dump) {
    try {
      return parseUmdbVersion(toString(dump));
    } catch (DocumentException e) {
      log.warn("UMDB Dump Version parsing failed: ", e);
      return null;
    }
  }

  /**
   * Parses version from given UMDB dump file content
   * 
   * @param xmlString
   *          the content of a UMDB dump file
   * @return the version or null
   */
  private static String parseUmdbVersion(String xmlString) {
    if (StringUtils.isBlank(xmlString)) {
      return null;
    }
    Pattern pattern = Pattern.compile(".*<GeoUserManagement.*<\\?Version ([0-9,.]+)\\?>.*");
    String xmlStringToParse = xmlString;
    if (xmlStringToParse.length() > 500) {
      // only the beginning of the content is searched
      xmlStringToParse = xmlString.substring(0, 500);
    }
    Matcher matcher = pattern.matcher(xmlStringToParse);
    if (matcher.find()) {
      return matcher.group(1);
    }
    return null;
  }

  /**
   * Updates version attribute of given UMDB dump.
   * 
   * @param dump
   *          dump to update
   * @param fileVersionString
   *          version to set. If blank nothing will happen
   * @param fileVersionStringConfigItem
   *          version to set in the version configuration item. If blank the item is not updated
   */
  public static void updateUmdbVersion(File dump, String fileVersionString, String fileVersionStringConfigItem) {
    if (dump == null) {
      throw new NullArgumentException("dump");
    }
    if (StringUtils.isBlank(fileVersionString)) {
      return;
    }
    try {
      String xmlString = toString(dump);
      String parsedVersion = parseUmdbVersion(xmlString);
      if (StringUtils.isBlank(parsedVersion)) {
        return;
      }
      log.trace(String.format("update UMDB dump version %s -> %s.", parsedVersion, fileVersionString));
      String oldVersionString = String.format("<?Version %s?>", parsedVersion);
      String newVersionString = String.format("<?Version %s?>", fileVersionString);
      String updatedXmlString = xmlString.replace(oldVersionString, newVersionString);
      // parse updated string
      org.dom4j.Document document = DocumentHelper.parseText(updatedXmlString);
      // write the document to file
      StringWriter sw = new StringWriter();
      XMLWriter writer = new XMLWriter(sw);
      writer.write(document);
      try {
        FileUtils.writeStringToFile(dump, sw.toString(), "UTF-8");
        XmlUtil.updateUmdbVersionConfigItem(dump, fileVersionStringConfigItem);
      } catch (IOException e) {
        log.warn("Error writing to file after version update: " + dump, e);
      }
    } catch (Exception e) {
      log.warn("Error updating version: " + dump, e);
    }
  }

  public static String getAttributeValue(org.w3c.dom.Node node, String attributeName) throws SAXException, IOException, ParserConfigurationException,
      XPathExpressionException {
    if (node == null) {
      return null;
    }
    if (StringUtils.isBlank(attributeName)) {
      return null;
    }

    // get attributes
    if (node.getAttributes() != null) {
      for (int i = 0; i < node.getAttributes().getLength(); i++) {
        Attr attribute = (Attr) node.getAttributes().item(i);
        if (StringUtils.equals(attribute.getName(), attributeName)) {
          return attribute.getValue();
        }
      }
    }
    return null;
  }

  public static String getNodeValue(org.w3c.dom.Node node, String childNodeName) {
    if (node == null) {
      return null;
    }
    if (StringUtils.isBlank(childNodeName)) {
      return null;
    }

    // read text of first child node with given name
    NodeList childNodes = node.getChildNodes();
    for (int j = 0; j < childNodes.getLength(); j++) {
      if (StringUtils.equals(childNodes.item(j).getNodeName(), childNodeName)) {
        return childNodes.item(j).getTextContent();
      }
    }
    return null;
  }

  /**
   * internal helper method to update the version configuration element of a UMDB dump.
   * 
   * @param dump
   *          dump to update
   * @param version
   *          version to set
   * @throws SAXException
   * @throws IOException
   * @throws ParserConfigurationException
   * @throws XPathExpressionException
   * @throws TransformerException
   * @throws TransformerFactoryConfigurationError
   */
  private static void updateUmdbVersionConfigItem(File dump, String version) throws SAXException, IOException, ParserConfigurationException,
      XPathExpressionException, TransformerFactoryConfigurationError, TransformerException {

    if (StringUtils.isBlank(version)) {
      return;
    }

    // create document and parse, external entities are not resolved
    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    documentBuilderFactory.setExpandEntityReferences(false);
    org.w3c.dom.Document doc = documentBuilderFactory.newDocumentBuilder().parse(dump);

    // config item list
    XPathFactory xpFactory = XPathFactory.newInstance();
    XPathExpression xpConfigItems = xpFactory.newXPath().compile("GeoUserManagement/UM_CONFIGURATIONITEM/CATEGORY");
    NodeList nodes = (NodeList) xpConfigItems.evaluate(doc, XPathConstants.NODESET);
    for (int i = 0; i < nodes.getLength(); i++) {
      org.w3c.dom.Node configNode = nodes.item(i);
      if (StringUtils.equals("VERSION", configNode.getTextContent())) {
        // set Version
        NodeList childNodes = configNode.getParentNode().getChildNodes();
        for (int j = 0; j < childNodes.getLength(); j++) {
          org.w3c.dom.Node childNode = childNodes.item(j);
          if (StringUtils.equals("CONFIGURATION_VALUE", childNode.getNodeName())) {
            log.trace(String.format("update UMDB dump version (UM_CONFIGURATIONITEM) %s -> %s", childNode.getTextContent(), version));
            childNode.setTextContent(version);
          }
        }
      }
    }

    // write to file
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    transformer.transform(new DOMSource(doc), new StreamResult(dump));
  }

  /**
   * Converts an XML file to its string representation. Line breaks between tags are removed, with
   * the white space around them; those inside text values stay.
   * 
   * @param xml
   * @return the xml as string
   * @throws DocumentException
   *           if the file could not be parsed
   */
  public static String toString(File xml) throws DocumentException {
    SAXReader reader = new SAXReader();
    try {
      // external entities are not resolved
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (SAXException e) {
      log.warn("Could not disable external entities for: " + xml, e);
    }
    return reader.read(new InputSource(xml.getAbsolutePath())).asXML().replaceAll(">\\s*[\\r\\n]\\s*<", "><");
  }

}
