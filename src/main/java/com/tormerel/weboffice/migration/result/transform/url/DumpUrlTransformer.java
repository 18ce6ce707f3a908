/*
 * Rewrites the service URLs stored in a user-management XML dump according to user URL mappings,
 * then writes the dump back into the same file. The public transform stores the config, runs the
 * private transform and turns its result or any thrown error into an OK or NOK status on the dump
 * DTO. The private pass rewrites each matching UM_SERVICE NAME and removes services whose new URL
 * collides with one already assigned. When cleanup is configured, it then reparses the written
 * file and drops every service that was not rewritten. Removing services cascades through static
 * helpers to project and template references, to feature classes no kept service uses, to their
 * datasources and to the tables of those datasources.
 */
package com.tormerel.weboffice.migration.result.transform.url;

import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.dto.collection.UrlMappingDtoCollection;
import com.tormerel.weboffice.migration.dto.config.ArcGisServerPropertyDto;
import com.tormerel.weboffice.migration.dto.config.FileTypePropertyDto;
import com.tormerel.weboffice.migration.dto.file.DumpFileDto;
import com.tormerel.weboffice.migration.dto.mapping.UrlMappingDto;
import com.tormerel.weboffice.migration.mapping.UrlMappingHandler;
import com.tormerel.weboffice.migration.util.CompositeFromServiceUrl;
import com.tormerel.weboffice.migration.util.StringUtil;
import com.tormerel.weboffice.migration.util.constants.FileStatus;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlTypeUmdb;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds one URL mapping handler for its lifetime and keeps the config of the latest transform call
 * in a field, so an instance carries per-call state between the public transform and
 * isCleanupConfigured.
 */
public class DumpUrlTransformer extends AbstractUrlTransformer implements UrlTransformer<DumpFileDto> {

    private static Logger log = LoggerFactory.getLogger(DumpUrlTransformer.class);

    private final UrlMappingHandler urlMappingHandler;
    /**
     * Set at the start of each public transform call and read only by isCleanupConfigured; null
     * means no cleanup is done.
     */
    private FileTypePropertyDto configuration;

    /* XPath expression for services and service name */
    private static final String XPATH_SERVICE = "/GeoUserManagement/UM_SERVICE";
    /**
     * Selects the NAME child of every top-level UM_SERVICE; its text is the normalized service URL
     * that mappings are matched against and rewritten, while XPATH_SERVICE selects the service
     * elements themselves for the conflict pass.
     */
    private static final String XPATH_SERVICE_NAME = "/GeoUserManagement/UM_SERVICE/NAME";

    /**
     * The handler supplies the user mappings, which are fetched anew on each transform call.
     */
    public DumpUrlTransformer(UrlMappingHandler urlMappingHandler) {
        this.urlMappingHandler = urlMappingHandler;
    }

    /**
     * The returned map is the inherited urlTypeTransformationMap, reset by
     * initUrlTransformationMap before any work, so counts added before a failure are still
     * returned alongside a NOK status. Every Throwable, checked or not, is caught and logged, so
     * callers learn of failure only through the DTO status.
     */
    @Override
    public Map<UrlType, Integer> transform(File xml, DumpFileDto dto, FileTypePropertyDto config) {
        this.configuration = config;
        initUrlTransformationMap();

        boolean failed = false;
        Throwable th = null;

        try {

            failed = !transform(xml, dto);

        } catch (ParserConfigurationException e) {
            th = e;
            log.error("ParserConfigurationException: ", e);
        } catch (TransformerException e) {
            th = e;
            log.error("TransformerException: ", e);
        } catch (IOException e) {
            th = e;
            log.error("IOException: ", e);
        } catch (SAXException e) {
            th = e;
            log.error("SAXException: ", e);
        } catch (Throwable e) {
            th = e;
            log.error("UncheckedException: ", e);
        } finally {
            // th is set only in a catch block, so any thrown error forces NOK even though failed
            // was never assigned from the private transform's result.
            if (th != null) {
                failed = true;
            }
            if (!failed) {
                dto.setStatus(FileStatus.OK);
            } else {
                dto.setStatus(FileStatus.NOK);
            }
        }
        return urlTypeTransformationMap;
    }

