/*
 * Serves dump files over HTTP and reports their validation results as JSON. A GET with "getfile"
 * streams that dump and a GET with "delfile" deletes it. Any other GET waits for a running
 * validation to finish, then revalidates all dumps and returns them. A POST parses a multipart
 * upload and validates each uploaded file. The file and validation handlers are shared by all
 * request threads of this servlet instance, and each request ends by calling flush on the shared
 * ApplicationManager.protocol.
 */
package com.tormerel.weboffice.migration.servlet;

import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.collection.DumpFileDtoCollection;
import com.tormerel.weboffice.migration.dto.config.FileTypePropertyDto;
import com.tormerel.weboffice.migration.dto.file.DumpFileDto;
import com.tormerel.weboffice.migration.file.DumpFileHandler;
import com.tormerel.weboffice.migration.util.ConnectionUtil;
import com.tormerel.weboffice.migration.util.constants.FileType;
import com.tormerel.weboffice.migration.util.json.JsonUtil;
import com.tormerel.weboffice.migration.validation.DumpValidationHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * handles download, deletion, validation and upload of dump files.
 */
public class DumpFileUploadServlet extends HttpServlet {

    private static final long serialVersionUID = 3425766129739290286L;
    private static Logger log = LoggerFactory.getLogger(DumpFileUploadServlet.class);

    /**
     * Resolved once from the injector when the servlet is constructed, then used by every
     * concurrent request.
     */
    private DumpFileHandler fileHandler = ApplicationManager.getInjector()
	    .getInstance(DumpFileHandler.class);

    private DumpValidationHandler validationHandler = ApplicationManager
	    .getInjector().getInstance(DumpValidationHandler.class);

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
	    throws IOException {

	String dumpGet = request.getParameter("getfile");
	String dumpDelete = request.getParameter("delfile");

	try {
	    // Applies only to the download branch; the listing path below replaces it with the JSON
	    // type.
	    response.setContentType("application/force-download");

	    // "getfile" is checked first, so a request that carries both parameters downloads and
	    // never deletes.
	    if (StringUtils.isNotBlank(dumpGet)) {
		ConnectionUtil.write(fileHandler.getDumpAsFile(dumpGet),
			response);

		return;
	    } else if (StringUtils.isNotBlank(dumpDelete)) {
		// A false result becomes an exception so that the catch below logs it and answers with
		// 500.
		if (!fileHandler.deleteDump(dumpDelete)) {
		    throw new RuntimeException("unable to delete file: "
			    + dumpDelete);
		}

		return;
	    }
	} catch (Throwable th) {
	    // Only failures of the download or delete branches reach here; the listing path has its
	    // own handler.
	    log.error("error during HTTP GET: ", th);

	    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

	    return;
	}

	// create data after download request check.
	synchronized (this) {
	    // wait until a running validation has finished.
	    while (validationHandler.isProcessing()) {
		// Polls every 100 ms while holding the servlet's lock, so concurrent listing requests
		// queue behind this one.
		try {
		    Thread.sleep(100);
		} catch (InterruptedException e) {
		    log.warn("thread interrupted", e);
		    // Restores the interrupt flag and returns without writing a body.
		    Thread.currentThread().interrupt();
		    return;
		}
	    }

	    response.setContentType(JsonUtil.JSON_MIME_TYPE);

	    CollectionDto<DumpFileDto> dumps = DumpFileDtoCollection
		    .newInstance();

	    try (PrintWriter writer = response.getWriter();) {
		dumps.addAllData(validationHandler.validateDumps());
		// The listing is always tagged with the UMDB file type configuration.
		dumps.setMigrationConfiguration(new FileTypePropertyDto(
			FileType.UMDB));
		// Takes the protocol log as HTML before the flush in finally, so the response carries the
		// messages from this validation.
		dumps.setLogEntry(ApplicationManager.protocol.getAsHtml());
		writer.write(JsonUtil.serializeDumps(dumps));
	    } catch (Throwable th) {
		log.error("error during HTTP GET: ", th);

		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	    } finally {
		ApplicationManager.protocol.flush();
	    }
	}
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
	    throws IOException {

	// Thrown before the try, so it is not logged here and propagates to the container.
	if (!ServletFileUpload.isMultipartContent(request)) {
	    throw new java.lang.IllegalArgumentException(
		    "Request is not multipart, please 'multipart/form-data' enctype for your form.");
	}

	// Default factory settings keep small parts in memory and move larger ones to temporary files.
	ServletFileUpload uploadHandler = new ServletFileUpload(
		new DiskFileItemFactory());

	response.setContentType(JsonUtil.JSON_MIME_TYPE);

	CollectionDto<DumpFileDto> dumps = DumpFileDtoCollection.newInstance();

	// The writer is left to the container, so that a status set below is still sent.
	try {
	    PrintWriter writer = response.getWriter();
	    List<FileItem> items = uploadHandler.parseRequest(request);

	    for (FileItem item : items) {
		// Form fields and null items are skipped; an upload with no file parts yields an empty
		// collection, still serialized with the log.
		if (item != null && !item.isFormField()) {
		    dumps.add(validationHandler.validateDump(item));
		}
	    }

	    dumps.setLogEntry(ApplicationManager.protocol.getAsHtml());
	    writer.write(JsonUtil.serializeDumps(dumps));
	} catch (FileUploadException e) {
	    log.warn("file upload has been interrupted.", e);
	    // A failed multipart parse is treated as the client's fault (400), unlike other failures
	    // (500).
	    response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	} catch (Throwable th) {
	    log.error("error during HTTP POST: ", th);

	    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	} finally {
	    ApplicationManager.protocol.flush();
	}
    }
}
