/*
 * Hands the "path" request parameter to ApplicationManager.loadWoInstance, sending an empty body
 * on success and logging any failure. POST logs a warning and then does exactly what GET does.
 */
package com.tormerel.weboffice.migration.servlet;

import com.tormerel.weboffice.migration.ApplicationManager;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WoInstanceServlet extends HttpServlet {

	private static final long serialVersionUID = -1821537384382689171L;
	private static Logger log = LoggerFactory.getLogger(WoInstanceServlet.class);

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Nothing is written to the writer. If the parameter is absent, getParameter yields null
		// and that null is passed on.
		try (PrintWriter writer = response.getWriter()) {
			ApplicationManager.loadWoInstance(request.getParameter("path"));
		} catch (Throwable th) {
			log.error("error during HTTP POST: ", th);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		} finally {
			// The shared protocol is flushed after every call, whether loading succeeded or not.
			ApplicationManager.protocol.flush();
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		log.warn("doPost called.");
		doGet(request, response); // same as GET
	}
}