    /**
     * Returns true on success. The dump is written back to xml only when every mapping and the
     * conflict removal succeeded; otherwise the file on disk stays exactly as it was parsed.
     */
    private boolean transform(File xml, DumpFileDto dto) throws SAXException, IOException, ParserConfigurationException, TransformerException {
        boolean failed = false;

        Document doc = getDocBuildfactory().newDocumentBuilder().parse(xml);

        // Shared by all mappings of all URL types: the set of target URLs already assigned, used
        // both to detect conflicts and later to decide which services survive cleanup. Conflicting
        // services are gathered as their UM_SERVICE parent nodes and removed only after all
        // mappings have run.
        Collection<String> transformedUrls = new HashSet<String>();
        Collection<Node> conflictingServiceNodes = new HashSet<Node>();

        Map<UrlType, UrlMappingDtoCollection> userMappings = this.urlMappingHandler.getUserMappings();
        for (Map.Entry<UrlType, UrlMappingDtoCollection> entry : userMappings.entrySet()) {
            UrlType urlType = entry.getKey();
            // Mappings of type CUSTOM_LINK are not applied to the dump.
            if (urlType == UrlType.CUSTOM_LINK) {
                continue;
            }
            UrlMappingDtoCollection mappingColl = entry.getValue();

            for (UrlMappingDto mapping : mappingColl.get()) {

                if (StringUtils.isBlank(mapping.getFrom())) {
                    continue;
                }

                // Each mapping has its own error scope: a failing mapping marks the whole pass
                // failed and is reported, but the loop goes on with the next mapping.
                Throwable th = null;

                try {

                    int countTransformed = 0;

                    // The NAME nodes are queried again for each mapping, so a node rewritten by an
                    // earlier mapping is tested against later patterns with its new text.
                    XPathExpression xpServiceName = xPathFactory.newXPath().compile(XPATH_SERVICE_NAME);
                    NodeList nodes = (NodeList) xpServiceName.evaluate(doc, XPathConstants.NODESET);

                    // create regex pattern for the from url
                    String regExPattern = new CompositeFromServiceUrl(mapping.getFrom()).toRegExPattern(mapping.getUmdbServiceType());

                    boolean matchingButRemovedByUser = false;
                    for (int i = 0; i < nodes.getLength(); i++) {

                        Node serviceNode = nodes.item(i);
                        String fromServiceUrlNormalized = serviceNode.getTextContent();

                        // Pattern.matches needs the whole NAME text to match, not just a part of
                        // it.
                        if (Pattern.matches(regExPattern, fromServiceUrlNormalized)) {

                            // A blank target means the user chose to drop this service: the node
                            // is left unchanged, is not added to transformedUrls, and so is
                            // removed later only if cleanup runs.
                            if (StringUtils.isBlank(mapping.getTo())) {
                                matchingButRemovedByUser = true;
                                continue;
                            }

                            // get the username from the matched from url if exists
                            Pattern usernamePattern = Pattern.compile(regExPattern);
                            Matcher agsUsernameMatcher = usernamePattern.matcher(fromServiceUrlNormalized);
                            // Group 2 of the pattern built by CompositeFromServiceUrl is read as
                            // the ArcGIS username; the pattern must define that group, or group(2)
                            // throws and this mapping fails. Without a find the username is empty.
                            String username = agsUsernameMatcher.find() ? agsUsernameMatcher.group(2) : "";
                            // in case credentials have been selected - this needs to be set and will have presedence
                            ArcGisServerPropertyDto agsCredentials = mapping.getToSelectedCredential();
                            // A credential selected for the target overrides the username taken
                            // from the source URL.
                            if (agsCredentials != null) {
                                username = agsCredentials.getUsername();
                            }

                            String toServiceUrlNormalized = toNormalizedUmdbUrl(mapping.getTo(), mapping.getUmdbServiceType(), username);

                            // The first service rewritten to a given target keeps it; any later
                            // service that would get the same normalized URL keeps its old NAME,
                            // and its whole UM_SERVICE element is queued for removal. Example: two
                            // services both mapped to one target leave one rewritten service and
                            // one conflict.
                            if (transformedUrls.contains(toServiceUrlNormalized)) {
                                // conflict - the target URL was already assigned to another service
                                conflictingServiceNodes.add(serviceNode.getParentNode());
                                continue;
                            }

                            // set the new URL
                            serviceNode.setTextContent(toServiceUrlNormalized);
                            ApplicationManager.protocol.debug(dto,String.format("URL transformation [%s] :: [%s] :: [%s] -> [%s] :: OK", urlType,
                                                                    mapping.getUmdbServiceType(), fromServiceUrlNormalized, toServiceUrlNormalized));
                            countTransformed++;
                            transformedUrls.add(toServiceUrlNormalized);
                        }
                    }

                    // A mapping whose matches were all skipped as conflicts also ends with a zero
                    // count and logs the no-match warning; only matches dropped by a blank target
                    // suppress it.
                    if (countTransformed > 0) {
                        addCount(urlType, countTransformed);
                    } else if (!matchingButRemovedByUser) {
                        ApplicationManager.protocol.warn(dto,String.format("URL transformation [%s] :: [%s] :: no match :: [fromUrl: %s]",
                                                                                                        urlType, mapping.getUmdbServiceType(), mapping.getFrom()));
                    }

                } catch (UrlTransformRegExException e) {
                    th = e;
                    log.error("UrlTransformRegExException: ", e);
                } catch (UrlTransformException e) {
                    th = e;
                    log.error("UrlTransformException: ", e);
                } catch (XPathExpressionException e) {
                    th = e;
                    log.error("XPathExpressionException: ", e);
                } catch (Throwable e) {
                    th = e;
                    log.error("UncheckedException: ", e);
                } finally {
                    if (th != null) {
                        failed = true;
                        ApplicationManager.protocol.error(dto, String.format("URL transformation [%s] :: FAILED\n%s", urlType, th.getMessage()));
                    }
                }
            }
        }

        // removeConflictingServiceNodes is evaluated first in the expression, so the conflicts are
        // removed from the DOM even when a mapping already failed; its false result also marks the
        // pass failed.
        failed = !removeConflictingServiceNodes(doc, dto, transformedUrls, conflictingServiceNodes) || failed;

        if (failed) {
            // A failed pass skips both cleanup and the file write; the warning tells the user that
            // the configured cleanup did not run.
            if (isCleanupConfigured()) {
                ApplicationManager.protocol.warn(dto, String.format("File Cleanup :: ignored since migration failed!"));
            }
        } else {

            // perform transformation and write updated dump-File
            getTransformer().transform(new DOMSource(doc), new StreamResult(xml));

            // The dump has already been overwritten here. An empty transformedUrls means no
            // mapping rewrote any service, and with cleanup configured every service would then be
            // removed.
            if (transformedUrls.isEmpty()) {
                ApplicationManager.protocol.warn(dto, "URL transformation :: no matching URLs in dump");
            }

            // Cleanup parses the file just written, so it sees the rewrites and the conflict
            // removals; its result replaces failed, which is false at this point.
            if (isCleanupConfigured()) {
                failed = !cleanup(xml, dto, transformedUrls);
            }
        }

        return !failed;
    }

