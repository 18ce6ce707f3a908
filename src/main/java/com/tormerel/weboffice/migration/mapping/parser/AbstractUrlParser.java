/*
 * Shared base for the URL parsers. It reads one XML file, selects nodes with the XPath held by a
 * mapping description, and turns each node with a non-blank URL into a UrlMappingDto tagged with
 * the file name. The description decides which attribute or attributes form the URL, which
 * attribute holds the numeric id, and whether a service name and a normalized source are read. The
 * caller may attach selectable options and server credential options. Any failure while parsing a
 * file is logged and rethrown unchecked, so a file yields either all its mappings or none.
 */
package com.tormerel.weboffice.migration.mapping.parser;

import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.collection.UrlMappingDtoCollection;
import com.tormerel.weboffice.migration.dto.config.ArcGisServerPropertyDto;
import com.tormerel.weboffice.migration.dto.mapping.UrlMappingDto;
import com.tormerel.weboffice.migration.util.StringUtil;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlMappingDescriptionOnDemand;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.SortedSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

abstract class AbstractUrlParser {

  private static Logger log = LoggerFactory.getLogger(AbstractUrlParser.class);
  /**
   * Built once per parser instance with external entity and DTD loading turned off; if a feature
   * cannot be set, only a warning is logged and the factory is still used.
   */
  private final DocumentBuilderFactory docBuildfactory = newDocumentBuilderFactory();
 
  /**
   * Shared static factory; a new XPath object is created from it for each compile.
   */
  static final XPathFactory xPathFactory = XPathFactory.newInstance();

