/*
 * Runs the migration and serves its results. A POST with a JSON body registers the user's url
 * mappings for three url types in the shared UrlMappingHandler, then starts the migration and
 * returns its result as JSON. A GET downloads or deletes a result file chosen by file type and
 * load type, or downloads the result bundle or the log file. Failures are logged and answered with
 * 500, and every request ends by calling flush on the shared protocol.
 */
package com.tormerel.weboffice.migration.servlet;

import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.mapping.UrlMappingHandler;
import com.tormerel.weboffice.migration.result.MigrationHandler;
import com.tormerel.weboffice.migration.util.ConnectionUtil;
import com.tormerel.weboffice.migration.util.constants.FileLoadType;
import com.tormerel.weboffice.migration.util.constants.FileType;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;
import com.tormerel.weboffice.migration.util.json.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * starts the migration with the user's url mappings and serves or deletes the
 * migration results.
 */
public class MigrationServlet extends HttpServlet {

    private static final long serialVersionUID = 2366833440558655580L;
    private static Logger log = LoggerFactory.getLogger(MigrationServlet.class);

    /**
     * Same injected handler type that MappingServlet configures; the mappings added here go into
     * it before the migration runs.
     */
    private UrlMappingHandler mappingHandler = ApplicationManager
	    .getInjector().getInstance(UrlMappingHandler.class);

    private MigrationHandler migrationHandler = ApplicationManager
	    .getInjector().getInstance(MigrationHandler.class);

    @Override
    protected void doPost(HttpServletRequest request,
	    HttpServletResponse response) throws ServletException, IOException {

	response.setContentType(JsonUtil.JSON_MIME_TYPE);

	// The writer is left to the container, so that the error status below is still sent.
	try {
	    PrintWriter writer = response.getWriter();
	    try (BufferedReader reader = request.getReader();) {
		StringBuilder buffer = new StringBuilder();
		String line;

		while ((line = reader.readLine()) != null) {
		    buffer.append(line);
		}

		String jsonData = buffer.toString();

		// A blank body writes nothing and leaves status 200. Otherwise the same JSON is
		// deserialized three times, once each for map service, service and custom link mappings,
		// and only then is the migration started.
		if (StringUtils.isNotBlank(jsonData)) {
		    // add mapping.
		    addUserMappings(jsonData, UrlType.MAP_SERVICE);
		    addUserMappings(jsonData, UrlType.SERVICE);
		    addUserMappings(jsonData, UrlType.CUSTOM_LINK);

		    // start migration.
		    writer.write(JsonUtil.serialize(migrationHandler.migrate()));
		}
	    }
	} catch (Throwable th) {
	    log.error("error during HTTP POST: ", th);

	    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	} finally {
	    ApplicationManager.protocol.flush();
	}
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
	    throws ServletException, IOException {

	// All parameters are optional; which branch runs depends on which of them are present.
	String paramFileType = request.getParameter("filetype");
	String paramLoadType = request.getParameter("loadtype");
	String paramGetFile = request.getParameter("getfile");
	String paramDeleteFile = request.getParameter("delfile");
	String paramArchive = request.getParameter("archive");
	String paramLogDownload = request.getParameter("logdownload");

	try {
	    // result files, else archive or log file.
	    if (StringUtils.isNotBlank(paramFileType)
		    && StringUtils.isNotBlank(paramLoadType)) {

		// valueOf throws IllegalArgumentException for an unknown name, which the catch below turns
		// into 500.
		FileType fileType = FileType.valueOf(paramFileType);
		FileLoadType fileLoadType = FileLoadType.valueOf(paramLoadType);

		if (fileType == null || fileLoadType == null) {
		    return;
		}

		response.setContentType("application/force-download");

		// Both flags may be set: the file is written out first and then deleted in the same
		// request.
		boolean getFile = StringUtils.isNotBlank(paramGetFile);
		boolean delFile = StringUtils.isNotBlank(paramDeleteFile);

		// Each file type has its own get and delete pair on the migration handler, and the pairs
		// follow the same pattern.
		switch (fileType) {
		case UMDB:
		    if (getFile) {
			ConnectionUtil.write(migrationHandler
				.getResultFileDump(paramGetFile, fileLoadType),
				response);
		    }

		    if (delFile && !migrationHandler.deleteResultFileDump(
			    paramDeleteFile, fileLoadType)) {
			throw new RuntimeException("unable to delete file: "
				+ paramDeleteFile);
		    }
		    break;
		case APPLICATION:
		    if (getFile) {
			ConnectionUtil.write(
				migrationHandler.getResultFileAppConfig(
					paramGetFile, fileLoadType), response);
		    }

		    if (delFile && !migrationHandler.deleteResultFileAppConfig(
			    paramDeleteFile, fileLoadType)) {
			throw new RuntimeException("unable to delete file: "
				+ paramDeleteFile);
		    }
		    break;
		case PROJECT:
		    if (getFile) {
			ConnectionUtil.write(
				migrationHandler.getResultFileProject(
					paramGetFile, fileLoadType), response);
		    }

		    if (delFile && !migrationHandler.deleteResultFileProject(
			    paramDeleteFile, fileLoadType)) {
			throw new RuntimeException("unable to delete file: "
				+ paramDeleteFile);
		    }
		    break;
		default:
		    // Reached only by a FileType constant without a case here; the Throwable catch turns
		    // it into 500.
		    throw new AssertionError();
		}
	    } else if (StringUtils.isNotBlank(paramArchive)) {
		// Used only when file type and load type are not both given.
		ConnectionUtil.write(migrationHandler.getResultBundle(),
			response);
		log.trace("archive download started.");
	    } else if ((paramLogDownload != null)) {
		ConnectionUtil.write(migrationHandler.getLogFile(), response);
		log.trace("logfile download started.");
	    }
	} catch (Throwable th) {
	    log.error("error during HTTP GET: ", th);

	    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	} finally {
	    ApplicationManager.protocol.flush();
	}
    }

    /**
     * Parses the whole JSON body for the given url type and hands the resulting mappings to the
     * shared mapping handler.
     */
    private void addUserMappings(String jsonData, UrlType urlType) {
	mappingHandler.addUserMappingsForUrlType(urlType,
		JsonUtil.deserializeUserUrlMappings(jsonData, urlType));
    }
}
