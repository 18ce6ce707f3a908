package com.tormerel.weboffice.migration.util;

import com.tormerel.weboffice.migration.util.constants.FileType;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlMappingDescriptionOnDemand;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlMappingDescriptionOnDemandProject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Util class to build and check URLs.
 */
public final class UrlMappingUtil {

  private UrlMappingUtil() {
  }

  /**
   * Returns URL for old URL description.
   * 
   * @param mappingDescription
   *          object holding logic to check old url and format new one
   * @param from
   *          old URL
   * @return new URL
   */
  public static String getToSuggestionUrl(UrlMappingDescriptionOnDemand mappingDescription, String from) {
    // check category and init result
    if (mappingDescription.getFileType() != FileType.PROJECT) {
      // TODO only project category supported atm
      return from;
    }
    UrlMappingDescriptionOnDemandProject description = (UrlMappingDescriptionOnDemandProject) mappingDescription;

    // check and/or convert to new url format
    if ((description != UrlMappingDescriptionOnDemandProject.URL_AGS_MAPSERVICE)
        && (description != UrlMappingDescriptionOnDemandProject.URL_AGS_MAPSERVICE_OVERVIEW)) {
      if ((description == UrlMappingDescriptionOnDemandProject.URL_AGS_PLOT_SERVICE)
          || (description == UrlMappingDescriptionOnDemandProject.URL_AGS_EXPORT_PLOT_SERVICE)
          || (description == UrlMappingDescriptionOnDemandProject.URL_AGS_EPAPER_SERVICE)
          || (description == UrlMappingDescriptionOnDemandProject.URL_AGS_EXPORT_EPAPER_SERVICE)
          || (description == UrlMappingDescriptionOnDemandProject.URL_AGS_EXTRACT_SERVICE)
          || (description == UrlMappingDescriptionOnDemandProject.URL_AGS_EXPORT_EXTRACT_SERVICE)) {
        return toRestUrlString(from, null, "MapServer");
      } else if (description == UrlMappingDescriptionOnDemandProject.URL_AGS_SOAP_MAPSERVICE) {
        // check if string is concatenated
        if (StringUtil.isConcatenatedString(from)) {
          List<String> tokens = StringUtil.splitPossibleConcatenatedStrings(from);
          if (CollectionUtils.isNotEmpty(tokens)) {
            String server = tokens.get(0);
            // the server prefix may be missing
            return server.startsWith("http://") ? server : toRestUrlString(server, null, "MapServer");
          }
        }
      } else if ((description == UrlMappingDescriptionOnDemandProject.URL_AGS_GP_SERVICE)
          || (description == UrlMappingDescriptionOnDemandProject.URL_AGS_GP_SERVICE_TOOLGROUP_GEOPROCESSING)) {
        return toRestUrlString(from, null, "GPServer");
      } else {
        return from;
      }

    } else {
      // rest url string
      return toRestUrlString(from, null, "MapServer", true);
    }

    return from;
  }

  /**
   * Returns the new URL to autoselect. The service name is parsed from the old URL string and the single option
   * containing a service with this name is returned.
   * 
   * @param mappingDescription
   *          object holding logic to check old url and format new one
   * @param from
   *          old URL
   * @param toSelectOptions
   *          URLs to select from
   * @return the matching URL or null
   */
  public static String getToAutoselectionUrl(UrlMappingDescriptionOnDemand mappingDescription, String from, Set<String> toSelectOptions) {
    // check category and init result
    if (mappingDescription.getFileType() != FileType.PROJECT) {
      // TODO only project category supported atm
      return null;
    }
    UrlMappingDescriptionOnDemandProject description = (UrlMappingDescriptionOnDemandProject) mappingDescription;

    if ((description == UrlMappingDescriptionOnDemandProject.URL_AGS_MAPSERVICE)
        || (description == UrlMappingDescriptionOnDemandProject.URL_AGS_MAPSERVICE_OVERVIEW)) {
      String serviceName = getServiceName(from);
      return findUrlForServiceName(serviceName, toSelectOptions);
    } else if ((description == UrlMappingDescriptionOnDemandProject.URL_AGS_GP_SERVICE)
        || (description == UrlMappingDescriptionOnDemandProject.URL_AGS_GP_SERVICE_TOOLGROUP_GEOPROCESSING)) {
      String serviceName = getServiceName(from);
      return findUrlForServiceName(serviceName, toSelectOptions);
    } else {
      return null;
    }
  }

