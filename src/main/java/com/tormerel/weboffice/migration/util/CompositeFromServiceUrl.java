/*
 * Splits a possibly concatenated service URL into server, service and dataframe parts, then builds
 * a regular expression that matches the URL in stored form for a given UrlTypeUmdb. The
 * constructor fills the fields according to how many parts the split returns. toRegExPattern picks
 * one of three templates by service type and quotes every URL part so it matches literally.
 */
package com.tormerel.weboffice.migration.util;

import com.tormerel.weboffice.migration.result.transform.url.UrlTransformRegExException;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlTypeUmdb;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang3.tuple.Pair;

public class CompositeFromServiceUrl {

  /**
   * In each template the first %s is the type's normalized string, followed by a literal pipe and
   * an optional group of non-@ characters ending in @. REST adds a pipe and an endpoint; AGSLOCAL
   * adds a pipe, the service, "//" and the dataframe.
   */
  private static final String URL_REGEX_PATTERN_DEFAULT = "%s[|](([^@]*)@)?%s";
  private static final String URL_REGEX_PATTERN_REST = "%s[|](([^@]*)@)?%s[|]%s";
  private static final String URL_REGEX_PATTERN_AGSLOCAL = "%s[|](([^@]*)@)?%s[|]%s//%s";

  private final String server;
  private final String service;
  private final String dataframe;

  public CompositeFromServiceUrl(String url) {
    List<String> splittedUrl = StringUtil.splitPossibleConcatenatedStrings(url);
    // One, two or three parts fill the fields in order. Zero or more than three parts leave all
    // fields null, so toRegExPattern later throws for a blank server.
    if (splittedUrl.size() == 1) {
      this.server = splittedUrl.get(0);
      this.service = null;
      this.dataframe = null;
    } else if (splittedUrl.size() == 2) {
      this.server = splittedUrl.get(0);
      this.service = splittedUrl.get(1);
      this.dataframe = null;
    } else if (splittedUrl.size() == 3) {
      this.server = splittedUrl.get(0);
      this.service = splittedUrl.get(1);
      this.dataframe = splittedUrl.get(2);
    } else {
      this.server = null;
      this.service = null;
      this.dataframe = null;
    }
  }

  public String getServer() {
    return this.server;
  }

  public String getService() {
    return this.service;
  }

  public String getDataframe() {
    return this.dataframe;
  }

  public String toRegExPattern(UrlTypeUmdb serviceType) throws UrlTransformRegExException {
    if (StringUtils.isBlank(this.server)) {
      throw new UrlTransformRegExException("skipping :: server is blank");
    }

    // local service
    if (serviceType == UrlTypeUmdb.AGSLOCAL) {
      // AGSLOCAL needs all three parts; any blank part aborts with the skip exception.
      if (StringUtils.isBlank(this.service) || StringUtils.isBlank(this.dataframe)) {
        throw new UrlTransformRegExException("skipping :: service || dataframe are blank");
      }
      return String.format(URL_REGEX_PATTERN_AGSLOCAL, // quote special chars in server, service and dataframe
          serviceType.getNormalizedString(), Pattern.quote(this.server), Pattern.quote(this.service), Pattern.quote(this.dataframe));
    } else if (serviceType == UrlTypeUmdb.REST) {
      // get end point from server
      Pair<String, String> serverAndService = StringUtil.splitStringAtPosition(this.server, this.server.lastIndexOf("/"));
      // The server is split at its last slash into host part and endpoint; a null pair is reported
      // as unsplittable.
      if (serverAndService == null) {
        throw new UrlTransformRegExException(String.format("skipping :: not splitable URL :: [server: %s]", this.server));
      }
      return String.format(URL_REGEX_PATTERN_REST, serviceType.getNormalizedString(), Pattern.quote(serverAndService.getLeft()),
          Pattern.quote(serverAndService.getRight()));
    } else if (serviceType == UrlTypeUmdb.AGSPUBLIC && StringUtils.isNotBlank(this.service)) {
      // public service: server and service joined into one URL
      return String.format(URL_REGEX_PATTERN_DEFAULT, serviceType.getNormalizedString(), Pattern.quote(this.server + "/" + this.service));
    } else {
      // escape the expression
      return String.format(URL_REGEX_PATTERN_DEFAULT, serviceType.getNormalizedString(), Pattern.quote(this.server));
    }
  }

  @Override
  public String toString() {
    // Multi-line output lists all three fields, including null ones.
    ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
    tsb.append("server", this.server);
    tsb.append("service", this.service);
    tsb.append("dataframe", this.dataframe);
    return tsb.toString();
  }

}
