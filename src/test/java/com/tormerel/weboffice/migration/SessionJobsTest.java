/*
 * Drives the login, logout, client-init and instance-loading servlets and the session filter
 * directly, calling service on each with the request, session and response doubles of
 * WebTestSupport and checking status, body, redirect and session state. All tests share the
 * application that WebTestSupport starts once per JVM and its work folder, so the password change
 * made in one test stays in work/credentials.properties for the others. The refusals of the second
 * test hold whether admin's password is still the default or already secret1. A fresh session is
 * used wherever one call must not see the state of another.
 */
package com.tormerel.weboffice.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormerel.weboffice.migration.file.path.WorkPaths;
import com.tormerel.weboffice.migration.security.SessionFilter;
import com.tormerel.weboffice.migration.servlet.ClientInitServlet;
import com.tormerel.weboffice.migration.servlet.LoginServlet;
import com.tormerel.weboffice.migration.servlet.LogoutServlet;
import com.tormerel.weboffice.migration.servlet.WoInstanceServlet;

import java.io.StringReader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Properties;

import javax.servlet.FilterConfig;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/** Login, password change, logout, client init and loading a WebOffice instance. */
public class SessionJobsTest {

    /**
     * The temporary web root returned by WebTestSupport.start; the stored credentials are read
     * relative to it.
     */
    private static Path root;

    @BeforeClass
    public static void start() throws Exception {
        // Safe to call from every test class: WebTestSupport.start only builds the root and
        // initializes the application on its first call and afterwards returns the same root.
        root = WebTestSupport.start();
    }

    /**
     * Params are flattened name/value pairs. HttpServlet.service dispatches on the request's
     * method to doGet or doPost, and the returned Response holds what the servlet wrote.
     */
    private static WebTestSupport.Response call(javax.servlet.http.HttpServlet servlet, String method,
            HttpSession session, String... params) throws Exception {
        WebTestSupport.Response response = new WebTestSupport.Response();
        servlet.service(WebTestSupport.request(method, session, params), response.proxy);
        return response;
    }

    private static WebTestSupport.Response login(HttpSession session, String... params) throws Exception {
        return call(new LoginServlet(), "POST", session, params);
    }

    @Test
    public void initialPasswordIsChangedAndOnlyTheNewOneLogsIn() throws Exception {
        // The flag is asked for with an empty value; "1" means admin still has the default
        // password, and the same call answers "0" after the change below.
        assertEquals("1", call(new ClientInitServlet(), "GET", WebTestSupport.session(), "defaultpwdactive", "").text.toString());

        HttpSession session = WebTestSupport.session();
        // The password-update pair is sent with the current password in the same POST, so logging
        // in and changing the password happen in one request.
        WebTestSupport.Response changed = login(session, "username", "admin", "password", "admin",
                "password-update", "secret1", "password-update-confirm", "secret1");
        JsonObject json = JsonParser.parseString(changed.text.toString()).getAsJsonObject();
        assertEquals("admin", json.get("username").getAsString());
        assertEquals("/", json.get("redirectUrl").getAsString());
        // 1800 seconds is 30 minutes; the session double returns 0 until setMaxInactiveInterval is
        // called, so this proves LoginServlet set it.
        assertEquals(1800, session.getMaxInactiveInterval());

        assertEquals("0", call(new ClientInitServlet(), "GET", WebTestSupport.session(), "defaultpwdactive", "").text.toString());
        // After the change the old default is refused with 401 and only secret1 logs in; each
        // attempt gets a new session.
        assertEquals(401, login(WebTestSupport.session(), "username", "admin", "password", "admin").status);
        assertEquals(200, login(WebTestSupport.session(), "username", "admin", "password", "secret1").status);
        String stored = new String(Files.readAllBytes(root.resolve("work/credentials.properties")));
        assertFalse(stored.contains("secret1"));
        // the stored hash is stretched, not one SHA-256 round of password and salt
        Properties credentials = new Properties();
        credentials.load(new StringReader(stored));
        // Recomputes one SHA-256 round over "secret1" followed by admin_salt, rendered as hex
        // through BigInteger; the stored admin value must differ from that.
        byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(("secret1" + credentials.getProperty("admin_salt")).getBytes());
        assertNotEquals(new BigInteger(sha256).toString(16), credentials.getProperty("admin"));
    }