    /**
     * Depends on the public transform having stored the config first; a null configuration means
     * no cleanup.
     */
    private boolean isCleanupConfigured() {
        return configuration != null && configuration.performCleanup();
    }

    /**
     * Keeps only services whose NAME equals a rewritten target URL and removes all others, which
     * includes services no mapping matched and services whose mapping had a blank target. Only
     * XPath and removal errors are reported here and turn into false; parse and write errors
     * propagate to the public transform, which sets NOK.
     */
    private boolean cleanup(File transformedXml, DumpFileDto dto, Collection<String> transformedUrls) throws SAXException, IOException, ParserConfigurationException, TransformerException {
        boolean failed = false;

        try {

            Document doc = getDocBuildfactory().newDocumentBuilder().parse(transformedXml);

            // retrieve all UM_SERVICE NAME nodes -> needs to be looped and checked
            XPathExpression xpExp = xPathFactory.newXPath().compile(XPATH_SERVICE_NAME);
            NodeList nodes = (NodeList) xpExp.evaluate(doc, XPathConstants.NODESET);

            int total = nodes.getLength();
            // total and transformed only feed the debug log; transformed counts distinct target
            // URLs, not services.
            int transformed = transformedUrls.size();

            // collect
            Collection<String> serviceIdsToRemove = new HashSet<String>();
            Collection<String> referencedFeatureClassIds = new HashSet<String>();
            Collection<String> unreferencedFeatureClassIds = new HashSet<String>();
            for (int i = 0; i < nodes.getLength(); i++) {
                // NAME
                Node serviceNameNode = nodes.item(i);
                // SERVICE
                Node serviceNode = serviceNameNode.getParentNode();

                String nodeContent = serviceNameNode.getTextContent();

                if (transformedUrls.contains(nodeContent)) {
                    // this service was transformed - its feature classes stay referenced
                    referencedFeatureClassIds.addAll(getFeatureClassIds(serviceNode));
                } else {
                    // A service without an ID child adds no ID, since addIgnoreNull skips null,
                    // but its feature classes are still collected.
                    CollectionUtils.addIgnoreNull(serviceIdsToRemove, getTextContentOfChildNode(serviceNode, "ID"));
                    unreferencedFeatureClassIds.addAll(getFeatureClassIds(serviceNode));
                }
            }

            // remove services
            String removedProjRefs = removeServiceRefFromUmProjects(doc, serviceIdsToRemove);
            // Feature class IDs were gathered from the service nodes before any removal, so the
            // helpers below need only the ID sets and can run before the services themselves are
            // removed.
            String removedTemplRefs = removeServiceRefFromUmTemplates(doc, serviceIdsToRemove);
            // A feature class is removed only if no kept service still uses it. Example: removed
            // services use {A, B}, kept services use {B}; subtract gives {A}.
            Collection<String> featureClassIdsToRemove = CollectionUtils.subtract(unreferencedFeatureClassIds, referencedFeatureClassIds);
            String removedFeatClassRefs = removeUmFeatureClass(doc, featureClassIdsToRemove);
            int removed = removeUmServices(doc, serviceIdsToRemove);

            // perform transformation and write updated dump-File
            getTransformer().transform(new DOMSource(doc), new StreamResult(transformedXml));

            // The removed field reads: service count, project refs, template refs, then the nested
            // feature class, datasource and table counts.
            ApplicationManager.protocol.debug(dto, String.format("File Cleanup [UM_SERVICE] :: total [%s] transformed [%s] removed [%s | %s | %s | %s]", total, transformed, removed,
                                                                                            removedProjRefs, removedTemplRefs, removedFeatClassRefs));

        } catch (XPathExpressionException e) {
            ApplicationManager.protocol.error(dto,String.format("File Cleanup :: FAILED\n%s",e.getMessage()));
            failed = true;
        } catch (UrlTransformException e) {
            ApplicationManager.protocol.error(dto,String.format("File Cleanup :: FAILED :: %s",e.getMessage()));
            failed = true;
        }

        return !failed;
    }

