package com.tormerel.weboffice.migration.util;

import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.configuration.ApplicationConfig;
import com.tormerel.weboffice.migration.dto.collection.UrlRestServiceDtoCollection;
import com.tormerel.weboffice.migration.dto.mapping.UrlRestServiceDto;
import com.tormerel.weboffice.migration.util.constants.AgsVersion;
import com.tormerel.weboffice.migration.util.constants.ServerResponseType;
import com.tormerel.weboffice.migration.util.json.JsonUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConnectionUtil {

    private static Logger log = LoggerFactory.getLogger(ConnectionUtil.class);

    private enum REQ_METHOD {
        GET,
        POST,
    };

    private enum JdbcDriver {
        MS_SQL("sqlserver", "com.microsoft.sqlserver.jdbc.SQLServerDriver"),
        ORACLE("oracle:thin", "oracle.jdbc.driver.OracleDriver");

        private final String subProtocol;
        private final String driverClassName;

        private JdbcDriver(final String subProtocol, final String driverClassName) {
            this.subProtocol = subProtocol;
            this.driverClassName = driverClassName;
        }

        public String getSubProtocol() {
            return subProtocol;
        }

        public String getDriverClassName() {
            return driverClassName;
        }

        public static JdbcDriver get(final String url) {
            if (StringUtils.isBlank(url) || !url.startsWith("jdbc")) {
                return null;
            }
            for (JdbcDriver driver : values()) {
                if (url.startsWith("jdbc:" + driver.getSubProtocol())) {
                    return driver;
                }
            }

            return null;
        }

        @Override
        public String toString() {

            ToStringBuilder tsb = new ToStringBuilder(this);
            tsb.append("subProtocol", subProtocol);
            tsb.append("driverClassName", driverClassName);

            return tsb.toString();
        }
    }

    /**
     * private constructor
     */
    private ConnectionUtil() {

        // do not call
    }

    /**
     * open {@link InputStream} for a given {@link File} and write it to the
     * {@code response}'s {@link ServletOutputStream}.
     *
     * @param file
     *            the {@link File} to be written
     * @param response
     *            the {@link HttpServletResponse}
     * @throws NullPointerException
     *             if {@code response == null}
     * @throws IOException
     *             if file can't be read.
     */
    public static void write(final File file, final HttpServletResponse response) throws IOException {

        if (response == null) {
            throw new NullPointerException("response == null");
        }

        // handle missing file not as error
        if (file == null) {
            return;
        }

        int bytes = 0;

        // use bbuf for I/O stream buffer reads and writes
        response.setContentLength((int) file.length());
        response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
        byte[] bbuf = new byte[1024];
        try (ServletOutputStream op = response.getOutputStream();) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file));) {
                while (in != null && (bytes = in.read(bbuf)) != -1) {
                    op.write(bbuf, 0, bytes);
                }

                op.flush();
            }
        }
    }

    /**
     * test if given ArcGIS server URL is a supported/compatible ArcGIS server.
     *
     * @param url
     *            an {@link URL} string to be tested as ArcGIS server
     * @return the {@link ServerResponseType}
     * @throws IllegalArgumentException
     *             if {@code url} has no valid {@link URL} syntax
     */
    public static ServerResponseType checkAgsConnectivity(final String url) {

        if (StringUtils.isBlank(url)) {
            return ServerResponseType.NOK;
        }

        // prepend URL prefix if no protocol given
        String urlToCheck = prependHttpIfNoProtocolFound(url);

        HttpURLConnection c = null;
        InputStream is = null;
        try {
            StringBuilder arcGisUrlBuilder = new StringBuilder(urlToCheck.endsWith("/") ? urlToCheck : urlToCheck + "/");
            arcGisUrlBuilder.append("rest/services?f=json");

            URL urlObject = new URL(arcGisUrlBuilder.toString());
            c = (HttpURLConnection) urlObject.openConnection();
            // Configure the connection
            c.setConnectTimeout(6000);
            c.setReadTimeout(6000);

            ServerResponseType responseType = null;

            int responseCode = c.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = c.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                String json = sb.toString();

                if (StringUtils.isNotBlank(json)) {

                    if (isAgsServerSupported(json)) {
                        responseType = ServerResponseType.INFO;
                    } else if (isAgsTokenRequired(json)) {
                        responseType = ServerResponseType.RESTRICTED;
                    } else {
                        log.warn(String.format("unexpected ArcGIS server response [json]:%n%s", JsonUtil.toPrettyPrint(json)));
                        responseType = ServerResponseType.NOK;
                    }
                }
            } else {
                responseType = ServerResponseType.NOK;
            }

            String logMsg = String.format("ArcGIS connection check :: %s :: %s :: %s", arcGisUrlBuilder.toString(), responseCode,
                    responseType);

            if (responseType == ServerResponseType.NOK) {
                log.warn(logMsg);
            } else {
                log.info(logMsg);
            }

            return responseType;
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("url is invalid: " + urlToCheck);
        } catch (SocketTimeoutException e) {
            return ServerResponseType.NOK;
        } catch (IOException e) {
            return ServerResponseType.NOK;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /**
     * test if a given {@link URL} is up, i.e. can be reached and returns
     * {@link HttpURLConnection#HTTP_OK}.
     *
     * @param url
     *            an {@link URL} string to be tested
     * @return the {@link ServerResponseType}
     */
    public static ServerResponseType checkConnectivity(final String url) {

        if (StringUtils.isBlank(url)) {
            return ServerResponseType.NOK;
        }

        // check if we have JDBC URL provided
        // we handle this case immediately
        if (url.startsWith("jdbc:")) {

            boolean jdbcConnection = checkJdbcConnectivity(url);

            return (jdbcConnection) ? ServerResponseType.OK : ServerResponseType.NOK;
        }

        // prepend URL prefix if no protocol given
        String urlToCheck = prependHttpIfNoProtocolFound(url);

        HttpURLConnection c = null;
        try {
            URL urlObject = new URL(urlToCheck);
            c = (HttpURLConnection) urlObject.openConnection();
            // Configure the connection
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);

            ServerResponseType responseType;

            if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                responseType = ServerResponseType.OK;
            } else if (c.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED
                    || c.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                responseType = ServerResponseType.RESTRICTED;
            } else {
                responseType = ServerResponseType.NOK;
            }

            log.info(String.format("URL connection check :: %s :: %s :: %s", urlToCheck, c.getResponseCode(), responseType));

            return responseType;
        } catch (MalformedURLException e) {
            log.warn(String.format("can not check connectivity of malformed HTTP URL: %s", urlToCheck));
            return ServerResponseType.NOK;
        } catch (SocketTimeoutException e) {
            return ServerResponseType.NOK;
        } catch (IOException e) {
            return ServerResponseType.NOK;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /**
     * @param url
     *            the JDBC URL
     * @return true if connecting to the provided JDBC URL was successful
     */
    private static boolean checkJdbcConnectivity(final String url) {

        Connection connection = null;

        JdbcDriver driver = JdbcDriver.get(url);

        if (driver == null) {
            log.warn("can not check JDBC connectivity. SQL driver unknown for URL: " + url);
            return false;
        }

        try {
            // instantiate JDBC driver
            Class.forName(driver.getDriverClassName());
            connection = DriverManager.getConnection(url, null, null);
            return true;
        } catch (ClassNotFoundException e) {
            log.warn("SQL driver not registered: " + driver, e);
            return false;
        } catch (SQLException e) {
            // if connection fails, check whether
            // we have a working server with wrong credentials

            // KISS check on exception message
            // this is required, because JDBC driver throws
            // a SQLException that is thrown also for
            // wrong credentials
            if (StringUtils.isNotBlank(e.getMessage())) {
                if (driver == JdbcDriver.MS_SQL && e.getMessage().contains("ClientConnectionId")) {
                    return true;
                } else if (driver == JdbcDriver.ORACLE && e.getMessage().contains("ORA-01017")) {
                    return true;
                }

                log.debug("JDBC connection check failed for URL: " + url, e.getMessage());
            }

            return false;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * test if username/password is valid for a given ArcGIS server URL
     *
     * @param agsUrl
     *            an {@link URL} string to be tested as ArcGIS server
     * @param username
     *            the username to be tested
     * @param password
     *            the password to be tested
     * @return {@code true} if test was successfull, {@code false} otherwise
     * @throws IllegalArgumentException
     *             if {@code agsUrl} has no valid {@link URL} syntax
     */
    public static boolean checkAgsCredentials(final String agsUrl, final String username, final String password) {

        // prepend URL prefix if no protocol given
        String urlToCheck = prependHttpIfNoProtocolFound(agsUrl);

        String agsToken = getAgsSecurityToken(UrlMappingUtil.checkAgsUrl(urlToCheck), username, password);

        return StringUtils.isNotBlank(agsToken);
    }

    /**
     * check URL if no alternative scheme given.
     * <p>
     * Default is "http://".
     * </p>
     *
     * @param url
     *            string to be checked
     * @return an URL string prepended with the default scheme (protocol) part
     */
    public static String prependHttpIfNoProtocolFound(final String url) {

        if (StringUtils.isBlank(url)) {
            return url;
        }

        // if no other protocol found, prepend "http://"
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("ldap://")
                && !url.startsWith("jdbc:sqlserver://")) {
            return "http://" + url;
        }

        return url;
    }

    public static SortedSet<String> fetchAgsServicesAsRestUrl(final String agsServerUrl, final String versionRegex, final String username,
            final String password) {
        SortedSet<String> options = new TreeSet<String>();

        if (StringUtils.isBlank(agsServerUrl)) {
            return options;
        }

        SortedSet<String> services = getAgsServicesAsRestUrls(agsServerUrl, versionRegex, null, username, password);

        options.addAll(services);

        log.debug(String.format("%s services found @ server %s", services.size(), agsServerUrl));

        return options;
    }

    static boolean isAgsServerSupported(final String serverResponseJson) {

        if (StringUtils.isBlank(serverResponseJson)) {
            return false;
        }

        Pattern versionStringPattern = Pattern.compile(String.format(".+\"currentVersion\":(%s),.+", AgsVersion.V10_X.getVersionRegex()));

        Matcher matcher = versionStringPattern.matcher(serverResponseJson);

        if (matcher.find()) {
            String version = matcher.group(1);
            if (StringUtils.isNotBlank(version)) {
                log.debug(String.format("supported ArcGIS version found: %s", version));
            }
            return true;
        }

        log.warn(String.format("only ArcGIS versions %s are supported", AgsVersion.V10_X));

        return false;
    }

    static boolean isAgsTokenRequired(final String serverResponseJson) {

        // "{"error":{"code":499,"message":"Token Required","details":[]}}"

        if (StringUtils.isBlank(serverResponseJson)) {
            return false;
        }

        Pattern tokenStringPattern = Pattern.compile(".*\"message\":\"Token Required\".*");

        Matcher matcher = tokenStringPattern.matcher(serverResponseJson);

        return matcher.find();
    }

    /**
     * recursive fetching ArcGIS services for a given service context (folder).
     * <p>
     * It returns a {@link SortedSet} of ArcGIS services as {@link String} given in REST syntax.
     * </p>
     *
     * @param agsUrl
     * @param versionRegex
     * @param subfolder
     * @param username
     * @param password
     * @return a {@link SortedSet} of ArcGIS services as {@link String} given in REST syntax, e.g.
     *         {@code http://<hostname>:<port>/<ArcGIS_web_adaptor_name>/rest/services/<service>/MapServer}
     */
    private static SortedSet<String> getAgsServicesAsRestUrls(final String agsUrl, final String versionRegex, final String subfolder,
            final String username, final String password) {

        SortedSet<String> services = new TreeSet<String>();

        if (StringUtils.isBlank(agsUrl)) {
            return services;
        }

        String agsUrlChecked = UrlMappingUtil.checkAgsUrl(agsUrl);

        // http://<hostname>:<port>/<ArcGIS_web_adaptor_name>/rest/services
        // base URL
        StringBuilder arcGisUrlBuilder = new StringBuilder(agsUrlChecked).append("rest/services");

        if (StringUtils.isNotBlank(subfolder)) {
            arcGisUrlBuilder.append("/");
            arcGisUrlBuilder.append(subfolder);

            log.debug("processing ArcGIS subservices from folder: " + subfolder);
        } else {
            log.debug("processing ArcGIS root services.");
        }

        // builder for URL parameters
        StringBuilder arcGisParamBuilder = new StringBuilder();
        arcGisParamBuilder.append("f=json");

        String token = getAgsSecurityToken(agsUrlChecked, username, password);

        if (StringUtils.isNotBlank(token)) {
            arcGisParamBuilder.append("&token=" + token);
        }

        String json = getJsonResponse(arcGisUrlBuilder.toString(), arcGisParamBuilder.toString(), REQ_METHOD.GET);

        if (StringUtils.isBlank(json)) {
            return services;
        }

        // check and parse ArcGIS service version
        String versionPattern = "\"currentVersion\":";
        if (!json.contains(versionPattern)) {
            return services;
        }

        String parsedVersion = JsonUtil.deserialize(json, "currentVersion");
        if (Pattern.matches(versionRegex, parsedVersion)) {
            UrlRestServiceDtoCollection parsedServices = JsonUtil.deserializeUrlRestServices(json);
            for (UrlRestServiceDto serviceDto : parsedServices.get()) {
                String fetchedServiceUrl = agsUrlChecked + "rest/services" + "/" + serviceDto.getName() + "/" + serviceDto.getType();
                services.add(fetchedServiceUrl);
                log.trace("fetched URL: " + fetchedServiceUrl);
            }
        }

        List<String> parsedFolders = JsonUtil.deserializeArray(json, "folders");

        if (CollectionUtils.isNotEmpty(parsedFolders)) {
            // re-run code with subfolder
            for (String folder : parsedFolders) {
                services.addAll(getAgsServicesAsRestUrls(agsUrl, versionRegex, folder, username, password));
            }
        }

        return services;
    }

    public static String getAgsSecurityToken(final String agsUrl, final String username, final String password) {

        if (StringUtils.isBlank(agsUrl) || StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
            return "";
        }

        String agsServiceToken = "";

        // http://<hostname>:<port>/<ArcGIS_web_adaptor_name>/rest/info
        StringBuilder arcGisUrlBuilder = new StringBuilder(agsUrl).append("rest/info");

        // builder for URL parameters
        StringBuilder arcGisParamBuilder = new StringBuilder();
        arcGisParamBuilder.append("f=json");

        String jsonServiceInfo = getJsonResponse(arcGisUrlBuilder.toString(), arcGisParamBuilder.toString(), REQ_METHOD.GET);

        if (StringUtils.isBlank(jsonServiceInfo)) {
            log.warn(String.format("no AGS service information available for AGS server URL: %s", agsUrl));
            return agsServiceToken;
        }

        // parse ArcGIS V10.x JSON and return token service URL
        String agsTokenServiceUrl = JsonUtil.deserialize(jsonServiceInfo, "authInfo", "tokenServicesUrl");

        if (StringUtils.isBlank(agsTokenServiceUrl)) {
            log.warn(String.format("no AGS token service available for AGS server URL: %s", agsUrl));
            return agsServiceToken;
        }

        log.debug(String.format("checking AGS credentials using token service: %s", agsTokenServiceUrl));

        // check if the token service is reachable
        ServerResponseType checkConnectivity = checkConnectivity(agsTokenServiceUrl);
        if (checkConnectivity != ServerResponseType.NOK) {

            try {
                arcGisUrlBuilder = new StringBuilder(agsTokenServiceUrl).append("generateToken");

                arcGisParamBuilder = new StringBuilder();
                arcGisParamBuilder.append("f=json");
                arcGisParamBuilder.append("&username=" + URLEncoder.encode(username, "utf-8"));

                // print request to logging without password
                String logStringNoPwd = arcGisUrlBuilder.toString() + "?" + arcGisParamBuilder.toString() + "&password=*****";
                arcGisParamBuilder.append("&password=" + URLEncoder.encode(password, "utf-8"));

                log.debug(String.format("generating ArcGIS Security Token (request: %s)", logStringNoPwd));

                String jsonTokenInfo = getJsonResponse(arcGisUrlBuilder.toString(), arcGisParamBuilder.toString(), REQ_METHOD.POST);

                agsServiceToken = JsonUtil.deserialize(jsonTokenInfo, "token");
            } catch (UnsupportedEncodingException e) {
                log.error("connection check failed: ", e);
            }

            if (StringUtils.isBlank(agsServiceToken)) {
                log.warn(String.format("no ArcGIS Security Token available."));
            }
        } else {
            log.error("can not connect to token service: " + agsTokenServiceUrl);
        }

        return agsServiceToken;
    }

    /**
     * perform simple connection to a given URL and return the response as JSON string.
     *
     * @param url
     *            the URL string
     * @param params
     *            URL parameters; appended to the URL for HTTP GET, sent in the request body for HTTP POST
     * @param requestMethod
     *            {@link REQ_METHOD} GET or POST.
     * @return JSON response as String or empty String
     */
    @SuppressWarnings("resource")
    private static String getJsonResponse(final String url, final String params, final REQ_METHOD requestMethod) {

        String jsonResponse = "";

        if (StringUtils.isBlank(url)) {
            return jsonResponse;
        }

        HttpURLConnection c = null;
        InputStream is = null;

        // HTTP GET: append parameters to request
        String request = null;
        switch (requestMethod) {
            case GET:
                // append parameters if not blank
                request = url + (StringUtils.isNotBlank(params) ? "?" + params : "");
                break;
            case POST:
                // no parameters appended
                // POST method builds own parameter request in method body
                request = url;
                break;
            default:
                throw new AssertionError("GET || POST asserted");
        }

        ApplicationConfig applicationConfig = ApplicationManager.getInjector().getInstance(ApplicationConfig.class);

        try {
            URL urlObject = new URL(request);

            // if we have a proxy set, use it
            InetSocketAddress proxyAddress = applicationConfig.getProxyConfig();

            // log the URL without parameters, they may contain a security token
            if (proxyAddress != null) {

                Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
                log.debug(String.format("Open connection to: %s :: using proxy: %s", url, proxy.address().toString()));
                c = (HttpURLConnection) urlObject.openConnection(proxy);
            } else {
                log.debug(String.format("Open connection to: %s", url));
                c = (HttpURLConnection) urlObject.openConnection();
            }

            // Configure the connection
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.setRequestMethod(requestMethod.name());
            c.setUseCaches(false);

            if (requestMethod == REQ_METHOD.POST && StringUtils.isNotBlank(params)) {

                c.setDoOutput(true);
                c.setRequestProperty("Accept-Charset", "utf-8");
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                c.setRequestProperty("Content-Length", "" + Integer.toString(params.getBytes().length));

                DataOutputStream wr = new DataOutputStream(c.getOutputStream());
                wr.writeBytes(params);
                wr.flush();
                wr.close();
            }

            if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {

                is = c.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                jsonResponse = sb.toString();
            }
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("url is invalid: " + request);
        } catch (SocketTimeoutException ste) {
            log.error("connection failed: ", ste);
            return jsonResponse;
        } catch (IOException ioe) {
            log.error("connection failed: ", ioe);
            return jsonResponse;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (c != null) {
                c.disconnect();
            }
        }

        return jsonResponse;
    }
}
