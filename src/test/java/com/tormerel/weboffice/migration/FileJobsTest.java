/*
 * Exercises DumpFileUploadServlet, AppConfigFileServlet and ProjectFilesServlet through GET calls
 * with parameter pairs and multipart POST uploads, and reads their JSON file lists. Files come
 * from two sources: uploads, and an instance directory registered through WoInstanceServlet, which
 * the servlets list with loadType SERVER. All tests share one started application and its work
 * directories. Each test therefore deletes what it uploads, so the file counts seen by the others
 * stay right. The parameter name picks the action, such as getfile, delfile, getfileserver,
 * getfileupload, delfileserver or delfileupload.
 */
package com.tormerel.weboffice.migration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormerel.weboffice.migration.file.path.WorkPaths;
import com.tormerel.weboffice.migration.servlet.AppConfigFileServlet;
import com.tormerel.weboffice.migration.servlet.DumpFileUploadServlet;
import com.tormerel.weboffice.migration.servlet.ProjectFilesServlet;
import com.tormerel.weboffice.migration.servlet.WoInstanceServlet;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;

/** Upload, validation, list, download and delete of dumps, application configurations and projects. */
public class FileJobsTest {

    /**
     * Smallest dump the tests accept; the servlet reports its Version 10,500 processing
     * instruction as version V10_5.
     */
    static final String DUMP = "<?xml version=\"1.0\"?>\n<GeoUserManagement><?Version 10,500?><UM_USER NAME=\"a\"/></GeoUserManagement>\n";
    /**
     * The application configuration and the project differ only in their root element. Both carry
     * version 105.2.0 and are validated when uploaded.
     */
    static final String APPCONFIG = "<?xml version=\"1.0\"?>\n<APPLICATION version=\"105.2.0\"><WEBGIS/></APPLICATION>\n";
    static final String PROJECT = "<?xml version=\"1.0\"?>\n<SYNXML version=\"105.2.0\"><WEBGIS/></SYNXML>\n";

    /**
     * Directory returned by WebTestSupport.start(); the instance directories are created below it.
     */
    private static Path root;

    @BeforeClass
    public static void start() throws Exception {
        root = WebTestSupport.start();
    }

    /**
     * Sends a GET with the given name and value pairs and returns the captured response, whose
     * text, bytes and status the tests read.
     */
    static WebTestSupport.Response call(HttpServlet servlet, String... params) throws Exception {
        WebTestSupport.Response response = new WebTestSupport.Response();
        servlet.service(WebTestSupport.request("GET", WebTestSupport.session(), params), response.proxy);
        return response;
    }

    static WebTestSupport.Response upload(HttpServlet servlet, String fileName, String content) throws Exception {
        // A one-part multipart body with boundary b0undary, field name file and a text/xml part.
        // Lines end in CRLF as multipart requires, and the closing boundary ends with two dashes.
        String body = "--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: text/xml\r\n\r\n" + content + "\r\n--b0undary--\r\n";
        WebTestSupport.Response response = new WebTestSupport.Response();
        // The content type header carries the same boundary string as the body; without the match
        // the part could not be found.
        servlet.service(WebTestSupport.request("POST", WebTestSupport.session(), "multipart/form-data; boundary=b0undary",
                body.getBytes(StandardCharsets.UTF_8)), response.proxy);
        return response;
    }

    static JsonObject json(WebTestSupport.Response response) {
        return JsonParser.parseString(response.text.toString()).getAsJsonObject();
    }

    /**
     * Asserts that the answer lists exactly one file and returns that file. It is used wherever a
     * single upload or a single server file is expected.
     */
    static JsonObject onlyFile(WebTestSupport.Response response) {
        JsonArray files = json(response).getAsJsonArray("files");
        assertEquals(1, files.size());
        return files.get(0).getAsJsonObject();
    }