    /**
     * Removes the queued conflicting services from the in-memory document, which the caller writes
     * later. Feature classes count as still referenced when a service that stays, rewritten or
     * untouched, uses them; those used only by conflicting services are removed. Returns true at
     * once when there is nothing to remove.
     */
    private static boolean removeConflictingServiceNodes(Document doc, DumpFileDto dto, Collection<String> transformedUrls, Collection<Node> conflictingServiceNodes) {
        if (conflictingServiceNodes.isEmpty()) {
            return true;
        }

        boolean failed = false;

        try {

            // retrieve all UM_SERVICE nodes -> needs to be looped and checked
            XPathExpression xpExp = xPathFactory.newXPath().compile(XPATH_SERVICE);
            NodeList nodes = (NodeList) xpExp.evaluate(doc, XPathConstants.NODESET);

            // collect feature classes still referenced by the services that stay
            Collection<String> serviceIdsToRemove = new HashSet<String>();
            Collection<String> referencedFeatureClassIds = new HashSet<String>();
            Collection<String> unreferencedFeatureClassIds = new HashSet<String>();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node serviceNode = nodes.item(i);

                // NAME is read per service because this query selects UM_SERVICE elements rather
                // than their NAME children.
                String nodeContent = getTextContentOfChildNode(serviceNode, "NAME");

                if (transformedUrls.contains(nodeContent) || !conflictingServiceNodes.contains(serviceNode)) {
                    // this service stays - its feature classes stay referenced
                    referencedFeatureClassIds.addAll(getFeatureClassIds(serviceNode));
                }
            }

            // the nodes needs to be added to the services to remove
            for (Node cn : conflictingServiceNodes) {
                CollectionUtils.addIgnoreNull(serviceIdsToRemove, getTextContentOfChildNode(cn, "ID"));
                unreferencedFeatureClassIds.addAll(getFeatureClassIds(cn));
            }

            String removedProjRefs = removeServiceRefFromUmProjects(doc, serviceIdsToRemove);
            String removedTemplRefs = removeServiceRefFromUmTemplates(doc, serviceIdsToRemove);
            Collection<String> featureClassIdsToRemove = CollectionUtils.subtract(unreferencedFeatureClassIds, referencedFeatureClassIds);
            String removedFeatClassRefs = removeUmFeatureClass(doc, featureClassIdsToRemove);
            int removed = removeUmServices(doc, serviceIdsToRemove);

            // total here is the number of distinct conflicting service IDs.
            ApplicationManager.protocol.debug(dto,String.format("Conflicting Service Nodes REMOVED :: total [%s] removed [%s | %s | %s | %s] :: IDs: %s",
                    serviceIdsToRemove.size(), removed, removedProjRefs, removedTemplRefs, removedFeatClassRefs, serviceIdsToRemove));

        } catch (XPathExpressionException e) {
            ApplicationManager.protocol.error(dto,String.format("Conflicting Service Nodes REMOVED :: FAILED\n%s",e.getMessage()));
            failed = true;
        } catch (UrlTransformException e) {
            ApplicationManager.protocol.error(dto,String.format("Conflicting Service Nodes REMOVED :: FAILED :: %s",e.getMessage()));
            failed = true;
        }

