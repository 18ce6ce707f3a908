/*
 * Runs mapping and migration end to end. MappingServlet reads the URLs found in an uploaded dump,
 * an application configuration and an uploaded project, and proposes targets from a local ArcGIS
 * server. MigrationServlet takes the mappings back as JSON and writes migrated files, which the
 * tests download and inspect. Each test starts from the files that loadFiles puts in place and
 * ends with deleteUploads, so one test's uploads do not reach the next. migrate() shows the
 * required order: fetch the mappings, fill in targets and credentials in that same JSON, then post
 * it whole.
 */
package com.tormerel.weboffice.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import arcgis.ArcGisServerStandIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tormerel.commons.util.FileSystemUtil;
import com.tormerel.weboffice.migration.file.path.WorkPaths;
import com.tormerel.weboffice.migration.servlet.AppConfigFileServlet;
import com.tormerel.weboffice.migration.servlet.DumpFileUploadServlet;
import com.tormerel.weboffice.migration.servlet.MappingServlet;
import com.tormerel.weboffice.migration.servlet.MigrationServlet;
import com.tormerel.weboffice.migration.servlet.ProjectFilesServlet;
import com.tormerel.weboffice.migration.servlet.WoInstanceServlet;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServlet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** URL mapping against the ArcGIS Server stand-in, migration of each file kind, and the result downloads. */
public class MigrationJobsTest {

    /**
     * Full REST URL of a map service on the old server. It appears both in the project attributes
     * and in the dump service name, so both files map to one target.
     */
    static final String OLD_SERVICE = "http://oldags/arcgis/rest/services/Cities/MapServer";
    static final String APPCONFIG = "<?xml version=\"1.0\"?>\n<APPLICATION version=\"105.2.0\"><WEBGIS output_url=\"http://oldhost/output\"/></APPLICATION>\n";
    /**
     * Project with two kinds of service reference. One is an AGS_ONPREMISE_SERVICE with a full URL
     * and credentials. The other is an AGS_MAPSERVICE given as server, service and dataframe,
     * which the mapping lists as oldags#Streets#Layers.
     */
    static final String PROJECT = "<?xml version=\"1.0\"?>\n<SYNXML version=\"105.2.0\"><WEBGIS><MAPELEMENTS><MAPCOLLECTION>"
            + "<AGS_ONPREMISE_SERVICE id_mapservice=\"1\" server=\"" + OLD_SERVICE + "\" server_normalized=\"" + OLD_SERVICE
            + "\" username=\"old\" pwd=\"old\"/>"
            + "<AGS_MAPSERVICE id_mapservice=\"2\" server=\"oldags\" service=\"Streets\" dataframe=\"Layers\"/>"
            + "</MAPCOLLECTION></MAPELEMENTS></WEBGIS></SYNXML>\n";
    /**
     * Dump services for the same two references: the agsinternet name carries the full URL, and
     * the agslocal name joins server, service and dataframe with | and //.
     */
    static final String DUMP = "<?xml version=\"1.0\"?>\n<GeoUserManagement><?Version 10,500?>"
            + "<UM_SERVICE><ID>1</ID><NAME>agsinternet|" + OLD_SERVICE + "</NAME></UM_SERVICE>"
            + "<UM_SERVICE><ID>2</ID><NAME>agslocal|oldags|Streets//Layers</NAME></UM_SERVICE></GeoUserManagement>\n";

    private static Path root;
    private static ArcGisServerStandIn arcGis;
    /**
     * Base URL with scheme and trailing slash; every expected target is this plus rest/services/
     * and the service path.
     */
    private static String arcGisUrl;

    @BeforeClass
    public static void start() throws Exception {
        root = WebTestSupport.start();
        // Started with the secured flag on, so the mapping request has to send the matching user
        // and password to get the service list.
        arcGis = new ArcGisServerStandIn(0, "gisuser", "gispass", true, Paths.get("stubs/arcgis/services.txt"));
        arcGis.start();
        arcGisUrl = "http://localhost:" + arcGis.getPort() + "/arcgis/";
    }

