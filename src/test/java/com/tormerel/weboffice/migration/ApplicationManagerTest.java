/*
 * Checks the application lifecycle around ApplicationManager. After WebTestSupport.start() the
 * injector exists, the version string has a fixed shape, the log file is present and every servlet
 * can be built. After contextDestroyed the result directory is gone. Both tests call
 * WebTestSupport.start() first, because the injector and the work paths are only read from
 * ApplicationManager after it.
 */
package com.tormerel.weboffice.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tormerel.weboffice.migration.file.path.WorkPaths;
import com.tormerel.weboffice.migration.servlet.AppConfigFileServlet;
import com.tormerel.weboffice.migration.servlet.ClientInitServlet;
import com.tormerel.weboffice.migration.servlet.ConnectionServlet;
import com.tormerel.weboffice.migration.servlet.DumpFileUploadServlet;
import com.tormerel.weboffice.migration.servlet.LoginServlet;
import com.tormerel.weboffice.migration.servlet.LogoutServlet;
import com.tormerel.weboffice.migration.servlet.MappingServlet;
import com.tormerel.weboffice.migration.servlet.MigrationServlet;
import com.tormerel.weboffice.migration.servlet.ProjectFilesServlet;
import com.tormerel.weboffice.migration.servlet.WoInstanceServlet;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class ApplicationManagerTest {

    @Test
    public void startBuildsTheInjectorAndEveryServletGetsItsHandlers() throws Exception {
        Path root = WebTestSupport.start();

        assertNotNull(ApplicationManager.getInjector());
        // The version must be the literal prefix v.1.0.0. followed by eight digits, a dash and
        // four digits; the escaped dots match only dots.
        assertTrue(ApplicationManager.getApplicationVersion().matches("v\\.1\\.0\\.0\\.\\d{8}-\\d{4}"));
        assertTrue(Files.isRegularFile(root.resolve("logs/weboffice-migration.log")));
        // each servlet takes its handlers from the injector while it is built
        new LoginServlet();
        new LogoutServlet();
        new ClientInitServlet();
        new WoInstanceServlet();
        new ConnectionServlet();
        new DumpFileUploadServlet();
        new AppConfigFileServlet();
        new ProjectFilesServlet();
        new MappingServlet();
        new MigrationServlet();

        WebTestSupport.Response response = new WebTestSupport.Response();
        // A GET with the version parameter and an empty value makes ClientInitServlet write the
        // version as the whole response text. That text must equal the value read from
        // ApplicationManager directly.
        new ClientInitServlet().service(WebTestSupport.request("GET", WebTestSupport.session(), "version", ""), response.proxy);
        assertEquals(ApplicationManager.getApplicationVersion(), response.text.toString());
    }

    @Test
    public void stopDeletesTheResultsAndLeavesTheProcessRunning() throws Exception {
        WebTestSupport.start();
        // The result path comes from the WorkPaths instance the application itself uses. A file is
        // written into it so the directory is not empty when the stop runs.
        Path result = ApplicationManager.getInjector().getInstance(WorkPaths.class).getResultPath();
        Files.createDirectories(result);
        Files.write(result.resolve("left.xml"), new byte[0]);

        // The event passed is null. The assertion below needs the whole result directory, file
        // included, to be removed, and the test method goes on running after the call.
        new ApplicationManager().contextDestroyed(null);
        assertFalse(Files.exists(result));
    }
}
