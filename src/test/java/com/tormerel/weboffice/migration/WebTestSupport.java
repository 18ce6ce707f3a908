/*
 * Starts the application once per JVM on a temporary web root and builds servlet doubles out of
 * java.lang.reflect.Proxy. start copies the web app's classes into the root, answers getRealPath
 * by resolving against it and runs ApplicationManager.contextInitialized. session, request and
 * Response each proxy a servlet interface through one Answer that switches on the method name, and
 * proxy turns null results for boolean, int and long methods into false, 0 and 0L. Tests hand
 * request(...) and Response.proxy to a servlet's service method and afterwards read status,
 * redirect, text or bytes.
 */
package com.tormerel.weboffice.migration;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;

/**
 * Starts the application once per test JVM as the servlet container does (ApplicationManager with
 * the real module) on a temporary web root holding the web app's WEB-INF/classes, and gives plain
 * request, session and response doubles for calling the servlets.
 */
public final class WebTestSupport {

    /**
     * Null until the first start; once set it is kept for the rest of the JVM and is never deleted
     * here.
     */
    private static Path root;

    private WebTestSupport() {
    }

    /**
     * synchronized together with the null check makes the set-up run once even if test classes
     * start concurrently; every later call returns the same root.
     */
    public static synchronized Path start() throws IOException {
        if (root == null) {
            root = Files.createTempDirectory("migration-root");
            // A relative path, resolved against the working directory; run from elsewhere, the
            // directory is not found and the root gets no WEB-INF/classes.
            File classes = new File("src/main/webapp/WEB-INF/classes");
            if (classes.isDirectory()) {
                FileUtils.copyDirectory(classes, root.resolve("WEB-INF/classes").toFile());
            }
            // getRealPath drops the leading slash and resolves the rest on the root, e.g.
            // "/WEB-INF/classes" gives root/WEB-INF/classes; every other method answers null, or
            // false or 0 for primitive results.
            ServletContext context = proxy(ServletContext.class, (name, args) ->
                    "getRealPath".equals(name) ? root.resolve(((String) args[0]).substring(1)).toString() : null);
            new ApplicationManager().contextInitialized(new ServletContextEvent(context));
        }
        return root;
    }

    /**
     * Each call gets its own attribute map, so two sessions never share state.
     */
    public static HttpSession session() {
        Map<String, Object> attributes = new HashMap<>();
        return proxy(HttpSession.class, (name, args) -> {
            switch (name) {
                case "getAttribute":
                    return attributes.get(args[0]);
                case "setAttribute":
                    // setAttribute is void, so the previous value returned by put is ignored by
                    // the proxy.
                    return attributes.put((String) args[0], args[1]);
                // Only clears the attributes; the same session object stays usable afterwards,
                // which SessionJobsTest relies on after logout.
                case "invalidate":
                    attributes.clear();
                    return null;
                case "getMaxInactiveInterval":
                    // The interval lives in the attribute map under "max-inactive" with 0 as
                    // default, so invalidate also resets it to 0.
                    return attributes.getOrDefault("max-inactive", 0);
                case "setMaxInactiveInterval":
                    return attributes.put("max-inactive", args[0]);
                default:
                    return null;
            }
        });
    }

    public static HttpServletRequest request(String method, HttpSession session, String... params) {
        // No content type and an empty body.
        return request(method, session, null, new byte[0], params);
    }

    /** A request with a body of the given content type, e.g. JSON or multipart. */
    public static HttpServletRequest request(String method, HttpSession session, String contentType, byte[] body,
            String... params) {
        Map<String, String> parameters = new HashMap<>();
        // Params must come in name/value pairs: an odd count throws
        // ArrayIndexOutOfBoundsException, and a repeated name keeps its last value, e.g. ("path",
        // "a", "path", "b") gives path=b.
        for (int i = 0; i < params.length; i += 2) {
            parameters.put(params[i], params[i + 1]);
        }
        // One stream per request, shared by getReader and getInputStream, so whatever reads first
        // consumes the body.
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        return proxy(HttpServletRequest.class, (name, args) -> {
            switch (name) {
                case "getParameter":
                    return parameters.get(args[0]);
                case "getSession":
                    return session;
                case "getContextPath":
                    return "";
                case "getMethod":
                    return method;
                case "getContentType":
                    return contentType;
                case "getCharacterEncoding":
                    return "UTF-8";
                case "getContentLength":
                    return body.length;
                case "getContentLengthLong":
                    return (long) body.length;
                case "getReader":
                    // Decodes as UTF-8, matching what getCharacterEncoding reports.
                    return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                case "getInputStream":
                    return new ServletInputStream() {
                        public int read() {
                            return in.read();
                        }

                        public boolean isFinished() {
                            // For a ByteArrayInputStream available() is the count of unread bytes,
                            // so an empty body counts as finished at once.
                            return in.available() == 0;
                        }

                        public boolean isReady() {
                            return true;
                        }

                        // The listener is never called; reads on the stream are plain blocking
                        // reads.
                        public void setReadListener(ReadListener listener) {
                        }
                    };
                default:
                    return null;
            }
        });
    }

    /** Records what a servlet answers. */
    public static final class Response {

        /**
         * Starts at 200, so a servlet that never sets a status is read as 200.
         */
        public int status = HttpServletResponse.SC_OK;

        /**
         * Null unless sendRedirect was called.
         */
        public String redirect;

        public final StringWriter text = new StringWriter();

        public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        /**
         * The handler writes into this Response's own fields, so after service returns the test
         * reads exactly what the servlet set.
         */
        public final HttpServletResponse proxy = proxy(HttpServletResponse.class, (name, args) -> {
            switch (name) {
                case "setStatus":
                    status = (Integer) args[0];
                    return null;
                case "getStatus":
                    return status;
                case "sendRedirect":
                    redirect = (String) args[0];
                    // As with a container's sendRedirect, the status becomes 302.
                    status = HttpServletResponse.SC_FOUND;
                    return null;
                case "encodeRedirectURL":
                case "encodeURL":
                    // URLs come back unchanged, as the doubles do not encode a session in the URL.
                    return args[0];
                case "getWriter":
                    // PrintWriter(Writer) adds no buffer of its own, so written text reaches the
                    // StringWriter even when the servlet never flushes.
                    return new PrintWriter(text);
                case "getOutputStream":
                    return new ServletOutputStream() {
                        public void write(int b) {
                            bytes.write(b);
                        }

                        public boolean isReady() {
                            return true;
                        }

                        public void setWriteListener(WriteListener listener) {
                        }
                    };
                default:
                    return null;
            }
        });
    }

    /**
     * args is null for methods without parameters, as Proxy passes it that way.
     */
    interface Answer {
        Object answer(String name, Object[] args) throws Exception;
    }

    /**
     * Dispatches only by method name, so overloads share one answer, and equals, hashCode and
     * toString on the proxy also go through it. A null result for a primitive return type would
     * make the proxy throw a NullPointerException, so boolean, int and long get false, 0 and 0L;
     * other primitive types are passed through as they are.
     */
    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
            Object result = answer.answer(method.getName(), args);
            if (result == null && method.getReturnType() == boolean.class) {
                return false;
            }
            if (result == null && method.getReturnType() == int.class) {
                return 0;
            }
            if (result == null && method.getReturnType() == long.class) {
                return 0L;
            }
            return result;
        });
    }
}