    @AfterClass
    public static void stop() {
        arcGis.stop();
    }

    /** a loaded instance with an application configuration, and an uploaded project and dump */
    @Before
    public void loadFiles() throws Exception {
        // The two list calls come after the instance is registered and before the cleanup. The
        // cleanup then empties both upload directories, so only the two uploads below remain.
        Path instance = root.resolve("instances/migration");
        Path configuration = instance.resolve("WEB-INF/classes/configuration");
        Files.createDirectories(configuration.resolve("projects"));
        Files.write(configuration.resolve("application_config.xml"), APPCONFIG.getBytes(StandardCharsets.UTF_8));
        FileJobsTest.call(new WoInstanceServlet(), "path", instance.toString());
        FileJobsTest.call(new AppConfigFileServlet());
        FileJobsTest.call(new ProjectFilesServlet());
        WorkPaths paths = ApplicationManager.getInjector().getInstance(WorkPaths.class);
        FileSystemUtil.cleanDir(paths.getTargetPathProjectUpload().toFile());
        FileSystemUtil.cleanDir(paths.getTargetPathDumpUpload().toFile());
        FileJobsTest.upload(new ProjectFilesServlet(), "project1.xml", PROJECT);
        FileJobsTest.upload(new DumpFileUploadServlet(), "dump.xml", DUMP);
    }

    @After
    public void deleteUploads() throws Exception {
        // Also called directly by migrationWithoutFilesAnswersEmptyResults; the status of these
        // deletes is not checked, so a file already gone does no harm.
        FileJobsTest.call(new ProjectFilesServlet(), "delfileupload", "project1.xml");
        FileJobsTest.call(new DumpFileUploadServlet(), "delfile", "dump.xml");
    }

    /**
     * Posts the JSON text as the request body with content type application/json.
     */
    static WebTestSupport.Response post(HttpServlet servlet, String json) throws Exception {
        WebTestSupport.Response response = new WebTestSupport.Response();
        servlet.service(WebTestSupport.request("POST", WebTestSupport.session(), "application/json",
                json.getBytes(StandardCharsets.UTF_8)), response.proxy);
        return response;
    }

    static JsonObject mapping() throws Exception {
        // Asks for mappings for all three file types with cleanup off, naming one ArcGIS server
        // and its credentials as the source of target options.
        return FileJobsTest.json(post(new MappingServlet(), "{\"configurations\":[{\"fileType\":\"UMDB\",\"cleanup\":false},"
                + "{\"fileType\":\"APPLICATION\",\"cleanup\":false},{\"fileType\":\"PROJECT\",\"cleanup\":false}],"
                + "\"agsProperties\":[{\"url\":\"" + arcGisUrl + "\",\"username\":\"gisuser\",\"pwd\":\"gispass\"}]}"));
    }

    /**
     * Looks in mappings.<urlType>.mappings for the entry whose from equals the given value,
     * skipping entries without from. The test fails when none matches.
     */
    static JsonObject mappingFrom(JsonObject mappings, String urlType, String from) {
        for (JsonElement mapping : mappings.getAsJsonObject(urlType).getAsJsonArray("mappings")) {
            if (mapping.getAsJsonObject().has("from") && from.equals(mapping.getAsJsonObject().get("from").getAsString())) {
                return mapping.getAsJsonObject();
            }
        }
        throw new AssertionError("no mapping from " + from);
    }

    /** maps the user's choices as the browser posts them back, and migrates */
    static JsonObject migrate() throws Exception {
        JsonObject mappings = mapping();
        JsonObject cities = mappingFrom(mappings, "MAP_SERVICE", OLD_SERVICE);
        // Cities gets an explicit target and the first offered credential. Other entries keep the
        // targets the mapping proposed, e.g. oldags#Streets#Layers keeps
        // Basemaps/Streets/MapServer.
        cities.addProperty("to", arcGisUrl + "rest/services/Cities/MapServer");
        cities.add("toSelectedCredential", cities.getAsJsonArray("toSelectCredentialOptions").get(0));
        // The output_url of the configuration is listed as a custom link and is replaced by hand.
        mappingFrom(mappings, "CUSTOM_LINK", "http://oldhost/output").addProperty("to", "http://newhost/output");
        // The changed JSON object is posted whole, so the migration sees every mapping, changed or
        // not.
        return FileJobsTest.json(post(new MigrationServlet(), mappings.toString()));
    }

