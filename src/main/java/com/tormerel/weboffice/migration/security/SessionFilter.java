/*
 * Servlet filter that lets a request continue down the chain only when the session holds a
 * "logged-in" value that is neither blank nor "no", such as the "yes" that SessionHandlerImpl sets
 * on a successful login. In every other case it marks the session as logged out and redirects the
 * browser to the login page.
 */
package com.tormerel.weboffice.migration.security;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionFilter implements Filter {

	private static Logger log = LoggerFactory.getLogger(SessionFilter.class);

	private FilterConfig config;

	public SessionFilter() {
		// default constructor
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// Kept only so doFilter can log the filter name; the container calls init before any
		// doFilter.
		config = filterConfig;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// getSession() creates a session when none exists, so the marker written below always has
		// a session to go into.
		final HttpSession session = ((HttpServletRequest) request).getSession();

		log.trace("doFilter called in: " + config.getFilterName() + " on " + new Date());

		String logged = (String) session.getAttribute("logged-in");
		if (!StringUtils.isBlank(logged) && !StringUtils.equals(logged, "no")) {
			chain.doFilter(request, response);
		} else {
			session.setAttribute("logged-in", "no");
			log.trace("redirect to login...");
			((HttpServletResponse) response).sendRedirect("auth");
		}
	}

	@Override
	public void destroy() {
		// does nothing...
	}

}