    /**
     * Builds WEB-INF/classes/configuration with application_config.xml and projects/project1.xml,
     * then registers the instance through the path parameter. From then on the servlets list these
     * files as server files.
     */
    static Path loadInstance(String name) throws Exception {
        Path instance = root.resolve("instances").resolve(name);
        Path configuration = instance.resolve("WEB-INF/classes/configuration");
        Files.createDirectories(configuration.resolve("projects"));
        Files.write(configuration.resolve("application_config.xml"), APPCONFIG.getBytes(StandardCharsets.UTF_8));
        Files.write(configuration.resolve("projects/project1.xml"), PROJECT.getBytes(StandardCharsets.UTF_8));
        call(new WoInstanceServlet(), "path", instance.toString());
        return instance;
    }

    @Test
    public void dumpIsUploadedValidatedListedDownloadedAndDeleted() throws Exception {
        DumpFileUploadServlet servlet = new DumpFileUploadServlet();
        JsonObject uploaded = onlyFile(upload(servlet, "dump.xml", DUMP));
        assertEquals("OK", uploaded.get("status").getAsString());
        assertEquals("V10_5", uploaded.get("version").getAsString());
        // A GET without parameters lists the uploaded dumps, each with a download URL of the form
        // dump?getfile=<name>.
        assertEquals("dump?getfile=dump.xml", onlyFile(call(servlet)).get("url").getAsString());

        assertArrayEquals(DUMP.getBytes(StandardCharsets.UTF_8), call(servlet, "getfile", "dump.xml").bytes.toByteArray());
        // Deleting answers status 200, and the list that follows is empty again.
        assertEquals(200, call(servlet, "delfile", "dump.xml").status);
        assertEquals(0, json(call(servlet)).getAsJsonArray("files").size());
    }

    @Test
    public void appConfigIsFetchedFromTheInstanceAndUploaded() throws Exception {
        loadInstance("appconfig");
        AppConfigFileServlet servlet = new AppConfigFileServlet();
        JsonObject server = onlyFile(call(servlet));
        // The instance file is listed with loadType SERVER and status OK, and getfileserver
        // returns its bytes unchanged.
        assertEquals("SERVER", server.get("loadType").getAsString());
        assertEquals("OK", server.get("status").getAsString());
        assertArrayEquals(APPCONFIG.getBytes(StandardCharsets.UTF_8),
                call(servlet, "getfileserver", "application_config.xml").bytes.toByteArray());

        // The same name uploaded is fetched through getfileupload instead, so the server copy and
        // the uploaded copy are kept apart.
        assertEquals("OK", onlyFile(upload(servlet, "application_config.xml", APPCONFIG)).get("status").getAsString());
        assertArrayEquals(APPCONFIG.getBytes(StandardCharsets.UTF_8),
                call(servlet, "getfileupload", "application_config.xml").bytes.toByteArray());
        // a later upload replaces the earlier one, since only one configuration is migrated
        upload(servlet, "other_config.xml", APPCONFIG);
        WorkPaths paths = ApplicationManager.getInjector().getInstance(WorkPaths.class);
        // Checked on disk through the upload path from WorkPaths, not through the servlet's list.
        assertFalse(Files.exists(paths.getTargetPathAppConfigUpload().resolve("application_config.xml")));
        assertEquals(200, call(servlet, "delfileupload", "other_config.xml").status);
        // After delfileserver the file is gone from getTargetPathAppConfig(), a path separate from
        // the upload path checked just above.
        assertEquals(200, call(servlet, "delfileserver", "application_config.xml").status);
        assertFalse(Files.exists(paths.getTargetPathAppConfigUpload().resolve("other_config.xml")));
        assertFalse(Files.exists(paths.getTargetPathAppConfig().resolve("application_config.xml")));
    }

