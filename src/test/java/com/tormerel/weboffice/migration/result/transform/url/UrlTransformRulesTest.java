/*
 * Checks the rules the URL transformation rests on, on the application that WebTestSupport starts
 * once per JVM. The regex built from a source service and the normalized dump URL are checked by
 * their strings. transform writes the given project XML to a temporary file and runs
 * AbstractUrlTransformer on it in place with one UrlMappingDto, always as an uploaded project and
 * map-service URL type. It returns the rewritten text, which the tests search for the attributes
 * and elements that must have changed or stayed.
 */
package com.tormerel.weboffice.migration.result.transform.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormerel.weboffice.migration.WebTestSupport;
import com.tormerel.weboffice.migration.dto.file.ProjectFileDto;
import com.tormerel.weboffice.migration.dto.mapping.UrlMappingDto;
import com.tormerel.weboffice.migration.dto.mapping.UserActionType;
import com.tormerel.weboffice.migration.util.CompositeFromServiceUrl;
import com.tormerel.weboffice.migration.util.constants.FileLoadType;
import com.tormerel.weboffice.migration.util.constants.mapping.AgsCredentialMappingDescriptionProject;
import com.tormerel.weboffice.migration.util.constants.mapping.MappingRemovalDescriptionProject;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlMappingDescriptionOnDemandProject;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlTypeUmdb;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the URL transformation rests on: dump URL patterns, credential mapping and removal. */
public class UrlTransformRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        // The returned root is not needed here.
        WebTestSupport.start();
    }

    /**
     * The file is rewritten in place and read back after the transformer returns; the temporary
     * file is left behind.
     */
    static String transform(String xml, UrlMappingDto mapping) throws Exception {
        File file = File.createTempFile("project", ".xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        new AbstractUrlTransformer().transform(file, new ProjectFileDto(file, FileLoadType.UPLOAD), UrlType.MAP_SERVICE, mapping);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void dumpServiceNamesMatchTheSourcePatternAndGetTheNormalizedTarget() throws Exception {
        // The source names server, service and dataframe separated by '#'; the pattern matches
        // AGSLOCAL dump entries.
        Pattern local = Pattern.compile(new CompositeFromServiceUrl("oldags#Streets#Layers").toRegExPattern(UrlTypeUmdb.AGSLOCAL));
        // "agslocal|bob@oldags|Streets//Layers" matches with the user in group 2; the user part is
        // optional, and another dataframe does not match.
        Matcher withUser = local.matcher("agslocal|bob@oldags|Streets//Layers");
        assertTrue(withUser.matches());
        assertEquals("bob", withUser.group(2));
        assertTrue(local.matcher("agslocal|oldags|Streets//Layers").matches());
        assertFalse(local.matcher("agslocal|oldags|Streets//Other").matches());
        try {
            // With no dataframe part the pattern can't be built, and UrlTransformRegExException is
            // thrown.
            new CompositeFromServiceUrl("oldags#Streets").toRegExPattern(UrlTypeUmdb.AGSLOCAL);
            throw new AssertionError("a local service needs a dataframe");
        } catch (UrlTransformRegExException expected) {
            // skipped mapping
        }
        assertEquals("rest|bob@http://new/arcgis/cities|mapserver",
                DumpUrlTransformer.toNormalizedUmdbUrl("http://new/arcgis/rest/services/Cities/MapServer", UrlTypeUmdb.AGSPUBLIC, "bob"));
        // A WMS URL is kept as given, and the user is not added.
        assertEquals("wms|http://new/wms?", DumpUrlTransformer.toNormalizedUmdbUrl("http://new/wms?", UrlTypeUmdb.WMS, "bob"));
    }

    @Test
    public void aTargetWithoutSelectedCredentialsDropsTheOldCredentials() throws Exception {
        // The mapping targets id_mapservice 1 and carries a credential mapping description, but
        // the target gets no credentials selected.
        UrlMappingDto mapping = new UrlMappingDto(Pair.of("id_mapservice", 1), "http://old/MapServer",
                UrlMappingDescriptionOnDemandProject.URL_AGS_ONPREMISE_SERVICE
                        .setAgsCredentialMappingDescription(AgsCredentialMappingDescriptionProject.CRED_AGS_ONPREMISE_SERVICE), null);
        mapping.setTo("http://new/MapServer");
        String result = transform("<SYNXML><WEBGIS><MAPELEMENTS><MAPCOLLECTION>"
                + "<AGS_ONPREMISE_SERVICE id_mapservice=\"1\" server=\"http://old/MapServer\" username=\"u\" pwd=\"p\"/>"
                + "<AGS_ONPREMISE_SERVICE id_mapservice=\"2\" server=\"http://old/MapServer\" username=\"u\" pwd=\"p\"/>"
                + "</MAPCOLLECTION></MAPELEMENTS></WEBGIS></SYNXML>", mapping);
        // Service 1, matched by id, gets the new server and loses username and pwd; service 2 has
        // the same old server but another id and keeps everything.
        assertTrue(result, result.contains("<AGS_ONPREMISE_SERVICE id_mapservice=\"1\" server=\"http://new/MapServer\"/>"));
        // The attributes are expected in alphabetical order in the output, as this string shows.
        assertTrue(result, result.contains("id_mapservice=\"2\" pwd=\"p\" server=\"http://old/MapServer\" username=\"u\""));
    }

    @Test
    public void removedMappingsDropTheServiceAndItsReferences() throws Exception {
        UrlMappingDto soap = new UrlMappingDto(Pair.of("id_mapservice", 3), "oldsoap#Layers",
                UrlMappingDescriptionOnDemandProject.URL_AGS_SOAP_MAPSERVICE
                        .setMappingRemovalDescription(MappingRemovalDescriptionProject.REMOVAL_AGS_SOAP_MAPSERVICE), null);
        // Activating the DELETE user action marks the mapping for removal.
        soap.getUserAction(UserActionType.DELETE).setActive(true);
        String result = transform("<SYNXML><WEBGIS><MAPELEMENTS><MAPCOLLECTION>"
                + "<AGS_ONPREMISE_SERVICE id_mapservice=\"3\" server=\"oldsoap\" dataframe=\"Layers\"/>"
                + "<AGS_ONPREMISE_SERVICE id_mapservice=\"4\" server=\"kept\"/></MAPCOLLECTION></MAPELEMENTS>"
                + "<LAYERCONFIG><TOC_CONFIG><MAPSERVICE_REFERENCE ref_mapservice=\"3\"/><MAPSERVICE_REFERENCE ref_mapservice=\"4\"/>"
                + "</TOC_CONFIG></LAYERCONFIG></WEBGIS></SYNXML>", soap);
        // Service 3 and its MAPSERVICE_REFERENCE are gone, while service 4 and its reference are
        // kept.
        assertFalse(result, result.contains("oldsoap") || result.contains("ref_mapservice=\"3\""));
        assertTrue(result, result.contains("server=\"kept\"") && result.contains("ref_mapservice=\"4\""));

        UrlMappingDto plot = new UrlMappingDto(Pair.of("id_mapservice", 5), "oldags#Print#Layers",
                UrlMappingDescriptionOnDemandProject.URL_AGS_PLOT_SERVICE, null);
        // An empty target alone, without a DELETE action set here, removes the print service
        // element.
        plot.setTo("");
        result = transform("<SYNXML><WEBGIS><TOOLS><TOOL_PRINT><AGS_ONPREMISE_PRINT_SERVICE id_mapservice=\"5\" server=\"x\"/>"
                + "</TOOL_PRINT></TOOLS></WEBGIS></SYNXML>", plot);
        assertFalse(result, result.contains("AGS_ONPREMISE_PRINT_SERVICE"));
    }
}
