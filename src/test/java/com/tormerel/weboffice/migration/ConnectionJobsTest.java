/*
 * Drives ConnectionServlet with POST parameter pairs and reads its one-word answer of ok, nok or
 * lock, and also calls ConnectionUtil.fetchAgsServicesAsRestUrl directly. Two local ArcGIS servers
 * share one user, one password and one services list, and differ only in the secured flag. They
 * are started once before all tests and stopped after them. The helpers url and check turn a
 * server and parameter pairs into a request.
 */
package com.tormerel.weboffice.migration;

import static org.junit.Assert.assertEquals;

import arcgis.ArcGisServerStandIn;

import com.tormerel.weboffice.migration.servlet.ConnectionServlet;
import com.tormerel.weboffice.migration.util.ConnectionUtil;
import com.tormerel.weboffice.migration.util.constants.AgsVersion;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Connectivity checks of plain, JDBC and ArcGIS Server URLs, against the ArcGIS Server stand-in. */
public class ConnectionJobsTest {

    /**
     * Server with the secured flag off; an ArcGIS check without credentials is answered ok.
     */
    private static ArcGisServerStandIn open;
    /**
     * Server with the secured flag on; an ArcGIS check without credentials is answered lock.
     */
    private static ArcGisServerStandIn secured;

    @BeforeClass
    public static void start() throws Exception {
        WebTestSupport.start();
        // The first argument is 0, and the port is read back through getPort() in url, so no fixed
        // port is assumed anywhere.
        open = new ArcGisServerStandIn(0, "gisuser", "gispass", false, Paths.get("stubs/arcgis/services.txt"));
        secured = new ArcGisServerStandIn(0, "gisuser", "gispass", true, Paths.get("stubs/arcgis/services.txt"));
        open.start();
        secured.start();
    }

    @AfterClass
    public static void stop() {
        open.stop();
        secured.stop();
    }

    static String url(ArcGisServerStandIn server) {
        return "localhost:" + server.getPort() + "/arcgis/";
    }

    static String check(String... params) throws Exception {
        WebTestSupport.Response response = new WebTestSupport.Response();
        // The varargs are handed to WebTestSupport.request as name and value pairs, e.g.
        // check("url", x) sends url=x.
        new ConnectionServlet().service(WebTestSupport.request("POST", WebTestSupport.session(), params), response.proxy);
        return response.text.toString();
    }

    @Test
    public void plainAndJdbcUrlsAreCheckedByTheirResponse() throws Exception {
        assertEquals("ok", check("url", url(open) + "rest/info"));
        // A path the server does not know answers nok, just as an address where nothing answers
        // does.
        assertEquals("nok", check("url", url(open) + "nothing"));
        assertEquals("nok", check("url", "localhost:1/"));
        // JDBC URLs are checked as well; a known driver prefix and an unknown one both give nok
        // here.
        assertEquals("nok", check("url", "jdbc:sqlserver://localhost:1;databaseName=umdb"));
        assertEquals("nok", check("url", "jdbc:unknown://localhost:1"));
    }

    @Test
    public void arcGisCredentialsAreCheckedThroughTheTokenService() throws Exception {
        // With arcgis=true the answer depends on the token service. The open server accepts no
        // credentials or correct ones, and rejects a wrong password.
        assertEquals("ok", check("arcgis", "true", "url", url(open)));
        assertEquals("ok", check("arcgis", "true", "url", url(open), "username", "gisuser", "password", "gispass"));
        assertEquals("nok", check("arcgis", "true", "url", url(open), "username", "gisuser", "password", "wrong"));
        // The secured server answers lock when no credentials are sent, and ok or nok once they
        // are. An unreachable host gives nok whatever the flag.
        assertEquals("lock", check("arcgis", "true", "url", url(secured)));
        assertEquals("ok", check("arcgis", "true", "url", url(secured), "username", "gisuser", "password", "gispass"));
        assertEquals("nok", check("arcgis", "true", "url", url(secured), "username", "gisuser", "password", "wrong"));
        assertEquals("nok", check("arcgis", "true", "url", "localhost:1/arcgis/"));
    }

    @Test
    public void servicesOfAllFoldersAreFetchedAsRestUrls() {
        // The expected set is base plus folder path, name and type for every service, e.g.
        // Basemaps/Streets and MapServer give base + Basemaps/Streets/MapServer. Comparing
        // TreeSets ignores the order of the returned URLs.
        String base = "http://" + url(secured) + "rest/services/";
        assertEquals(new TreeSet<>(Arrays.asList(base + "Basemaps/Streets/MapServer", base + "Basemaps/Terrain/ImageServer",
                base + "Cities/MapServer", base + "Geocoder/GeocodeServer", base + "Utilities/Geometry/GeometryServer")),
                ConnectionUtil.fetchAgsServicesAsRestUrl("http://" + url(secured), AgsVersion.V10_X.getVersionRegex(), "gisuser", "gispass"));
        // A wrong password yields an empty set rather than an exception.
        assertEquals(0, ConnectionUtil.fetchAgsServicesAsRestUrl("http://" + url(secured), AgsVersion.V10_X.getVersionRegex(), "gisuser", "wrong").size());
        // A version regex that the server's reported version does not match also yields an empty
        // set, here sent without credentials.
        assertEquals(0, ConnectionUtil.fetchAgsServicesAsRestUrl("http://" + url(open), "9\\..*", null, null).size());
    }
}