  /**
   * Creates rest URL scheme for AGS from given string.
   * 
   * @param delimiterString
   *          string describing the service
   * @param subfolder
   *          used in URL. Will be ignored if null or empty.
   * @param agsServerType
   *          type of AGS server
   * @return AGS ServiceURL
   */
  public static String toRestUrlString(String delimiterString, String subfolder, String agsServerType) {
    return toRestUrlString(delimiterString, subfolder, agsServerType, false);
  }

  /**
   * Creates rest URL scheme for AGS from given string.
   * 
   * @param delimiterString
   *          string describing the service
   * @param subfolder
   *          used in URL. Will be ignored if null or empty.
   * @param agsServerType
   *          type of AGS server
   * @param dataframeAsServiceAppendix
   *          if true dataframe name will be appended to service name
   * @return AGS ServiceURL
   */
  public static String toRestUrlString(String delimiterString, String subfolder, String agsServerType, boolean dataframeAsServiceAppendix) {

    if (StringUtils.isBlank(delimiterString)) {
      return null;
    }

    String[] tokens = delimiterString.split(StringUtil.STRING_DELIMITER);
    String serverToken = null;
    String serviceToken = null;
    String dataframeToken = null;

    for (int i = 0; i < tokens.length; i++) {
      if (i == 0) {
        serverToken = tokens[i];
      }
      if (i == 1) {
        serviceToken = tokens[i];
      }
      if (i == 2) {
        dataframeToken = tokens[i];
      }
      // else ignore all other tokens
    }

    // server is mandatory
    if (StringUtils.isBlank(serverToken)) {
      return null;
    }

    // service is optional
    String serviceTokenChecked = StringUtils.isBlank(serviceToken) ? "[service]" : serviceToken;
    if (dataframeAsServiceAppendix && StringUtils.isNotBlank(dataframeToken)) {
      serviceTokenChecked += "_" + dataframeToken;
    }

    // subfolder auswerten
    String serviceSubfolderChecked = StringUtils.isBlank(subfolder) ? "/" : "/" + subfolder + "/";

    // servertype
    String serverTypeChecked = StringUtils.isBlank(agsServerType) ? "" : "/" + agsServerType;

    String restUrlFormat = "%s:6080/arcgis/rest/services%s%s%s";
    if (!(serverToken.startsWith("http://") || serverToken.startsWith("https://"))) {
      restUrlFormat = "http://" + restUrlFormat;
    }
    return String.format(restUrlFormat, serverToken, serviceSubfolderChecked, serviceTokenChecked, serverTypeChecked);
  }

  /**
   * Checks if given string ends with '/'. If not '/' will be appended.
   * 
   * @param agsUrl
   *          service url to check
   * @return fixed string
   */
  public static String checkAgsUrl(String agsUrl) {
    if (StringUtils.isBlank(agsUrl)) {
      return "";
    }
    return agsUrl.endsWith("/") ? agsUrl : agsUrl + "/";
  }

  private static String getServiceName(String from) {
    String[] tokens = from.split(StringUtil.STRING_DELIMITER);
    if (ArrayUtils.isEmpty(tokens)) {
      return null;
    }
    if ((tokens.length < 2) || (tokens.length > 3)) {
      // got not enough tokens to extract service name
      return null;
    }
    return tokens[1];

  }

  /**
   * Returns url that matches given service name.
   * 
   * @param serviceName
   *          name of service to check
   * @param urls
   *          list of urls
   * @return single url that matches given service name or null if no or more urls than 1 matches
   */
  static String findUrlForServiceName(String serviceName, Set<String> urls) {

    if (StringUtils.isBlank(serviceName)) {
      return null;
    }
    if (CollectionUtils.isEmpty(urls)) {
      return null;
    }

    Pattern p = Pattern.compile(".+/rest/services.*/([a-zA-Z0-9\u00e4\u00f6\u00fc\u00c4\u00d6\u00dc\u00df@_ ]+)/[a-zA-Z]+");
    Matcher m = null;
    String urlOption = "";
    List<String> matchingUrls = new ArrayList<>();
    for (Iterator<String> i = urls.iterator(); i.hasNext();) {
      urlOption = i.next();
      m = p.matcher(urlOption);
      if (!m.find()) {
        continue;
      }
      if (StringUtils.equals(serviceName, m.group(1))) {
        matchingUrls.add(urlOption);
      }
    }

    if (matchingUrls.size() != 1) {
      return null;
    }
    return matchingUrls.get(0);
  }
}
