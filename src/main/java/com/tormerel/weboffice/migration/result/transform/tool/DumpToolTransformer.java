/*
 * Cleans custom tools out of a user-management dump after project migration. transform reads the
 * project's configured tools from the handler and, if any exist, has transformCustomTools rewrite
 * the target XML in place: configured tools get their description updated, unconfigured tools
 * whose name matches the custom-tool pattern are deleted, and role links to deleted tool IDs are
 * stripped. The outcome is reported by setting the file DTO status to OK or NOK and writing debug
 * or error entries to the protocol.
 */
package com.tormerel.weboffice.migration.result.transform.tool;

import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.dto.custom.ProjectToolMigratedDto;
import com.tormerel.weboffice.migration.dto.file.DumpFileDto;
import com.tormerel.weboffice.migration.result.transform.WoProjectMigratedHandler;
import com.tormerel.weboffice.migration.util.XmlUtil;
import com.tormerel.weboffice.migration.util.constants.FileStatus;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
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
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DumpToolTransformer extends AbstractToolTransformer implements ToolTransformer<DumpFileDto> {

    private static Logger log = LoggerFactory.getLogger(DumpToolTransformer.class);

    private final WoProjectMigratedHandler projectMigratedHandler;

    /**
     * Each match is a tool's NAME element; its parent is the access-flag element that is updated
     * or removed.
     */
    private static final String XPATH_TOOL_NAME = "/GeoUserManagement/UM_APP_APPLICATION/UM_APP_ACCESSFLAG/NAME";
    private static final String XPATH_ROLE_ACCESSFLAG_ID = "/GeoUserManagement/UM_APP_APPLICATION/UM_APP_ROLE/UM_APP_ROLE_ACCESSFLAG/ACCESSFLAG_ID";

    private static final String TOOL_ID = "ID";
    private static final String TOOL_DESC = "DESCRIPTION";
    private static final String APP_ROLE_NAME = "NAME";

    public DumpToolTransformer(WoProjectMigratedHandler projectMigratedHandler) {
        this.projectMigratedHandler = projectMigratedHandler;
    }

    @Override
    public void transform(File fromXml, File toXml, DumpFileDto dto) {
        Exception exception = null;

        Collection<ProjectToolMigratedDto> toolConfigurations = projectMigratedHandler.getToolConfigurations();
        // On an empty or null list the method returns before the try block, so the finally block
        // never runs and the DTO status is left as it was.
        if (CollectionUtils.isEmpty(toolConfigurations)) {
            // no tool configurations -> nothing to do...
            return;
        }

        try {
            transformCustomTools(toXml, dto, toolConfigurations);
        } catch (ParserConfigurationException e) {
            exception = e;
            log.error("ParserConfigurationException: ", e);
        } catch (TransformerException e) {
            exception = e;
            log.error("TransformerException: ", e);
        } catch (IOException e) {
            exception = e;
            log.error("IOException: ", e);
        } catch (SAXException e) {
            exception = e;
            log.error("SAXException: ", e);
        } catch (Exception e) {
            exception = e;
            log.error("UncheckedException: ", e);
        } finally {
            // Exactly one status is set: NOK with a protocol error if any step threw, OK
            // otherwise; a failed run can leave the file unwritten because serialization is the
            // last step.
            if (exception != null) {
                dto.setStatus(FileStatus.NOK);
                ApplicationManager.protocol.error(dto, String.format("Tool transformation :: FAILED"));
                log.error("tool transformation failed.", exception);
            } else {
                dto.setStatus(FileStatus.OK);
            }
        }

    }

    private void transformCustomTools(File xml, DumpFileDto dto, Collection<ProjectToolMigratedDto> toolConfigurations)
            throws SAXException, IOException, ParserConfigurationException, TransformerException,
            XPathExpressionException {
        Document doc = getDocBuildfactory().newDocumentBuilder().parse(xml);
        XPathExpression xp = xPathFactory.newXPath().compile(XPATH_TOOL_NAME);
        // get all tool nodes
        NodeList nodes = (NodeList) xp.evaluate(doc, XPathConstants.NODESET);

        // removed tool ids
        Set<String> removedToolIds = new HashSet<>();
        // Needs at least one character on each side, so "A_CUSTOMTOOL1" matches while
        // "_CUSTOMTOOLX" and "X_CUSTOMTOOL" do not; matches() tests the whole name.
        Pattern toolNamePattern = Pattern.compile(".+_CUSTOMTOOL.+");

        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            Node parentNode = node.getParentNode();

            String toolNameUmdb = node.getTextContent();

            boolean keepToolInDump = false;

            // The label lets the inner child scan leave all configuration matching once a
            // description is written; if the access flag has no DESCRIPTION child the tool is
            // still kept and later configurations are checked.
            toolConfigLoop: for (ProjectToolMigratedDto toolDto : toolConfigurations) {

                // keep tool if it is in the list of configured tools for the project
                if (StringUtils.equals(toolNameUmdb, toolDto.getOriginalName())) {
                    keepToolInDump = true;

                    // (RE)set description
                    NodeList childNodes = parentNode.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++) {
                        // set tool description
                        if (StringUtils.equals(childNodes.item(j).getNodeName(), TOOL_DESC)) {
                            childNodes.item(j).setTextContent(toolDto.getDescription());
                            ApplicationManager.protocol.debug(dto,
                                    String.format("Tool UPDATED [%s] :: OK", toolNameUmdb));
                            break toolConfigLoop;
                        }
                    }

                }
            }

            // remove custom tool from dump if it is not in the list of configured tools of the project
            Matcher nameMatcher = toolNamePattern.matcher(toolNameUmdb);
            // Tools that are not custom stay in the dump even when unconfigured.
            if (!keepToolInDump && nameMatcher.matches()) {
                // The ID is recorded before removal so role links can be cleaned in the second
                // pass; a null ID is skipped and duplicates collapse in the set.
                CollectionUtils.addIgnoreNull(removedToolIds, XmlUtil.getNodeValue(parentNode, TOOL_ID));
                // Removes the whole access-flag element, not only its NAME.
                parentNode.getParentNode().removeChild(parentNode);
                ApplicationManager.protocol.debug(dto, String.format("Tool REMOVED [%s] :: OK", toolNameUmdb));
            }

        }

        XPathExpression xpRoleId = xPathFactory.newXPath().compile(XPATH_ROLE_ACCESSFLAG_ID);
        NodeList nodesRoleId = (NodeList) xpRoleId.evaluate(doc, XPathConstants.NODESET);

        Map<String, Integer> appRoleToolRemoval = new HashMap<String, Integer>();

        for (int i = 0; i < nodesRoleId.getLength(); i++) {
            Node node = nodesRoleId.item(i);
            Node parentNode = node.getParentNode();

            for (String idToRemove : removedToolIds) {
                if (StringUtils.equals(idToRemove, node.getTextContent())) {
                    // The role name comes from the link's parent element, which the XPath makes a
                    // UM_APP_ROLE.
                    String appRoleName = XmlUtil.getNodeValue(parentNode.getParentNode(), APP_ROLE_NAME);
                    // The whole link element is removed from the role.
                    parentNode.getParentNode().removeChild(parentNode);

                    // Counts removed links per role; e.g. two links removed under role "Editor"
                    // yield Editor=2.
                    incValue(appRoleToolRemoval, appRoleName);
                }
            }

        }

        if (MapUtils.isNotEmpty(appRoleToolRemoval)) {
            for (Map.Entry<String, Integer> e : appRoleToolRemoval.entrySet()) {
                ApplicationManager.protocol.debug(dto, String.format("APP ROLE UPDATED [%s] - Tools removed: %s :: OK",
                        e.getKey(), e.getValue()));
            }
        }

        // Overwrites the same file that was parsed, with the UTF-8 encoding set in the base class.
        getTransformer().transform(new DOMSource(doc), new StreamResult(xml));
    }

    /**
     * Silently ignores a null map or a blank key, so links whose role has no name are not counted;
     * an absent key starts at 1 and each later call adds 1.
     */
    private static void incValue(Map<String, Integer> map, String key) {
        if (map == null) {
            return;
        }
        if (StringUtils.isBlank(key)) {
            return;
        }

        if (map.containsKey(key)) {
            int v = map.get(key);
            map.put(key, v + 1);
        } else {
            map.put(key, 1);
        }
    }
}