        return !failed;
    }

    /**
     * Returns a log fragment such as UM_PROJECT REFs [3] holding the number of SERVICE_ID
     * references removed; an empty ID set gives [0] without querying. Any error is rethrown as
     * UrlTransformException naming the XPath.
     */
    private static String removeServiceRefFromUmProjects(Document doc, Collection<String> serviceIds) throws UrlTransformException {
        StringBuilder sb = new StringBuilder("UM_PROJECT REFs [%s]");

        if (CollectionUtils.isEmpty(serviceIds)) {
            return String.format(sb.toString(), 0);
        }

        int removed = 0;

        final String XPATH = "/GeoUserManagement/UM_PROJECT/UM_PROJECT_SERVICE/SERVICE_ID";
        try {
            XPathExpression xpExp = xPathFactory.newXPath().compile(XPATH);
            NodeList nodes = (NodeList) xpExp.evaluate(doc, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {

                Node serviceIdNode = nodes.item(i);
                String id = serviceIdNode.getTextContent();

                if (serviceIds.contains(id)) {
                    // remove the service reference
                    Node parent = serviceIdNode.getParentNode();
                    parent.removeChild(serviceIdNode);
                    removed++;
                    // remove the project service entry if it has no child nodes anymore
                    if (!parent.hasChildNodes() ) {
                        parent.getParentNode().removeChild(parent);
                    }
                }
            }
        } catch (Throwable e) {
            throw new UrlTransformException(String.format("remove REF [%s]\n%s", XPATH, e.getMessage()));
        }

        return String.format(sb.toString(), removed);
    }

    /**
     * Works like the project variant, but an emptied UM_TEMPLATE_SERVICE element is kept.
     */
    private static String removeServiceRefFromUmTemplates(Document doc, Collection<String> serviceIds) throws UrlTransformException {
        StringBuilder sb = new StringBuilder("UM_TEMPLATE REFs [%s]");

        if (CollectionUtils.isEmpty(serviceIds)) {
            return String.format(sb.toString(), 0);
        }

        int removed = 0;

        final String XPATH = "/GeoUserManagement/UM_TEMPLATE/UM_TEMPLATE_SERVICE/SERVICE_ID";
        try {
            XPathExpression xpExp = xPathFactory.newXPath().compile(XPATH);
            NodeList nodes = (NodeList) xpExp.evaluate(doc, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {

                Node serviceIdNode = nodes.item(i);
                String id = serviceIdNode.getTextContent();

                if (serviceIds.contains(id)) {
                    // remove the service reference
                    Node parent = serviceIdNode.getParentNode();
                    parent.removeChild(serviceIdNode);
                    removed++;
                }
            }
        } catch (Throwable e) {
            throw new UrlTransformException(String.format("remove REF [%s]\n%s", XPATH, e.getMessage()));
        }

        return String.format(sb.toString(), removed);
    }

    /**
     * Removes UM_FEATURECLASS elements whose ID is in the set, together with the datasources that
     * only those feature classes use. The result nests the helpers' counts, e.g. UM_FEATURECLASS
     * [2 | UM_DATASOURCE [1 | UM_TABLE [3]]].
     */
    private static String removeUmFeatureClass(Document doc, Collection<String> featureClassIds) throws UrlTransformException {
        StringBuilder sb = new StringBuilder("UM_FEATURECLASS [%s]");

        if (CollectionUtils.isEmpty(featureClassIds)) {
            return String.format(sb.toString(), 0);
        }

        // Nodes are collected first and detached after the scan, so the loop reads every
        // DATASOURCE_ID before any feature class leaves the tree.
        Collection<Node> fcToRemove = new LinkedHashSet<Node>();

        final String XPATH = "/GeoUserManagement/UM_FEATURECLASS/ID";
        String removedFcRefs = null;
        try {
            XPathExpression xpExp = xPathFactory.newXPath().compile(XPATH);
            NodeList nodes = (NodeList) xpExp.evaluate(doc, XPathConstants.NODESET);

            Collection<String> referencedDatasourceIds = new HashSet<String>();
            Collection<String> unreferencedDatasourceIds = new HashSet<String>();
            for (int i = 0; i < nodes.getLength(); i++) {

                Node fcIdNode = nodes.item(i);
                Node fcNode = fcIdNode.getParentNode();
                String id = fcIdNode.getTextContent();

                if (featureClassIds.contains(id)) {
                    fcToRemove.add(fcNode);
                    // requires the DATASOURCE_ID to be added
                    CollectionUtils.addIgnoreNull(unreferencedDatasourceIds, getTextContentOfChildNode(fcNode, "DATASOURCE_ID"));
                } else {
                    CollectionUtils.addIgnoreNull(referencedDatasourceIds, getTextContentOfChildNode(fcNode, "DATASOURCE_ID"));
                }
            }

            // A datasource is removed only if no kept feature class points to it, by the same
            // subtract rule as for feature classes.
            Collection<String> datasourceIdsToRemove = CollectionUtils.subtract(unreferencedDatasourceIds, referencedDatasourceIds);
            String removedDsRefs = removeUmDatasource(doc, datasourceIdsToRemove);

            for (Node fcNode : fcToRemove) {
                fcNode.getParentNode().removeChild(fcNode);
            }

            removedFcRefs = fcToRemove.size() +" | "+removedDsRefs;

        } catch (Throwable e) {
            throw new UrlTransformException(String.format("remove [%s]\n%s", XPATH, e.getMessage()));
        }

        return String.format(sb.toString(), removedFcRefs);
    }

    /**
     * Removes UM_DATASOURCE elements by ID and then, with the same IDs, the UM_TABLE elements
     * bound to them; returns the datasource count followed by the table fragment.
     */
    private static String removeUmDatasource(Document doc, Collection<String> datasourceIds) throws UrlTransformException {
        StringBuilder sb = new StringBuilder("UM_DATASOURCE [%s]");

        if (CollectionUtils.isEmpty(datasourceIds)) {
            return String.format(sb.toString(), 0);
        }

        final String XPATH = "/GeoUserManagement/UM_DATASOURCE/ID";

        int removed = 0;
        String removedDsRefs = null;
        try {
            XPathExpression xpExp = xPathFactory.newXPath().compile(XPATH);
            NodeList nodes = (NodeList) xpExp.evaluate(doc, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                Node dsIdNode = nodes.item(i);
                String id = dsIdNode.getTextContent();

                if (datasourceIds.contains(id)) {
                    Node dsNode = dsIdNode.getParentNode();
                    dsNode.getParentNode().removeChild(dsNode);
                    removed++;
                }
            }
            // removeUmTable runs even when no datasource matched, since it gets the non-empty ID
            // set passed in here.
            removedDsRefs = removed +" | "+ removeUmTable(doc, datasourceIds);

        } catch (Throwable e) {
            throw new UrlTransformException(String.format("remove [%s]\n%s", XPATH, e.getMessage()));
        }

        return String.format(sb.toString(), removedDsRefs);
    }

    /**
     * Removes UM_TABLE elements whose DATASOURCE_ID text is in the set and reports the count; an
     * empty set gives [0].
     */
    private static String removeUmTable(Document doc, Collection<String> datasourceIds) throws UrlTransformException {
        StringBuilder sb = new StringBuilder("UM_TABLE [%s]");

        if (CollectionUtils.isEmpty(datasourceIds)) {
            return String.format(sb.toString(), 0);
        }

        final String XPATH = "/GeoUserManagement/UM_TABLE/DATASOURCE_ID";

        int removed = 0;
        try {
            XPathExpression xpExp = xPathFactory.newXPath().compile(XPATH);
            NodeList nodes = (NodeList) xpExp.evaluate(doc, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                Node tblDsIdNode = nodes.item(i);
                String id = tblDsIdNode.getTextContent();

                if (datasourceIds.contains(id)) {
                    Node tblNode = tblDsIdNode.getParentNode();
                    tblNode.getParentNode().removeChild(tblNode);
                    removed++;
                }
            }
        } catch (Throwable e) {
            throw new UrlTransformException(String.format("remove [%s]\n%s", XPATH, e.getMessage()));
        }

        return String.format(sb.toString(), removed);
    }

    /**
     * Removes each top-level UM_SERVICE whose ID text is in the set and returns how many were
     * removed, 0 for a null or empty set. If the dump holds duplicate IDs, every matching service
     * is removed.
     */
    private static int removeUmServices(Document doc, Collection<String> serviceIds) throws UrlTransformException {

        if (CollectionUtils.isEmpty(serviceIds)) {
            return 0;
        }

        int removed = 0;

        final String XPATH = "/GeoUserManagement/UM_SERVICE/ID";
        try {

            XPathExpression xpProjectServiceId = xPathFactory.newXPath().compile(XPATH);
            NodeList nodes = (NodeList) xpProjectServiceId.evaluate(doc, XPathConstants.NODESET);

            for (int i = 0; i < nodes.getLength(); i++) {

                Node serviceIdNode = nodes.item(i);
                String id = serviceIdNode.getTextContent();

                if (serviceIds.contains(id)) {
                    Node serviceNode = serviceIdNode.getParentNode();
                    serviceNode.getParentNode().removeChild(serviceNode);
                    removed++;
                }
            }
        } catch (Throwable e) {
            throw new UrlTransformException(String.format("remove [%s]\n%s", XPATH, e.getMessage()));
        }

        return removed;
    }

    /**
     * Looks only at direct children and returns the text of the first one with the given name, or
     * null when there is none; callers pair this with addIgnoreNull to skip missing values.
     */
    private static String getTextContentOfChildNode(Node parentNode, String childNodeName) {
        NodeList childNodes = parentNode.getChildNodes();
        for (int j = 0; j < childNodes.getLength(); j++) {
            if (StringUtils.equals(childNodes.item(j).getNodeName(), childNodeName)) {
                return childNodes.item(j).getTextContent();
            }
        }
        return null;
    }

    /**
     * Collects the FEATURECLASS_ID of each direct UM_LAYER child of a service; layers without one
     * are skipped and repeated IDs collapse in the set.
     */
    private static Collection<String> getFeatureClassIds(Node serviceNode) {
        Collection<String> ids = new HashSet<String>();

        Collection<Node> umLayerNodes = getChildNodes(serviceNode, "UM_LAYER");
        for (Node layerNode : umLayerNodes) {
            CollectionUtils.addIgnoreNull(ids, getTextContentOfChildNode(layerNode, "FEATURECLASS_ID"));
        }

        return ids;
    }

    /**
     * Returns the direct children with the given name in document order; deeper descendants are
     * not searched.
     */
    private static Collection<Node> getChildNodes(Node parentNode, String childNodeName) {
        Collection<Node> nodes = new LinkedHashSet<Node>();
        NodeList childNodes = parentNode.getChildNodes();
        for (int j = 0; j < childNodes.getLength(); j++) {
            if (StringUtils.equals(childNodes.item(j).getNodeName(), childNodeName)) {
                nodes.add(childNodes.item(j));
            }
        }
        return nodes;
    }

    /**
     * Normalizes a given REST service URL. Depending on the service type different patterns are
     * used.
     *
     * @param toUrl
     * @param serviceType
     * @param agsUsername
     * @return Normalized UMDB URL
     * @throws UrlTransformException
     */
    static String toNormalizedUmdbUrl(String toUrl, UrlTypeUmdb serviceType, String agsUsername) throws UrlTransformException {
        // A blank target is rejected with NullArgumentException, an unchecked exception, not with
        // the declared UrlTransformException.
        if (StringUtils.isBlank(toUrl)) {
            throw new NullArgumentException("toUrl");
        }

        // All four ArcGIS and REST types share one format and are written with REST's normalized
        // string, not their own.
        if (serviceType == UrlTypeUmdb.AGSLOCAL || serviceType == UrlTypeUmdb.AGSPUBLIC ||
                serviceType == UrlTypeUmdb.AGSIMAGE || serviceType == UrlTypeUmdb.REST) {
            // normalize the URL
            String restUsernameNotation = StringUtils.isNotBlank(agsUsername) ? agsUsername.trim() : "null";
            String checkedToUrl = StringUtil.toLowerCase(toUrl).replace("rest/services/", "");
            Pair<String, String> serverAndService = StringUtil.splitStringAtPosition(checkedToUrl, checkedToUrl.lastIndexOf("/"));
            // A null pair from the split is reported as a URL that cannot be split.
            if (serverAndService != null) {
                return String.format("%s|%s@%s|%s", UrlTypeUmdb.REST.getNormalizedString(),
                        restUsernameNotation, serverAndService.getLeft(), serverAndService.getRight());
            } else {
                throw new UrlTransformException(String.format("skipping :: not splitable URL :: [toUrl: %s]", toUrl));
            }
        }
        // Other types keep the target URL as given, prefixed with their own normalized string and
        // a bar.
        return String.format("%s|%s", serviceType.getNormalizedString(), toUrl);
    }
}