  /**
   * Creates a factory that does not resolve external entities or load external DTDs.
   */
  private static DocumentBuilderFactory newDocumentBuilderFactory() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (final ParserConfigurationException e) {
      log.warn("Could not disable external entities: ", e);
    }
    factory.setXIncludeAware(false);
    factory.setExpandEntityReferences(false);
    return factory;
  }

  CollectionDto<UrlMappingDto> parse(String fileName, File xml, UrlMappingDescriptionOnDemand urlMappingType) {
    // The shorter overloads pass null for the option sets they omit.
    return parse(fileName, xml, urlMappingType, null, null);
  }

  CollectionDto<UrlMappingDto> parse(String fileName, File xml, UrlMappingDescriptionOnDemand urlMappingType,
      SortedSet<String> toSelectOptions) {
    return parse(fileName, xml, urlMappingType, toSelectOptions, null);
  }

  CollectionDto<UrlMappingDto> parse(String fileName, File xml, UrlMappingDescriptionOnDemand urlMappingType,
      SortedSet<String> toSelectOptions, SortedSet<ArcGisServerPropertyDto> toSelectCredentialOptions) {
    if (xml == null) {
      throw new NullArgumentException("xml");
    }

    if (urlMappingType == null) {
      throw new NullArgumentException("urlMappingType");
    }

    CollectionDto<UrlMappingDto> mappings = UrlMappingDtoCollection.newInstance();

    try {
      Document doc = docBuildfactory.newDocumentBuilder().parse(xml);
      XPathExpression xp = xPathFactory.newXPath().compile(urlMappingType.getxPathFrom().getKey());
      NodeList nodes = (NodeList) xp.evaluate(doc, XPathConstants.NODESET);

      for (int i = 0; i < nodes.getLength(); i++) {
        Node node = nodes.item(i);
        // Each selected node is cast to Element, so the XPath key must select elements; any other
        // node type fails the whole file.
        Element element = (Element) node;
        int id = 0;
        String url = null;

        // With several attribute names, the non-blank values are joined in order by the delimiter.
        // Values x, blank, z give x, delimiter, z, and values x, y, blank give x, delimiter, y.
        if (urlMappingType.hasxPathFromMultipleAttributes()) {
          List<String> attributes = StringUtil.splitPossibleConcatenatedStrings(urlMappingType.getxPathFrom().getValue());
          StringBuilder sb = new StringBuilder();

          for (int j = 0; j < attributes.size(); j++) {
            String value = element.getAttribute(attributes.get(j));

            if (!StringUtils.isBlank(value)) {
              if (sb.length() > 0) {
                sb.append(StringUtil.STRING_DELIMITER);
              }

              sb.append(value);
            }
          }

          url = sb.toString();
        } else {
          url = element.getAttribute(urlMappingType.getxPathFrom().getValue());
        }

        if (!StringUtils.isBlank(url)) {
          String idAttributeName = urlMappingType.getIdAttributeName();

          if (StringUtils.isNotBlank(idAttributeName)) {
            String idAsString = element.getAttribute(idAttributeName);

            // The id stays 0 when the description names no id attribute or the attribute is blank;
            // a non-numeric value throws and aborts the file.
            if (StringUtils.isNotBlank(idAsString)) {
              id = Integer.parseInt(idAsString);
            }
          }

          final UrlMappingDto dto = new UrlMappingDto(Pair.of(idAttributeName, id), url, urlMappingType,
              toSelectOptions);
          String serviceName = parseServiceName(doc, urlMappingType, node);

          if (StringUtils.isNotBlank(serviceName)) {
            dto.setServiceName(serviceName);
          }

          // The select options were already given to the constructor; they and the credential
          // options are set here only when non-empty.
          if (CollectionUtils.isNotEmpty(toSelectOptions)) {
            dto.setToSelectOptions(toSelectOptions);
          }

          if (CollectionUtils.isNotEmpty(toSelectCredentialOptions)) {
            dto.setToSelectCredentialOptions(toSelectCredentialOptions);
          }

          if (urlMappingType.hasxPathFromNormalized()) {
            dto.setFromNormalized(element.getAttribute(urlMappingType.getxPathNormalizedFrom().getValue()));
          }

          dto.addFileName(fileName);
          mappings.add(dto);
        }
      }
    } catch (final XPathExpressionException e) {
      handleException(xml, urlMappingType, e);
    } catch (final ParserConfigurationException e) {
      handleException(xml, urlMappingType, e);
    } catch (final IOException e) {
      handleException(xml, urlMappingType, e);
    } catch (final SAXException e) {
      handleException(xml, urlMappingType, e);
    } catch (final Exception e) {
      handleException(xml, urlMappingType, e);
    }

    return mappings;
  }

  /**
   * The service-name XPath is compiled and evaluated over the whole document on each call. Each
   * result must be an attribute, and the first one whose owner element's grandparent is the given
   * node supplies the name. Returns null when the description has no service-name path or nothing
   * matches.
   */
  private static String parseServiceName(Document doc, UrlMappingDescriptionOnDemand urlMappingType, Node node)
      throws XPathExpressionException {
    if (urlMappingType == null) {
      return null;
    }

    Pair<String, String> xPathServiceName = urlMappingType.getxPathServiceName();

    if (xPathServiceName == null) {
      return null;
    }

    String xpath = StringUtil.toXPathNotation(urlMappingType.getxPathServiceName());
    XPathExpression xp = xPathFactory.newXPath().compile(xpath);
    NodeList nodes = (NodeList) xp.evaluate(doc, XPathConstants.NODESET);

    for (int i = 0; i < nodes.getLength(); i++) {
      Attr attribute = (Attr) nodes.item(i);
      Node serviceNode = attribute.getOwnerElement().getParentNode().getParentNode();

      if (serviceNode.equals(node)) {
        return attribute.getValue();
      }
    }

    return null;
  }

  /**
   * Logs the cause and rethrows it wrapped with the file name and the from-XPath pair, so callers
   * never see the checked exception.
   */
  private static void handleException(File xml, UrlMappingDescriptionOnDemand urlMappingType, Exception e) {
    log.error("URL parsing failed: ", e);
    throw new RuntimeException(String.format("Can not parse URL of file '%s' with xPath Expression '%s': ",
        xml.getName(), urlMappingType.getxPathFrom()), e);
  }
}
