/*
 * Logs the user out by invalidating the session through SessionHandler and redirecting to the
 * application root. POST is logged as unexpected and handled exactly like GET, and every request
 * ends by calling flush on the shared protocol.
 */
package com.tormerel.weboffice.migration.servlet;

import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.security.SessionHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogoutServlet extends HttpServlet {

    private static final long serialVersionUID = -63721559277028042L;
    private static Logger log = LoggerFactory.getLogger(LogoutServlet.class);

    private SessionHandler sessionHandler = ApplicationManager.getInjector().getInstance(SessionHandler.class);

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
	    throws ServletException, IOException {

	try {
	    // getSession creates a session if none exists, so invalidate always receives a session
	    // object.
	    HttpSession session = request.getSession();
	    log.debug("logout user with session.");

	    sessionHandler.invalidate(session);
	    // The redirect follows invalidation; if either step throws, the client gets 500 instead.
	    response.sendRedirect(
		    response.encodeRedirectURL(request.getContextPath() + "/"));
	} catch (Throwable th) {
	    log.error("error during HTTP GET: ", th);

	    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	} finally {
	    ApplicationManager.protocol.flush();
	}
    }

    @Override
    protected void doPost(HttpServletRequest request,
	    HttpServletResponse response) throws ServletException, IOException {
	log.warn("doPost called.");
	// Reuses the GET logic so a form posting here also logs out.
	doGet(request, response);
    }
}
