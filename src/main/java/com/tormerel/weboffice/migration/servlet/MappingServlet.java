/*
 * Reads the request body as a JSON migration configuration, stores it in the shared
 * UrlMappingHandler, and writes back the mappings that handler derives from it. Failures are
 * logged and answered with 500, and every request ends by calling flush on the shared protocol.
 */
package com.tormerel.weboffice.migration.servlet;

import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.mapping.UrlMappingHandler;
import com.tormerel.weboffice.migration.util.json.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * takes the user's migration configuration as json and returns the resulting
 * url mappings.
 */
public class MappingServlet extends HttpServlet {

    private static final long serialVersionUID = 2558298529695276720L;
    private static Logger log = LoggerFactory.getLogger(MappingServlet.class);

    /**
     * Comes from the injector, so other servlets using the same handler may see the configuration
     * stored here.
     */
    private UrlMappingHandler mappingHandler = ApplicationManager
	    .getInjector().getInstance(UrlMappingHandler.class);

    @Override
    protected void doPost(HttpServletRequest request,
	    HttpServletResponse response) throws ServletException, IOException {

	response.setContentType(JsonUtil.JSON_MIME_TYPE);

	try (PrintWriter writer = response.getWriter();) {
	    try (BufferedReader reader = request.getReader();) {
		StringBuilder buffer = new StringBuilder();
		String line;

		// readLine drops line terminators, so the lines are joined without separators.
		while ((line = reader.readLine()) != null) {
		    buffer.append(line);
		}

		// An empty body yields an empty string, which is still passed to deserialization.
		String jsonData = buffer.toString();

		// the shared handler keeps one configuration, so setting and fetching
		// must not interleave with another client's.
		synchronized (mappingHandler) {
		    // add mapping.
		    mappingHandler.setMigrationConfiguration(JsonUtil
			    .deserializeUserMigrationConfiguration(jsonData));

		    // return mapping.
		    writer.write(JsonUtil.serialize(mappingHandler.fetchMappings()));
		}
	    }
	} catch (Throwable th) {
	    log.error("error during HTTP POST: ", th);

	    // Set after the writer may already have been closed by the try-with-resources above.
	    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	} finally {
	    ApplicationManager.protocol.flush();
	}
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
	    throws ServletException, IOException {
	log.warn("doGet called.");
	// GET bodies are read the same way, so a GET works only if it carries the JSON body.
	doPost(request, response);
    }
}
