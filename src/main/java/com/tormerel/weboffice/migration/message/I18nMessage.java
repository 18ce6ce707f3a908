/*
 * Defines the migration messages: each constant pairs an i18n key with a Severity and can hold
 * string parameters for that key. Callers either use a constant directly or find one by key with
 * get. They attach parameters with setParameters and read the key, severity and parameters back.
 * Enum constants are single shared instances, so parameters set on a constant are seen by every
 * later reader of it until they are replaced.
 */
package com.tormerel.weboffice.migration.message;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang3.StringUtils;

/**
 * Enum definition for all kinds of messages generated in the migration process.
 */
public enum I18nMessage {

  // **************************************************************************
  // I18n message keys definitions
  // **************************************************************************

  PROJECT_SOURCE_PATH("msg_projects_path", Severity.INFO), PROJECT_SOURCE_EMPTY("msg_no_projects_found", Severity.WARN), PROJECT_SOURCE_NOT_FETCHABLE(
      "msg_unable_to_fetch_project", Severity.ERROR), PROJECT_RELOAD_FAILED("msg_unable_to_reload_projects", Severity.ERROR),
  /**
   * Keys must stay distinct, because get returns the first constant in declaration order whose key
   * matches.
   */
  APPCONFIG_SOURCE_PATH("msg_appconfig_path", Severity.INFO), APPCONFIG_SOURCE_EMPTY("msg_no_appconfig_found", Severity.WARN), APPCONFIG_SOURCE_NOT_FETCHABLE(
      "msg_unable_to_fetch_appconfig", Severity.ERROR), VALIDATION_FILE_VERSION_10_2("msg_validation_file_version_10_2", Severity.WARN), VALIDATION_FILE_VERSION_10_3(
      "msg_validation_file_version_10_3", Severity.WARN), VALIDATION_FILE_VERSION_10_4("msg_validation_file_version_10_4", Severity.WARN), VALIDATION_FILE_VERSION_10_5(
      "msg_validation_file_version_10_5", Severity.WARN), VALIDATION_FILE_VERSION_10_6("msg_validation_file_version_10_6", Severity.WARN), VALIDATION_FILE_VERSION_10_6R2(
      "msg_validation_file_version_10_6R2", Severity.WARN), VALIDATION_FILE_VERSION_10_7("msg_validation_file_version_10_7", Severity.WARN), VALIDATION_FILE_VERSION_10_8(
      "msg_validation_file_version_10_8", Severity.WARN), VALIDATION_FILE_VERSION_10_9("msg_validation_file_version_10_9", Severity.WARN), URL_MAPPING_COUNT("msg_mappings_count",
      Severity.INFO), RESULT_PROCESS_DURATION("msg_result_process_duration", Severity.INFO), RESULT_SUCCESS_COUNT("msg_result_success_count", Severity.INFO), RESULT_FAILURE_COUNT(
      "msg_result_failure_count", Severity.ERROR), RESULT_MAP_URL_TRANS_TITLE("msg_result_map_url_transformation_title", Severity.INFO), RESULT_SERVICE_URL_TRANS_TITLE(
      "msg_result_service_url_transformation_title", Severity.INFO), RESULT_CUSTOM_URL_TRANS_TITLE("msg_result_custom_url_transformation_title", Severity.INFO), RESULT_URL_TRANS_COUNT(
      "msg_result_url_transformation", Severity.INFO);

  /** i18n key for the message */
  private String i18nKey;
  /** Severity level. */
  private Severity severity;
  /** Params. */
  private String[] params = new String[0];

  /**
   * Constructor.
   *
   * @param i18nKey
   *          i18n key for the message
   * @param severity
   *          message severity
   */
  private I18nMessage(final String i18nKey, final Severity severity) {

    this.i18nKey = i18nKey;
    this.severity = severity;
  }

  /**
   * Sets parameters for i18n string constant.
   *
   * @param params
   *          parameters for i18n message
   * @return same instance
   */
  public I18nMessage setParameters(final String... params) {

    // A null or empty argument list leaves the current parameters unchanged, so calling
    // setParameters() with no arguments does not clear earlier values; a non-empty array is stored
    // as passed, without copying.
    if (ArrayUtils.isNotEmpty(params)) {
      this.params = params;
    }
    // Returns the same constant so calls can be chained, e.g.
    // RESULT_SUCCESS_COUNT.setParameters("3").getParams().
    return this;
  }

  /**
   * @return i18nKey
   */
  public String getI18nKey() {

    return i18nKey;
  }

  /**
   * @return params
   */
  public String[] getParams() {

    // Returns the stored array itself, so a caller changing its elements changes the parameters of
    // the shared constant for everyone.
    return params;
  }

  /**
   * @return severity
   */
  public Severity getSeverity() {

    return severity;
  }

  /**
   * Finds the enumeration item based on the given i18n key.
   * <p>
   * Throws an AssertionError if no enumeration item exists for the key.
   * </p>
   *
   * @param i18nKey
   *          i18n key
   * @return enumeration item
   * @throws {@link NullArgumentException}
   *           if key is blank
   */
  public static I18nMessage get(final String i18nKey) {

    // Null, empty and whitespace-only keys are all rejected before any search.
    if (StringUtils.isBlank(i18nKey)) {
      throw new NullArgumentException("i18nKey");
    }
    // Linear scan over all constants with an exact, case-sensitive comparison; for example
    // "msg_projects_path" yields PROJECT_SOURCE_PATH.
    for (final I18nMessage type : I18nMessage.values()) {
      if (StringUtils.equals(type.getI18nKey(), i18nKey)) {
        return type;
      }
    }
    // An unknown key ends in an AssertionError instead of null, so callers must pass only keys
    // defined above.
    throw new AssertionError();
  }
}
