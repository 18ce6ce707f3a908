/*
 * Answers small client queries, each picked by which parameter is present: the instance path,
 * whether the initial admin password is still in use, where to send a page opened without a valid
 * login, or the application version. POST is handled exactly like GET.
 */
package com.tormerel.weboffice.migration.servlet;

import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.dto.auth.LoginDto;
import com.tormerel.weboffice.migration.security.SessionHandler;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientInitServlet extends HttpServlet {

	private static final long serialVersionUID = -3086638785108936591L;

	private static Logger log = LoggerFactory.getLogger(ClientInitServlet.class);

	private SessionHandler sessionHandler;
	{
		this.sessionHandler = ApplicationManager.getInjector().getInstance(SessionHandler.class);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		final String defaultPwdActiveRequest = request.getParameter("defaultpwdactive");
		final String woInstancePathRequest = request.getParameter("woinstancepath");
		final String redirectOnNavigationRequest = request.getParameter("redirectonnavigation");
		final String versionRequest = request.getParameter("version");

		try (PrintWriter writer = response.getWriter()) {

			// Only presence matters, so an empty value also counts; the first present parameter in
			// the order instance path, default password, navigation redirect, version is the one
			// answered.
			if (woInstancePathRequest != null) {
				String path = ApplicationManager.getWoInstancePath();
				if (StringUtils.isNotBlank(path)) {
					log.debug("woinstance path available: " + path);
					writer.write(path);
				}
			} else if (defaultPwdActiveRequest != null) {
				log.warn("default password active.");
				// Writes "1" while no password hash is stored for the admin, else "0".
				writer.write(this.sessionHandler.isDefaultPwdActive() ? "1" : "0");
			} else if (redirectOnNavigationRequest != null) {
				LoginDto authenticatedLogin = sessionHandler.toLoginDto(request.getSession());
				// With a valid login the body stays empty; otherwise it holds the login page URL
				// for the client to navigate to.
				if (authenticatedLogin == null) {
					log.trace("blocking back button.");
					writer.write(response.encodeRedirectURL(request.getContextPath() + "/auth"));
				}
			} else if (versionRequest != null) {
				writer.write(ApplicationManager.getApplicationVersion());
			}

		} catch (final Throwable th) {
			// A failure sets status 500; the protocol is flushed in either case.
			log.error("error during HTTP GET: ", th);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			// flush protocol after each client call
			ApplicationManager.protocol.flush();
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		log.warn("doPost called.");
		doGet(request, response);
	}

}