    @Test
    public void wrongUserPasswordOrPasswordChangeIsRefused() throws Exception {
        // Refused in turn: a wrong password, an unknown user, a missing password, a confirmation
        // that differs from the new password, and a three-letter new password even though it
        // matches its confirmation.
        assertEquals(401, login(WebTestSupport.session(), "username", "admin", "password", "wrong").status);
        assertEquals(401, login(WebTestSupport.session(), "username", "guest", "password", "admin").status);
        assertEquals(401, login(WebTestSupport.session(), "username", "admin").status);
        assertEquals(401, login(WebTestSupport.session(), "username", "admin", "password", "admin",
                "password-update", "secret1", "password-update-confirm", "secret2").status);
        assertEquals(401, login(WebTestSupport.session(), "username", "admin", "password", "admin",
                "password-update", "abc", "password-update-confirm", "abc").status);
    }

    @Test
    public void logoutSendsTheNextRequestBackToAuth() throws Exception {
        HttpSession session = WebTestSupport.session();
        // The attribute the filter and ClientInitServlet react to, as the assertions below show.
        session.setAttribute("logged-in", "yes");
        // Every call on this config returns the string "session", so each init parameter the
        // filter reads has that value.
        FilterConfig config = WebTestSupport.proxy(FilterConfig.class, (name, args) -> "session");
        SessionFilter filter = new SessionFilter();
        filter.init(config);
        // A one-element array, because the chain lambdas may only capture effectively final locals
        // but must record that they were reached.
        boolean[] passed = new boolean[1];

        filter.doFilter(WebTestSupport.request("GET", session), new WebTestSupport.Response().proxy,
                (request, response) -> passed[0] = true);
        assertTrue(passed[0]);

        // The request double's context path is "", so the redirect after logout is "/".
        assertEquals("/", call(new LogoutServlet(), "GET", session).redirect);
        assertEquals("", call(new LoginServlet(), "GET", session).text.toString());
        passed[0] = false;
        WebTestSupport.Response next = new WebTestSupport.Response();
        // Logout invalidated the session, which in the double clears all attributes; the filter
        // therefore stops the chain and redirects to "auth".
        filter.doFilter(WebTestSupport.request("GET", session), next.proxy, (request, response) -> passed[0] = true);
        assertFalse(passed[0]);
        assertEquals("auth", next.redirect);
    }

    @Test
    public void clientInitAnswersVersionAndBlocksNavigationWithoutLogin() throws Exception {
        HttpSession session = WebTestSupport.session();
        assertEquals(ApplicationManager.getApplicationVersion(), call(new ClientInitServlet(), "GET", session, "version", "").text.toString());
        // Without the logged-in attribute navigation is redirected to "/auth"; once it is set the
        // answer is empty.
        assertEquals("/auth", call(new ClientInitServlet(), "GET", session, "redirectonnavigation", "").text.toString());
        session.setAttribute("logged-in", "yes");
        assertEquals("", call(new ClientInitServlet(), "GET", session, "redirectonnavigation", "").text.toString());
    }

    @Test
    public void loadedInstanceIsReflectedByInitAndItsFoldersAreRead() throws Exception {
        // An empty directory is enough for the servlet to answer 200.
        Path instance = Files.createDirectories(root.resolve("instances/WebOffice10"));
        assertEquals(200, call(new WoInstanceServlet(), "GET", WebTestSupport.session(), "path", instance.toString()).status);
        // The answer to a blank path is not checked; the assertions below show the instance loaded
        // before it is still the one reported.
        call(new WoInstanceServlet(), "GET", WebTestSupport.session(), "path", " ");

        assertEquals(instance.toString(), call(new ClientInitServlet(), "GET", WebTestSupport.session(), "woinstancepath", "").text.toString());
        // The WorkPaths handed out by the application's injector reflect the loaded instance, with
        // the application config expected under WEB-INF/classes/configuration.
        WorkPaths paths = ApplicationManager.getInjector().getInstance(WorkPaths.class);
        assertEquals(instance.resolve("WEB-INF/classes/configuration/application_config.xml"), paths.getSourcePathAppConfig());
        assertTrue(paths.getSourcePathProject().startsWith(instance));
    }
}
