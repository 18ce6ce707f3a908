/*
 * Serves project files over HTTP. A GET carrying one of four file parameters downloads or deletes
 * a single file from either the server area or the upload area. A GET without any of them returns
 * a JSON listing of the validated projects from both areas. A POST takes a multipart upload,
 * validates each file part and answers with JSON. File names are checked by requireRelativeName
 * before use, and the listing waits, under the servlet's lock, until the validation handler stops
 * processing.
 */
package com.tormerel.weboffice.migration.servlet;

import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.collection.ProjectFileDtoCollection;
import com.tormerel.weboffice.migration.dto.config.FileTypePropertyDto;
import com.tormerel.weboffice.migration.dto.file.ProjectFileDto;
import com.tormerel.weboffice.migration.file.WoProjectFileHandler;
import com.tormerel.weboffice.migration.util.ConnectionUtil;
import com.tormerel.weboffice.migration.util.constants.FileType;
import com.tormerel.weboffice.migration.util.json.JsonUtil;
import com.tormerel.weboffice.migration.validation.WoProjectValidationHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.servlet.ServletException;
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

public class ProjectFilesServlet extends HttpServlet {

	private static final long serialVersionUID = 5388249533646852131L;
	private static Logger log = LoggerFactory.getLogger(ProjectFilesServlet.class);

	private WoProjectFileHandler fileHandler = ApplicationManager.getInjector().getInstance(WoProjectFileHandler.class);
	private WoProjectValidationHandler validationHandler = ApplicationManager.getInjector().getInstance(WoProjectValidationHandler.class);

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String getFromServer = request.getParameter("getfileserver");
		String delFromServer = request.getParameter("delfileserver");
		String getFromUpload = request.getParameter("getfileupload");
		String delFromUpload = request.getParameter("delfileupload");
		try {
			// Set before the branches are chosen; the listing path further down replaces it with
			// the JSON type.
			response.setContentType("application/force-download");
			// Only the first non-blank parameter in this order is acted on: getfileserver,
			// getfileupload, delfileserver, delfileupload. For example,
			// getfileserver=a.zip&delfileserver=a.zip only downloads a.zip.
			if (StringUtils.isNotBlank(getFromServer)) {
				requireRelativeName(getFromServer);
				ConnectionUtil.write(fileHandler.getProjectServerAsFile(getFromServer), response);
				return;
			} else if (StringUtils.isNotBlank(getFromUpload)) {
				requireRelativeName(getFromUpload);
				ConnectionUtil.write(fileHandler.getProjectUploadAsFile(getFromUpload), response);
				return;
			} else if (StringUtils.isNotBlank(delFromServer)) {
				requireRelativeName(delFromServer);
				// A false result from the delete is turned into an exception, so that the catch
				// below answers it with status 500.
				if (!fileHandler.deleteProjectServer(delFromServer)) {
					throw new RuntimeException("unable to delete file: " + delFromServer);
				}
				return;
			} else if (StringUtils.isNotBlank(delFromUpload)) {
				requireRelativeName(delFromUpload);
				if (!fileHandler.deleteProjectUpload(delFromUpload)) {
					throw new RuntimeException("unable to delete file: " + delFromUpload);
				}
				return;
			}
		} catch (Throwable th) {
			// Any failure, including a name rejected by requireRelativeName, is logged and
			// answered with 500, and the listing is not produced.
			log.error("error during HTTP GET: ", th);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

		// Locking on the servlet makes listing requests run one at a time. Each polls the
		// validation handler every 100 ms; if interrupted, it restores the interrupt flag and
		// returns without a body.
		synchronized (this) {
			while (validationHandler.isProcessing()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					log.warn("thread interrupted", e);
					Thread.currentThread().interrupt();
					return;
				}
			}

			response.setContentType(JsonUtil.JSON_MIME_TYPE);
			CollectionDto<ProjectFileDto> projects = ProjectFileDtoCollection.newInstance();
			try (PrintWriter writer = response.getWriter()) {
				// Server projects come before uploaded ones, both in the data and in the messages.
				CollectionDto<ProjectFileDto> collServer = validationHandler.fetchAndValidateProjectsServer();
				CollectionDto<ProjectFileDto> collUploaded = validationHandler.validateProjectsUpload();
				projects.addAllData(collServer);
				projects.addAllData(collUploaded);
				projects.addAllMessages(collServer.getMessages());
				projects.addAllMessages(collUploaded.getMessages());
				projects.setMigrationConfiguration(new FileTypePropertyDto(FileType.PROJECT));
				projects.setLogEntry(ApplicationManager.protocol.getAsHtml());
				writer.write(JsonUtil.serializeProjects(projects));
			} catch (Throwable th) {
				log.error("error during HTTP GET: ", th);
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} finally {
				ApplicationManager.protocol.flush();
			}
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// A non-multipart request is not given a status here; the exception leaves the method and
		// the container decides the response.
		if (!ServletFileUpload.isMultipartContent(request)) {
			throw new IllegalArgumentException("Request is not multipart, please 'multipart/form-data' enctype for your form.");
		}

		ServletFileUpload uploadHandler = new ServletFileUpload(new DiskFileItemFactory());
		response.setContentType(JsonUtil.JSON_MIME_TYPE);
		CollectionDto<ProjectFileDto> projects = ProjectFileDtoCollection.newInstance();
		// The writer is left to the container, so that a status set below is still sent.
		try {
			PrintWriter writer = response.getWriter();
			List<FileItem> items = uploadHandler.parseRequest(request);
			for (FileItem item : items) {
				// Null items and plain form fields are skipped, and each file part is validated on
				// its own, with results added in request order.
				if (item != null && !item.isFormField()) {
					projects.add(validationHandler.validateProjectUpload(item));
				}
			}
			projects.setLogEntry(ApplicationManager.protocol.getAsHtml());
			writer.write(JsonUtil.serializeProjects(projects));
		} catch (FileUploadException e) {
			log.warn("project upload has been interrupted.", e);
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		} catch (Throwable th) {
			log.error("error during HTTP POST: ", th);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		} finally {
			ApplicationManager.protocol.flush();
		}
	}

	/**
	 * Normalizing first means "a/../b" becomes "b" and passes, while "a/../../b" becomes "../b"
	 * and fails the ".." check. Absolute or rooted names such as "/etc/x" are rejected too.
	 * Path.startsWith compares whole name elements, so "..x/y" is not caught by it.
	 */
	private static void requireRelativeName(String name) {
		Path path = Paths.get(name).normalize();
		if (path.isAbsolute() || path.getRoot() != null || path.startsWith("..")) {
			throw new IllegalArgumentException("invalid file name: " + name);
		}
	}

}
