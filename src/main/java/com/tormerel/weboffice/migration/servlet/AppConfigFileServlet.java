/*
 * Serves the application configuration files for the migration UI. GET with a file parameter
 * downloads or deletes one file from the server or upload folder. Without one, GET waits for any
 * running validation to finish and returns all server and uploaded configs as JSON, together with
 * their validation messages, the migration settings and the protocol log. POST takes a multipart
 * upload, validates each uploaded file and returns the results as JSON. Both handlers come from
 * the application's injector when the servlet is created.
 */
package com.tormerel.weboffice.migration.servlet;

import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.dto.collection.AppConfigFileDtoCollection;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.config.FileTypePropertyDto;
import com.tormerel.weboffice.migration.dto.file.AppConfigFileDto;
import com.tormerel.weboffice.migration.file.WoAppConfigFileHandler;
import com.tormerel.weboffice.migration.util.ConnectionUtil;
import com.tormerel.weboffice.migration.util.constants.FileType;
import com.tormerel.weboffice.migration.util.json.JsonUtil;
import com.tormerel.weboffice.migration.validation.WoAppConfigValidationHandler;

import java.io.IOException;
import java.io.PrintWriter;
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

public class AppConfigFileServlet extends HttpServlet {

	private static final long serialVersionUID = 5407777313177815075L;

	private static Logger log = LoggerFactory.getLogger(AppConfigFileServlet.class);

	private WoAppConfigFileHandler fileHandler;
	{
		// Runs at construction, so ApplicationManager's injector must already exist when the
		// container creates the servlet.
		fileHandler = ApplicationManager.getInjector().getInstance(WoAppConfigFileHandler.class);
	}

	private WoAppConfigValidationHandler validationHandler;
	{
		validationHandler = ApplicationManager.getInjector().getInstance(WoAppConfigValidationHandler.class);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {

		// Parameters are checked in the order server download, upload download, server delete,
		// upload delete; only the first non-blank one is handled.
		final String getFromServer = request.getParameter("getfileserver");
		final String delFromServer = request.getParameter("delfileserver");
		final String getFromUpload = request.getParameter("getfileupload");
		final String delFromUpload = request.getParameter("delfileupload");

		try {

			// Applies to the file branches; the listing path below replaces it with the JSON type.
			response.setContentType("application/force-download");

			if (StringUtils.isNotBlank(getFromServer)) {
				/* FETCH FILE FROM SERVER FOLDER */
				ConnectionUtil.write(this.fileHandler.getAppConfigServerAsFile(getFromServer), response);
				return;
			} else if (StringUtils.isNotBlank(getFromUpload)) {
				/* FETCH FILE FROM UPLOAD FOLDER */
				ConnectionUtil.write(this.fileHandler.getAppConfigUploadAsFile(getFromUpload), response);
				return;
			} else if (StringUtils.isNotBlank(delFromServer)) {
				/* DELETE FILE FROM SERVER FOLDER */
				if (!this.fileHandler.deleteAppConfigServer(delFromServer)) { throw new RuntimeException("unable to delete file: " + delFromServer); }
				return;
			} else if (StringUtils.isNotBlank(delFromUpload)) {
				/* DELETE FILE FROM UPLOAD FOLDER */
				if (!this.fileHandler.deleteAppConfigUpload(delFromUpload)) { throw new RuntimeException("unable to delete file: " + delFromUpload); }
				return;
			}

		} catch (final Throwable th) {
			log.error("error during HTTP GET: ", th);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

		// Locking on the servlet instance lets only one listing request wait and validate at a
		// time.
		synchronized (this) {

			// Polls every 100 ms until the handler reports that no validation is in progress, so
			// the listing never runs alongside one.
			while (this.validationHandler.isProcessing()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					log.warn("thread interrupted", e);
					// Restores the interrupt flag and returns without writing a response body.
					Thread.currentThread().interrupt();
					return;
				}
			}

			response.setContentType(JsonUtil.JSON_MIME_TYPE);

			final CollectionDto<AppConfigFileDto> appConfigs = AppConfigFileDtoCollection.newInstance();

			try (PrintWriter writer = response.getWriter()) {

				// add server files
				final CollectionDto<AppConfigFileDto> collServer = this.validationHandler.fetchAndValidateAppConfigsServer();
				// add client uploads
				final CollectionDto<AppConfigFileDto> collUploaded = this.validationHandler.validateAppConfigsUpload();

				// Server files come first, then uploads; messages from both are merged in the same
				// order.
				appConfigs.addAllData(collServer);
				appConfigs.addAllData(collUploaded);
				appConfigs.addAllMessages(collServer.getMessages());
				appConfigs.addAllMessages(collUploaded.getMessages());

				// add migration configuration
				appConfigs.setMigrationConfiguration(new FileTypePropertyDto(FileType.APPLICATION));

				// add protocol
				appConfigs.setLogEntry(ApplicationManager.protocol.getAsHtml());

				// send result to client
				writer.write(JsonUtil.serializeAppConfigs(appConfigs));

			} catch (final Throwable th) {
				log.error("error during HTTP GET: ", th);
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} finally {
				// flush protocol after each client call
				ApplicationManager.protocol.flush();
			}
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		// Check that we have a file upload request
		boolean isMultipart = ServletFileUpload.isMultipartContent(req);
		// Thrown before the try, so it is not turned into a status here and reaches the container.
		if (!isMultipart) { throw new IllegalArgumentException("Request is not multipart, please 'multipart/form-data' enctype for your form."); }

		// process multipart content
		ServletFileUpload uploadHandler = new ServletFileUpload(new DiskFileItemFactory());

		resp.setContentType(JsonUtil.JSON_MIME_TYPE);

		final CollectionDto<AppConfigFileDto> appConfigs = AppConfigFileDtoCollection.newInstance();

		// The writer is left to the container, so that a status set below is still sent.
		try {
			final PrintWriter writer = resp.getWriter();

			List<FileItem> items;
			items = uploadHandler.parseRequest(req);

			for (FileItem item : items) {
				// Form fields and null entries are skipped; each file item yields one validation
				// result.
				if (item == null || item.isFormField()) { continue; }
				appConfigs.add(this.validationHandler.validateAppConfigsUpload(item));
			}

			// add protocol
			appConfigs.setLogEntry(ApplicationManager.protocol.getAsHtml());

			// send result to client
			writer.write(JsonUtil.serializeAppConfigs(appConfigs));

		} catch (FileUploadException e) {
			log.warn("file upload has been interrupted.", e);
			// A FileUploadException from parsing is answered with 400; any other failure below
			// gets 500.
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		} catch (final Throwable th) {
			log.error("error during HTTP POST: ", th);
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			// flush protocol after each client call
			ApplicationManager.protocol.flush();
		}
	}

}