    static String result(String fileType, String loadType, String name) throws Exception {
        // Downloads one migrated file chosen by file type, load type and name, and decodes it as
        // UTF-8.
        return new String(FileJobsTest.call(new MigrationServlet(), "filetype", fileType, "loadtype", loadType, "getfile", name)
                .bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void mappingListsTheFileUrlsWithTheStandInServicesAsTargets() throws Exception {
        JsonObject mappings = mapping();
        JsonObject cities = mappingFrom(mappings, "MAP_SERVICE", OLD_SERVICE);
        JsonArray options = cities.getAsJsonArray("toSelectOptions");
        // All five services of the server are offered, and the last is
        // Utilities/Geometry/GeometryServer.
        assertEquals(5, options.size());
        assertEquals(arcGisUrl + "rest/services/Utilities/Geometry/GeometryServer", options.get(4).getAsString());
        // The server#service#dataframe entry already has Basemaps/Streets/MapServer as its target,
        // with no choice made by the test.
        assertEquals(arcGisUrl + "rest/services/Basemaps/Streets/MapServer",
                mappingFrom(mappings, "MAP_SERVICE", "oldags#Streets#Layers").get("to").getAsString());
        // Each custom link names the files it was found in.
        assertEquals("application_config.xml",
                mappingFrom(mappings, "CUSTOM_LINK", "http://oldhost/output").getAsJsonArray("fileNames").get(0).getAsString());
    }

    @Test
    public void migrationWritesTheChosenTargetsAndRaisesTheVersion() throws Exception {
        JsonObject results = migrate();
        // Every file type must migrate with status OK and version V10_9; the file type serves as
        // the assertion message.
        for (String fileType : new String[] { "UMDB", "APPLICATION", "PROJECT" }) {
            JsonObject file = results.getAsJsonObject(fileType).getAsJsonArray("files").get(0).getAsJsonObject();
            assertEquals(fileType, "OK", file.get("status").getAsString());
            assertEquals(fileType, "V10_9", file.get("version").getAsString());
        }
        // The application configuration came from the instance, so its result is fetched with
        // loadType SERVER; the project and the dump use UPLOAD.
        String appConfig = result("APPLICATION", "SERVER", "application_config.xml");
        assertTrue(appConfig, appConfig.contains("<APPLICATION version=\"109.0.0\">") && appConfig.contains("http://newhost/output"));

        String project = result("PROJECT", "UPLOAD", "project1.xml");
        assertTrue(project, project.contains("server=\"" + arcGisUrl + "rest/services/Cities/MapServer\""));
        assertTrue(project, project.contains("username=\"gisuser\"") && project.contains("<SYNXML version=\"109.0.0\">"));
        // server_normalized is written in lower case, e.g. .../Cities/MapServer becomes
        // .../cities/mapserver.
        assertTrue(project, project.contains("server_normalized=\"" + arcGisUrl + "rest/services/cities/mapserver\""));
        // The AGS_MAPSERVICE with id 2 comes back as an AGS_ONPREMISE_SERVICE carrying the mapped
        // REST URL. The lookaheads accept the two attributes in either order within one tag.
        assertTrue(project, project.matches("(?s).*<AGS_ONPREMISE_SERVICE (?=[^>]*id_mapservice=\"2\")"
                + "(?=[^>]*server=\"" + arcGisUrl + "rest/services/Basemaps/Streets/MapServer\")[^>]*>.*"));

        String dump = result("UMDB", "UPLOAD", "dump.xml");
        // The dump version goes from 10,500 to 10,900. Service names become rest|user@ plus the
        // base URL and lower-case path|type, with null as the user for the service that got no
        // credential.
        assertTrue(dump, dump.contains("<?Version 10,900?>"));
        assertTrue(dump, dump.contains("<NAME>rest|gisuser@" + arcGisUrl + "cities|mapserver</NAME>"));
        assertTrue(dump, dump.contains("<NAME>rest|null@" + arcGisUrl + "basemaps/streets|mapserver</NAME>"));
    }

    @Test
    public void dumpMigrationKeepsWhatStaysReferencedAndTheTextLines() throws Exception {
        // Second old service, mapped below to the same target as OLD_SERVICE.
        String towns = "http://oldags/arcgis/rest/services/Towns/MapServer";
        // The project is uploaded again under the same name with other content. It adds a custom
        // select tool with flag A_CUSTOMTOOL1, and a service inside an export tool with a display
        // name.
        FileJobsTest.upload(new ProjectFilesServlet(), "project1.xml", "<?xml version=\"1.0\"?>\n<SYNXML version=\"105.2.0\"><WEBGIS>"
                + "<MAPELEMENTS><MAPCOLLECTION><AGS_ONPREMISE_SERVICE id_mapservice=\"1\" server=\"" + OLD_SERVICE + "\"/>"
                + "<AGS_ONPREMISE_SERVICE id_mapservice=\"2\" server=\"" + towns + "\"/></MAPCOLLECTION></MAPELEMENTS>"
                + "<TOOLS><TOOL_CUSTOM_SELECT um_acc_flag_id=\"A_CUSTOMTOOL1\"/><TOOLGROUP_EXPORT><TOOL_EPAPER>"
                + "<AGS_MAPSERVICE id_mapservice=\"5\" server=\"oldags\" service=\"Paper\" dataframe=\"Layers\">"
                + "<servicename><RESOURCE value=\"Paper service\"/></servicename></AGS_MAPSERVICE></TOOL_EPAPER></TOOLGROUP_EXPORT>"
                + "</TOOLS></WEBGIS></SYNXML>\n");
        // services 1 and 2 get one target, so 2 is removed; 3 keeps no mapping but shares feature class 20 with 2
        FileJobsTest.upload(new DumpFileUploadServlet(), "dump.xml", "<?xml version=\"1.0\"?>\n<GeoUserManagement><?Version 10,500?>\n"
                + "<UM_SERVICE><ID>1</ID><NAME>agsinternet|" + OLD_SERVICE + "</NAME></UM_SERVICE>\n"
                + "<UM_SERVICE><ID>2</ID><NAME>agsinternet|" + towns + "</NAME><UM_LAYER><FEATURECLASS_ID>20</FEATURECLASS_ID></UM_LAYER></UM_SERVICE>\n"
                + "<UM_SERVICE><ID>3</ID><NAME>agsinternet|http://other/Roads</NAME><UM_LAYER><FEATURECLASS_ID>20</FEATURECLASS_ID></UM_LAYER></UM_SERVICE>\n"
                + "<UM_FEATURECLASS><ID>20</ID><DATASOURCE_ID>200</DATASOURCE_ID></UM_FEATURECLASS><UM_DATASOURCE><ID>200</ID></UM_DATASOURCE>\n"
                + "<UM_APP_APPLICATION><UM_APP_ACCESSFLAG><ID>7</ID><NAME>A_CUSTOMTOOL1</NAME><DESCRIPTION/></UM_APP_ACCESSFLAG>"
                + "<UM_APP_ACCESSFLAG><ID>8</ID><NAME>A_CUSTOMTOOL2</NAME><DESCRIPTION/></UM_APP_ACCESSFLAG><UM_APP_ROLE><NAME>Editor</NAME>"
                + "<UM_APP_ROLE_ACCESSFLAG><ACCESSFLAG_ID>7</ACCESSFLAG_ID></UM_APP_ROLE_ACCESSFLAG>"
                + "<UM_APP_ROLE_ACCESSFLAG><ACCESSFLAG_ID>8</ACCESSFLAG_ID></UM_APP_ROLE_ACCESSFLAG></UM_APP_ROLE></UM_APP_APPLICATION>\n"
                + "<UM_CONFIGURATIONITEM><CATEGORY>note</CATEGORY><VALUE>line one\nline two</VALUE></UM_CONFIGURATIONITEM></GeoUserManagement>\n");
        JsonObject mappings = mapping();
        // A service inside a tool is listed under SERVICE, with the name taken from its RESOURCE
        // value.
        assertEquals("Paper service", mappingFrom(mappings, "SERVICE", "oldags#Paper#Layers").get("serviceName").getAsString());
        mappingFrom(mappings, "MAP_SERVICE", OLD_SERVICE).addProperty("to", arcGisUrl + "rest/services/Cities/MapServer");
        // The mappings are posted without choosing any credential, unlike in migrate().
        mappingFrom(mappings, "MAP_SERVICE", towns).addProperty("to", arcGisUrl + "rest/services/Cities/MapServer");
        post(new MigrationServlet(), mappings.toString());

        String dump = result("UMDB", "UPLOAD", "dump.xml");
        // Service 2 is removed and 3 stays. Feature class 20 and data source 200 stay because
        // service 3 still refers to them.
        assertTrue(dump, dump.contains("<ID>3</ID>") && !dump.contains("<ID>2</ID>"));
        assertTrue(dump, dump.contains("<ID>20</ID>") && dump.contains("<ID>200</ID>"));
        // Access flag 7, used by the project's custom tool, stays, and no empty
        // UM_APP_ROLE_ACCESSFLAG element is left in the role.
        assertTrue(dump, dump.contains("<ACCESSFLAG_ID>7</ACCESSFLAG_ID>") && !dump.contains("<UM_APP_ROLE_ACCESSFLAG/>"));
        // The line break inside a configuration value survives the rewrite.
        assertTrue(dump, dump.contains("<VALUE>line one\nline two</VALUE>"));
    }

    @Test
    public void resultsAreArchivedLoggedAndDeleted() throws Exception {
        migrate();
        MigrationServlet servlet = new MigrationServlet();
        List<String> entries = new ArrayList<>();
        // archive=true answers a zip; it must hold three entries, matching the three file types
        // migrated above.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(FileJobsTest.call(servlet, "archive", "true").bytes.toByteArray()))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.add(entry.getName());
            }
        }
        assertEquals(3, entries.size());
        // The log download includes the URL transformation section for MAP_SERVICE.
        assertTrue(new String(FileJobsTest.call(servlet, "logdownload", "").bytes.toByteArray(), StandardCharsets.UTF_8)
                .contains("URL transformation [MAP_SERVICE]"));

        // The first delete answers 200 and a second delete of the same file answers 500, because
        // the file no longer exists.
        assertEquals(200, FileJobsTest.call(servlet, "filetype", "PROJECT", "loadtype", "UPLOAD", "delfile", "project1.xml").status);
        assertEquals(500, FileJobsTest.call(servlet, "filetype", "PROJECT", "loadtype", "UPLOAD", "delfile", "project1.xml").status);
    }

    @Test
    public void migrationWithoutFilesAnswersEmptyResults() throws Exception {
        // Removes the uploads and the server configuration first, so no file of any type is left
        // to migrate.
        deleteUploads();
        FileJobsTest.call(new AppConfigFileServlet(), "delfileserver", "application_config.xml");
        // Each URL type gets an empty mapping list, yet every file type still appears in the
        // answer with an empty files array.
        JsonObject results = FileJobsTest.json(post(new MigrationServlet(), "{\"MAP_SERVICE\":{\"urlType\":\"MAP_SERVICE\",\"mappings\":[]},"
                + "\"SERVICE\":{\"urlType\":\"SERVICE\",\"mappings\":[]},\"CUSTOM_LINK\":{\"urlType\":\"CUSTOM_LINK\",\"mappings\":[]}}"));
        for (String fileType : new String[] { "UMDB", "APPLICATION", "PROJECT" }) {
            assertEquals(0, results.getAsJsonObject(fileType).getAsJsonArray("files").size());
        }
    }
}
