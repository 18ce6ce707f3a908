/*
 * Handles login: POST passes the credentials and the optional password-update fields to
 * SessionHandler and returns the resulting login as JSON with a redirect to the application root,
 * or 401 when authentication yields null. GET returns the login bound to the current session as
 * JSON, or an empty body when there is none. Both end by calling flush on the shared protocol.
 */
package com.tormerel.weboffice.migration.servlet;

import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.dto.auth.LoginDto;
import com.tormerel.weboffice.migration.security.SessionHandler;
import com.tormerel.weboffice.migration.util.json.JsonUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginServlet extends HttpServlet {

    private static final long serialVersionUID = -3524975727164485171L;
    private static Logger log = LoggerFactory.getLogger(LoginServlet.class);

    private SessionHandler sessionHandler = ApplicationManager.getInjector()
	    .getInstance(SessionHandler.class);

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
	    throws ServletException, IOException {

	LoginDto authenticatedLogin = null;

	try (PrintWriter writer = response.getWriter();) {
	    // getSession creates a session when the request has none, so authentication always
	    // receives one.
	    HttpSession session = request.getSession();

	    log.debug("login user with session.");

	    String username = request.getParameter("username");
	    String password = request.getParameter("password");

	    String passwordUpdate = request.getParameter("password-update");
	    String passwordUpdateConfirm = request
		    .getParameter("password-update-confirm");

	    // Any parameter absent from the request is passed on as null.
	    authenticatedLogin = sessionHandler.authenticateUser(session,
		    username, password, passwordUpdate, passwordUpdateConfirm);

	    if (authenticatedLogin != null) {
		// With context path "/app" the target is "/app/"; encodeRedirectURL may add the session id
		// when cookies are unavailable.
		authenticatedLogin.setRedirect(response
			.encodeRedirectURL(request.getContextPath() + "/"));

		writer.write(JsonUtil.serialize(authenticatedLogin));
	    } else {
		// Rejected credentials get 401 with an empty body.
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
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

	LoginDto authenticatedLogin = null;

	try (PrintWriter writer = response.getWriter();) {
	    HttpSession session = request.getSession();
	    authenticatedLogin = sessionHandler.toLoginDto(session);

	    // With no login in the session the response stays 200 with an empty body.
	    if (authenticatedLogin != null) {
		writer.write(JsonUtil.serialize(authenticatedLogin));
	    }

	} catch (Throwable th) {
	    log.error("error during HTTP GET: ", th);

	    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	} finally {
	    ApplicationManager.protocol.flush();
	}
    }
}
