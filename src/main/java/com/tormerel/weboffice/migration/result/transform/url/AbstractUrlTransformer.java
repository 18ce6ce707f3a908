/*
 * Rewrites URL attributes in a migration XML file one URL mapping at a time and tallies how many
 * attributes changed per URL type. For each mapping, transform either replaces the matching URL
 * attributes or removes the elements that carry them. Replacement also updates linked credential
 * and dependent attributes, then writes a lower-cased copy. Removal also deletes the elements that
 * reference the removed ones. Each step parses the file from disk into a DOM, edits it through
 * XPath queries and writes it back with the shared transformer, so later steps see earlier edits.
 * Subclasses reset the counter map with initUrlTransformationMap before adding per-mapping counts
 * through addCount.
 */
package com.tormerel.weboffice.migration.result.transform.url;

import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.dto.config.ArcGisServerPropertyDto;
import com.tormerel.weboffice.migration.dto.file.FileDto;
import com.tormerel.weboffice.migration.dto.mapping.UrlMappingDto;
import com.tormerel.weboffice.migration.dto.mapping.UserActionDto;
import com.tormerel.weboffice.migration.dto.mapping.UserActionType;
import com.tormerel.weboffice.migration.util.StringUtil;
import com.tormerel.weboffice.migration.util.XmlUtil;
import com.tormerel.weboffice.migration.util.constants.FileStatus;
import com.tormerel.weboffice.migration.util.constants.mapping.AttributeUpdateDescriptionForService;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * common url transformer
 */

public class AbstractUrlTransformer {

	private static Logger log = LoggerFactory.getLogger(AbstractUrlTransformer.class);

	/**
	 * One parser factory and one serializer are shared by every step of this instance, so the
	 * features set in the constructor apply to every parse.
	 */
	private final DocumentBuilderFactory docBuildfactory = DocumentBuilderFactory.newInstance();
	private final TransformerFactory transformerFactory = TransformerFactory.newInstance();
	private final Transformer transformer;
	
	/**
	 * Static and shared across instances; each query compiles through a fresh XPath object
	 * obtained from it.
	 */
	static final XPathFactory xPathFactory = XPathFactory.newInstance();
	/**
	 * Counts per URL type; subclasses return this same map object, and the next
	 * initUrlTransformationMap clears it.
	 */
	final Map<UrlType, Integer> urlTypeTransformationMap = new HashMap<>();
	
	/**
	 * Parser features are applied before any parse can happen; the serializer writes UTF-8, and if
	 * it cannot be created, construction aborts with a RuntimeException.
	 */
	public AbstractUrlTransformer() {
		disableExternalEntities();
        try {
        	transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException("migration handler init error: ", e);
		}
    }
	
	// external entities and external DTDs are not resolved when parsing the migration files
	private void disableExternalEntities() {
		try {
			docBuildfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuildfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuildfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			log.warn("disabling external entities failed: ", e);
		}
	}
	
    <T extends FileDto> int transform(File xml, T dto, UrlType urlType, UrlMappingDto mapping) {
    	// Chooses between replacement and removal: a non-blank target URL that is not marked for
    	// removal is replaced, and anything else goes to removal. Only replacement yields a count;
    	// removal returns 0 and catches its own errors, so the status is set OK after it even if
    	// it logged a failure. A UrlTransformException from the replacement steps sets NOK and
    	// logs the URL type and mapping to the protocol.
    	int count = 0;
    	try {
	    	if (!StringUtils.isBlank(mapping.getTo()) && !mapping.isMarkedForRemoval()) {
	    		count = transformUrlAndCredential(xml, dto, urlType, mapping);
	    		setNormalizedToUrlIfAvailable(xml, mapping);
	    	} else {
	    		removeNodesIfNecessary(xml, dto, urlType, mapping);
	    	}
	    	dto.setStatus(FileStatus.OK);
		} catch (UrlTransformException e) {
			dto.setStatus(FileStatus.NOK);
			String detailedInfo = String.format("%s:: %s", urlType, mapping);
			ApplicationManager.protocol.error(dto, String.format("URL transformation %s :: FAILED\n%s", e.getMessage(), detailedInfo));
		}
    	return count;
    }
    