    @Test
    public void projectsAreFetchedFromTheInstanceAndUploaded() throws Exception {
        loadInstance("projects");
        ProjectFilesServlet servlet = new ProjectFilesServlet();
        // An uploaded project gets a URL with getfileupload, unlike the server files.
        assertEquals("projects?getfileupload=upload.xml",
                onlyFile(upload(servlet, "upload.xml", PROJECT)).get("url").getAsString());
        JsonArray files = json(call(servlet)).getAsJsonArray("files");
        // Two entries, project1.xml from the instance and upload.xml. After upload.xml is deleted,
        // the single file left is the SERVER one.
        assertEquals(2, files.size());
        for (int i = 0; i < files.size(); i++) {
            assertEquals("OK", files.get(i).getAsJsonObject().get("status").getAsString());
        }
        assertArrayEquals(PROJECT.getBytes(StandardCharsets.UTF_8), call(servlet, "getfileserver", "project1.xml").bytes.toByteArray());
        assertArrayEquals(PROJECT.getBytes(StandardCharsets.UTF_8), call(servlet, "getfileupload", "upload.xml").bytes.toByteArray());
        assertEquals(200, call(servlet, "delfileupload", "upload.xml").status);
        assertEquals("SERVER", onlyFile(call(servlet)).get("loadType").getAsString());
    }

    @Test
    public void uploadsAtTheSameTimeAreAllValidated() throws Exception {
        loadInstance("parallel");
        // 100 uploads run on 4 threads, each with its own servlet and file name, so validation
        // runs concurrently; every one must still report OK.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<WebTestSupport.Response>> uploads = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            String name = "parallel" + i + ".xml";
            uploads.add(pool.submit(() -> upload(new ProjectFilesServlet(), name, PROJECT)));
        }
        // shutdown lets the queued uploads finish; get() below waits for each one and rethrows any
        // exception from its upload.
        pool.shutdown();
        for (int i = 0; i < uploads.size(); i++) {
            assertEquals("OK", onlyFile(uploads.get(i).get()).get("status").getAsString());
            // Each upload is deleted after its check, so the project lists of later tests hold no
            // parallel files.
            call(new ProjectFilesServlet(), "delfileupload", "parallel" + i + ".xml");
        }
    }

    @Test
    public void brokenUploadsAreReported() throws Exception {
        loadInstance("broken");
        WorkPaths paths = ApplicationManager.getInjector().getInstance(WorkPaths.class);
        ProjectFilesServlet projects = new ProjectFilesServlet();
        // Text content inside SYNXML breaks the schema. The status is NOK, and logEntry carries
        // the validator message containing cvc-complex-type.
        WebTestSupport.Response invalid = upload(projects, "stray.xml", "<SYNXML version=\"105.2.0\">text</SYNXML>");
        assertEquals("NOK", onlyFile(invalid).get("status").getAsString());
        assertTrue(json(invalid).get("logEntry").getAsString().contains("cvc-complex-type"));
        call(projects, "delfileupload", "stray.xml");

        // A file version with no known schema is not validated: the status is UNCHECKED and the
        // log entry says unknown file version.
        WebTestSupport.Response unknown = upload(projects, "old.xml", "<SYNXML version=\"99.1\"/>");
        assertEquals("UNCHECKED", onlyFile(unknown).get("status").getAsString());
        assertTrue(json(unknown).get("logEntry").getAsString().contains("unknown file version"));
        call(projects, "delfileupload", "old.xml");

        // A dump whose root is not GeoUserManagement is also UNCHECKED, even though it has a
        // Version instruction.
        WebTestSupport.Response wrongRoot = upload(new DumpFileUploadServlet(), "other.xml", "<Other><?Version 10,500?></Other>");
        assertEquals("UNCHECKED", onlyFile(wrongRoot).get("status").getAsString());
        call(new DumpFileUploadServlet(), "delfile", "other.xml");

        // Content that is not XML, an empty file name and a name ending in .txt each give an empty
        // response body. The .txt file is not stored.
        assertEquals("", upload(new AppConfigFileServlet(), "application_config.xml", "not xml").text.toString());
        assertEquals("", upload(new AppConfigFileServlet(), "", APPCONFIG).text.toString());
        assertEquals("", upload(new AppConfigFileServlet(), "config.txt", APPCONFIG).text.toString());
        assertFalse(Files.exists(paths.getTargetPathAppConfigUpload().resolve("config.txt")));
        call(new AppConfigFileServlet(), "delfileupload", "application_config.xml");
    }
}
