/*
 * Checks for the UI whether a URL is reachable and writes the client text of the verdict. A plain
 * check reports ConnectionUtil's result directly. An ArcGIS check combines the server's reply type
 * with an optional credential check into one of INFO, RESTRICTED, OK or NOK. GET is handled
 * exactly like POST.
 */
package com.tormerel.weboffice.migration.servlet;

import com.tormerel.weboffice.migration.util.ConnectionUtil;
import com.tormerel.weboffice.migration.util.constants.ServerResponseType;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionServlet extends HttpServlet {

	private static final long serialVersionUID = -5256840748782775523L;

	private static Logger log = LoggerFactory.getLogger(ConnectionServlet.class);

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		final String arcgis = request.getParameter("arcgis");
		// Only text that Boolean.parseBoolean reads as true, such as "TRUE", selects the ArcGIS
		// path; a missing or any other value means a plain check.
		final boolean arcgisConnectionCheck = StringUtils.isNotBlank(arcgis) ? Boolean.parseBoolean(arcgis) : false;

		final String url = request.getParameter("url");

		try (PrintWriter writer = response.getWriter();) {

			if (!arcgisConnectionCheck) {
				// check pure http connection
				writer.write(ConnectionUtil.checkConnectivity(url).getClientResponse());

			} else {
				// arcgis specific connection check

				final ServerResponseType responseType = ConnectionUtil.checkAgsConnectivity(url);

				final String username = request.getParameter("username");
				final String pwd = request.getParameter("password");
				// Either field alone counts as supplied, so a username with a blank password is
				// still sent for checking.
				final boolean credentialsAvailable = StringUtils.isNotBlank(username) || StringUtils.isNotBlank(pwd);
				boolean credentialsValid = false;

				if (credentialsAvailable) {
					credentialsValid = ConnectionUtil.checkAgsCredentials(request.getParameter("url"), username, pwd);
				}

				response.setContentType("text/plain");

				ServerResponseType serverResponseType = null;

				// Supplied credentials that fail turn INFO, OK and RESTRICTED into NOK, while
				// valid ones turn RESTRICTED into OK. Example: RESTRICTED with no credentials
				// stays RESTRICTED, but RESTRICTED with a wrong password becomes NOK.
				switch (responseType) {
				case INFO:
					// given credentials must be valid
					if (credentialsAvailable && !credentialsValid) {
						serverResponseType = ServerResponseType.NOK;
					} else {
						serverResponseType = responseType;
					}
					break;
				case RESTRICTED:
					// arcgis wants credentials
					if (!credentialsAvailable) {
						serverResponseType = responseType;
					} else {
						if (credentialsValid) {
							// user authenticated
							serverResponseType = ServerResponseType.OK;
						} else {
							// user NOT authenticated
							serverResponseType = ServerResponseType.NOK;
						}
					}
					break;
				case OK:
					if (credentialsAvailable && !credentialsValid) {
						serverResponseType = ServerResponseType.NOK;
					} else {
						serverResponseType = responseType;
					}
					break;
				case NOK:
					serverResponseType = responseType;
					break;
				default:
					// An unexpected enum value is caught below and answered with status 500.
					throw new AssertionError("Server Response Type");
				}

				writer.write(serverResponseType.getClientResponse());
			}

		} catch (final Throwable th) {
			log.error("unable to process request:", th);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		log.warn("doGet called.");
		doPost(request, response);
	}

}