    /**
     * Replaces the text of each attribute selected by the mapping's toPath and returns how many
     * were replaced. The selected nodes must be attributes, because the owner element is read from
     * them. Any exception from parsing, querying, casting or writing becomes a
     * UrlTransformException through handleException.
     */
    private <T extends FileDto> int transformUrlAndCredential(File xml, T dto, UrlType urlType, UrlMappingDto mapping) throws UrlTransformException {
    	int count = 0;
    	// A null source URL is treated as empty, and a blank source means every selected attribute
    	// is replaced whatever its current value.
    	final String fromUrlChecked = mapping.getFrom() == null ? "" : mapping.getFrom();
    	final String xPathTo = mapping.getToPath();
    	try {
	    	Document doc = docBuildfactory.newDocumentBuilder().parse(xml);
			XPathExpression xp = xPathFactory.newXPath().compile(xPathTo);
			NodeList nodes = (NodeList) xp.evaluate(doc, XPathConstants.NODESET);

			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				final String idKey = mapping.getIdKey();
				final Node parentNode = ((Attr)node).getOwnerElement();
				final String serviceIdAsString = XmlUtil.getAttributeValue(parentNode, idKey);
				// An owner element without a non-blank id attribute is always processed; otherwise
				// its id must equal the mapping's id, e.g. id="7" passes for mapping id 7 while
				// id="8" is skipped.
				if (!StringUtils.isNotBlank(serviceIdAsString) || matches(mapping, serviceIdAsString)) {
					if (StringUtils.isBlank(fromUrlChecked) || matchesSource(node, mapping, fromUrlChecked)) {
						node.setTextContent(mapping.getTo());
						ApplicationManager.protocol.debug(dto, String.format("URL transformation [%s] :: [%s] -> [%s] :: OK", urlType, fromUrlChecked, mapping.getTo()));
						count++;
						// Credentials are only touched on the very element whose URL was just
						// replaced.
						updateAgsCredentialsIfAvailable(doc, ((Attr) node).getOwnerElement(), dto, urlType, mapping);
					}
				}
			}
			// Dependent attributes are updated once per document, after the loop and even when
			// nothing was replaced, and before the single write-back.
			updateAttributesFromMappingIfDefined(doc, dto, mapping);
			// Overwrites the source file in place; the normalized pass that follows re-reads this
			// result.
			transformer.transform(new DOMSource(doc), new StreamResult(xml));
    	} catch (TransformerException e) {
    		handleException(e, xPathTo);
    	} catch (ParserConfigurationException e) {
    		handleException(e, xPathTo);
    	} catch (IOException e) {
    		handleException(e, xPathTo);
    	} catch (SAXException e) {
    		handleException(e, xPathTo);
    	} catch (XPathExpressionException e) {
    		handleException(e, xPathTo);
    	} catch (Exception e) {
    		handleException(e, xPathTo);
    	}
    	return count;
    }
    
    /**
     * Second pass over the freshly written file, storing the lower-cased target URL into the
     * attributes selected by toPathNormalized; without such a path it does nothing.
     */
    private void setNormalizedToUrlIfAvailable(File xml, UrlMappingDto mapping) throws UrlTransformException {
    	final String xPathExp = mapping.getToPathNormalized();

    	if (StringUtils.isBlank(xPathExp)) {
    		return;
    	}
    	
    	try {
	    	Document doc = docBuildfactory.newDocumentBuilder().parse(xml);
			XPathExpression xp = xPathFactory.newXPath().compile(xPathExp);
			NodeList nodes = (NodeList) xp.evaluate(doc, XPathConstants.NODESET);

			for (int i = 0; i < nodes.getLength(); i++) {
				final Node node = nodes.item(i);
				final String idKey = mapping.getIdKey();
				final Node parentNode = ((Attr)node).getOwnerElement();
				final String serviceIdAsString = XmlUtil.getAttributeValue(parentNode, idKey);
				if (!StringUtils.isNotBlank(serviceIdAsString) || matches(mapping, serviceIdAsString)) {
					if (StringUtils.isBlank(mapping.getFromNormalized())) {
						if (StringUtils.isBlank(mapping.getFrom()) || StringUtils.equals(node.getTextContent(), mapping.getFrom())) {
							node.setTextContent(StringUtil.toLowerCase(mapping.getTo()));
						}
					} else {
						if (StringUtils.equals(node.getTextContent(), mapping.getFromNormalized())) {
							node.setTextContent(StringUtil.toLowerCase(mapping.getTo()));
						}
					}
				}
			}
			transformer.transform(new DOMSource(doc), new StreamResult(xml));
    	} catch (TransformerException e) {
    		handleException(e, xPathExp);
    	} catch (ParserConfigurationException e) {
    		handleException(e, xPathExp);
    	} catch (IOException e) {
    		handleException(e, xPathExp);
    	} catch (SAXException e) {
    		handleException(e, xPathExp);
    	} catch (XPathExpressionException e) {
    		handleException(e, xPathExp);
    	}
    }
    
    /**
     * Sets the username and password attributes on nodeToUpdate from the mapping's selected
     * credential, and does nothing unless both paths are non-blank. For each path, only the first
     * selected attribute owned by nodeToUpdate is handled. Without a credential value, MAP_SERVICE
     * and SERVICE URLs lose the existing attribute, while other types keep it unchanged.
     */
    private static <T extends FileDto> void updateAgsCredentialsIfAvailable(
    		Document doc, Element nodeToUpdate, T dto, UrlType urlType, UrlMappingDto mapping) throws UrlTransformException {
    	String xpStringUser = mapping.getToPathUsername();
    	String xpStringPwd = mapping.getToPathPassword();
    	
    	if (StringUtils.isBlank(xpStringUser) || StringUtils.isBlank(xpStringPwd)) {
    		return;
    	}
    	
    	ArcGisServerPropertyDto serverProps = mapping.getToSelectedCredential();

    	try {
			XPathExpression xpUser;
    		xpUser = xPathFactory.newXPath().compile(xpStringUser);
			XPathExpression xpPwd = xPathFactory.newXPath().compile(xpStringPwd);
			
			boolean usernameUpdated = false;
			boolean pwdUpdated = false;
			
			final NodeList nodesUser = (NodeList) xpUser.evaluate(doc, XPathConstants.NODESET);
			
			for (int i = 0; i < nodesUser.getLength(); i++) {
				final Node currentNode = nodesUser.item(i);
				final Element ownerNode = ((Attr) currentNode).getOwnerElement();
				if (ownerNode.equals(nodeToUpdate)) {
					if (serverProps != null && StringUtils.isNotBlank(serverProps.getUsername())) {
						currentNode.setTextContent(serverProps.getUsername());
						usernameUpdated = true;
					} else if (urlType == UrlType.MAP_SERVICE || urlType == UrlType.SERVICE) {
						// remove existing credential
						ownerNode.removeAttribute(currentNode.getNodeName());
					}
					break;
				}
			}
			
			final NodeList nodesPwd = (NodeList) xpPwd.evaluate(doc, XPathConstants.NODESET);
			
			for (int i = 0; i < nodesPwd.getLength(); i++) {
				final Node currentNode = nodesPwd.item(i);
				final Element ownerNode = ((Attr) currentNode).getOwnerElement();
				if (ownerNode.equals(nodeToUpdate)) {
					if (serverProps != null && StringUtils.isNotBlank(serverProps.getEncryptedPassword())) {
						currentNode.setTextContent(serverProps.getEncryptedPassword());
						pwdUpdated = true;
					} else if (urlType == UrlType.MAP_SERVICE || urlType == UrlType.SERVICE) {
						// remove existing credential
						ownerNode.removeAttribute(currentNode.getNodeName());
					}
					break;
				}
			}
			
			// Reports "no credentials" when none were selected and OK only when both attributes
			// were written. Otherwise it warns, for example when the credential has a blank
			// password or the element has no username attribute.
			if (serverProps == null) {
				ApplicationManager.protocol.debug(dto, String.format("AGS credential update [%s] :: [%s] -> [] - no credentials selected", urlType, mapping.getTo()));
			} else if (usernameUpdated && pwdUpdated) {
				ApplicationManager.protocol.debug(dto, String.format("AGS credential update [%s] :: [%s] -> [%s]  :: OK", urlType, mapping.getTo(), serverProps.getUniqueId()));
			} else {
				ApplicationManager.protocol.warn(dto, String.format("AGS credential update [%s] :: [%s] -> [%s]  :: FAILED", urlType, mapping.getTo(), serverProps.getUniqueId()));
			}
			
		} catch (XPathExpressionException e) {
			handleException(e, xpStringUser + " | " + xpStringPwd);
		}
    }
    
    /**
     * Propagates the target URL, its lower-cased form and, when a credential is selected, the
     * username and encrypted password to any attributes tied to those paths by the attribute
     * update descriptions.
     */
    private static <T extends FileDto> void updateAttributesFromMappingIfDefined(Document doc, T dto, UrlMappingDto mapping) throws XPathExpressionException {
    	updateAttribute(doc, dto, mapping.getToPath(), mapping.getTo());
    	updateAttribute(doc, dto, mapping.getToPathNormalized(), StringUtil.toLowerCase(mapping.getTo() ));
		final ArcGisServerPropertyDto serverProps = mapping.getToSelectedCredential();
		if (serverProps != null) {
			updateAttribute(doc, dto, mapping.getToPathUsername(), serverProps.getUsername());
			updateAttribute(doc, dto, mapping.getToPathPassword(), serverProps.getEncryptedPassword());
		}
    }
    
    /**
     * Compares xPath with each description's origin path converted to XPath notation, and on a
     * match writes value into every node at that description's target path. A blank path or value
     * is skipped, so a missing credential field leaves its targets untouched.
     */
    private static <T extends FileDto> void updateAttribute(Document doc, T dto, String xPath, String value) throws XPathExpressionException {
    	if (StringUtils.isBlank(xPath) || StringUtils.isBlank(value)) {
    		return;
    	}
    	for (AttributeUpdateDescriptionForService description : AttributeUpdateDescriptionForService.values()) {
    		final String xPathToOrigin = StringUtil.toXPathNotation(description.getxPathToOrigin());
    		if (StringUtils.equals(xPathToOrigin, xPath)) {
    			String xPathToTarget = StringUtil.toXPathNotation(description.getxPathToTarget());
    			XPathExpression xp = xPathFactory.newXPath().compile(xPathToTarget);
    			NodeList nodes = (NodeList) xp.evaluate(doc, XPathConstants.NODESET);
    			for (int i = 0; i < nodes.getLength(); i++) {
    				final Node node = nodes.item(i);
    				node.setTextContent(value);
    				ApplicationManager.protocol.debug(dto, String.format("URL attribute update [%s] :: [%s] -> [%s] :: OK", description.getUrlType(), xPath, xPathToTarget));
    			}
    		}
    	}
    }
    
    /**
     * Always throws: it logs the full cause and keeps only its message plus the failing path in
     * the new exception, so callers never reach the code after it.
     */
    private static void handleException(Exception e, String path) throws UrlTransformException {
    	log.error("transformation failed: ", e);
    	throw new UrlTransformException(String.format("for xPath: %s :: %s", path, e.getMessage()));
    }
    
    /**
     * Handles mappings without a usable target URL by deleting the elements that own the selected
     * attributes. Any exception is logged to the protocol and the log rather than thrown. The file
     * is rewritten even when no element was removed.
     */
    private <T extends FileDto> void removeNodesIfNecessary(File xml, T dto, UrlType urlType, UrlMappingDto mapping) {
    	// A blank source URL becomes empty, so in the marked-for-removal case only attributes with
    	// empty text match.
    	final String fromUrlChecked = StringUtils.isBlank(mapping.getFrom()) ? "" : mapping.getFrom();
    	try {
	    	Document doc = docBuildfactory.newDocumentBuilder().parse(xml);
			XPathExpression xp = xPathFactory.newXPath().compile(mapping.getToPath());
			NodeList nodes = (NodeList) xp.evaluate(doc, XPathConstants.NODESET);
			
			for (int i = 0; i < nodes.getLength(); i++) {
				final Node node = nodes.item(i);
				final String idKey = mapping.getIdKey();
				final Node parentNode = ((Attr)node).getOwnerElement();
				final String serviceIdAsString = XmlUtil.getAttributeValue(parentNode, idKey);
				if (!StringUtils.isNotBlank(serviceIdAsString) || matches(mapping, serviceIdAsString)) {
					// An optional mapping with a blank target and no removal mark drops every
					// selected element that passes the id filter, without comparing the URL.
					if (!mapping.isMarkedForRemoval() && StringUtils.isBlank(mapping.getTo()) && mapping.isOptional()) {
						// remove existing node
						parentNode.getParentNode().removeChild(parentNode);
						ApplicationManager.protocol.debug(dto, String.format("URL transformation REMOVED (blank toUrl) [%s] :: [%s] :: OK", urlType, fromUrlChecked));
					} else if (mapping.isMarkedForRemoval() && matchesSource(node, mapping, fromUrlChecked)) {
						final UserActionDto uaDto = mapping.getUserAction(UserActionType.DELETE);
						// Without a delete action the node is removed without references.
						if (uaDto != null) {
							final String attrValue = XmlUtil.getAttributeValue(parentNode, uaDto.getAttributeNameId());
							uaDto.setAttributeValueId(attrValue);
						}
						
						removeReferencesOfRemovedMapping(doc, dto, uaDto);
						
						// remove existing node
						parentNode.getParentNode().removeChild(parentNode);
						ApplicationManager.protocol.debug(dto, String.format("URL transformation REMOVED (marked for removal) [%s] :: [%s] :: OK", urlType, fromUrlChecked));
					}
				} 
				
			}
			transformer.transform(new DOMSource(doc), new StreamResult(xml));
    	} catch (Exception e) {
    		ApplicationManager.protocol.error(dto, String.format("URL transformation REMOVAL [%s] :: [%s] :: FAILED", urlType, fromUrlChecked));
    		log.error(String.format("removing node '%s' failed: ", mapping.getToPath()), e);
    	}
    }
    
    private static <T extends FileDto> void removeReferencesOfRemovedMapping(Document doc, T dto, UserActionDto userActionDto) throws XPathExpressionException {
    	if (userActionDto == null) {
    		return;
    	}
    	
    	final String refId = userActionDto.getAttributeValueId();
    	
    	for (String xPathRef : userActionDto.getxPathReferences()) {
    		final String xPath = String.format(xPathRef, refId);
    		XPathExpression xp = xPathFactory.newXPath().compile(xPath);
			NodeList nodes = (NodeList) xp.evaluate(doc, XPathConstants.NODESET);
			int removed = 0;
			// remove references

			for (int i = 0; i < nodes.getLength(); i++) {
				final Node node = nodes.item(i);
				
				node.getParentNode().removeChild(node);
				removed++;
			}
			// Only reference paths that actually removed nodes are written to the protocol.
			if (removed > 0) {
				ApplicationManager.protocol.debug(dto, String.format("URL transformation REMOVED (marked for removal - references) [%s] :: count: [%s] :: OK", xPath, removed));
			}
    	}
    	
    	
    }
    
    /**
     * Parses the element's id as a decimal int and compares it with the mapping's id; a
     * non-numeric id throws NumberFormatException.
     */
    private static boolean matches(UrlMappingDto mapping, String serviceIdAsString) {
    	int serviceId = Integer.parseInt(serviceIdAsString);
		return mapping.getId() == serviceId;
    	
    }
    
    /**
     * Compares the source URL with the element that owns the selected attribute. Where the source
     * path names several attributes, e.g. server#service#dataframe of an element the stylesheet
     * renamed, their non-blank values are compared in order with the delimited source; otherwise
     * the selected attribute's own text is.
     */
    private static boolean matchesSource(Node node, UrlMappingDto mapping, String from) {
    	final String attributeNames = StringUtils.substringAfterLast(StringUtils.defaultString(mapping.getFromPath()), "/@");
    	if (!StringUtil.isConcatenatedString(attributeNames)) {
    		return StringUtils.equals(node.getTextContent(), from);
    	}
    	final Element owner = ((Attr) node).getOwnerElement();
    	final List<String> values = new ArrayList<>();
    	for (String attributeName : StringUtil.splitPossibleConcatenatedStrings(attributeNames)) {
    		if (StringUtils.isNotBlank(owner.getAttribute(attributeName))) {
    			values.add(owner.getAttribute(attributeName).trim());
    		}
    	}
    	return values.equals(StringUtil.splitPossibleConcatenatedStrings(from));
    }
    
    /**
     * Resets the counter for every URL type to 0; this must come before addCount, which unboxes
     * the stored value and fails on a missing key.
     */
    void initUrlTransformationMap() {
		urlTypeTransformationMap.clear();
		for(UrlType urlType : UrlType.values()) {
			urlTypeTransformationMap.put(urlType, 0);
		}
    }
    
    /**
     * Adds to the running total for the URL type, e.g. starting from 0, adding 3 and then 2 gives
     * 5.
     */
    void addCount(UrlType urlType, int count) {
		int currentCount = urlTypeTransformationMap.get(urlType);
		urlTypeTransformationMap.put(urlType, Integer.valueOf(currentCount + count));
	}

	DocumentBuilderFactory getDocBuildfactory() {
		return docBuildfactory;
	}

	Transformer getTransformer() {
		return transformer;
	}
}
