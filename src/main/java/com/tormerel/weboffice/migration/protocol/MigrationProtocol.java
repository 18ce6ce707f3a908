/*
 * Collects migration messages per file and renders them as plain text or HTML. Each debug, warn or
 * error call looks up a Tracker by the file DTO's id, creating it on first use. The Tracker stores
 * timestamped entries in separate debug, warn and error lists. toString and getAsHtml join the
 * rendering of every tracker, and flush logs the text at info level and empties the map, so later
 * messages start fresh trackers. Which levels appear in a rendering depends on the levels enabled
 * on the shared static logger at the moment of rendering.
 */
package com.tormerel.weboffice.migration.protocol;

import com.tormerel.commons.util.DateTimeUtil;
import com.tormerel.weboffice.migration.dto.file.FileDto;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migration protocol implemented as a simple logger collecting entries per file.
 *
 */
public class MigrationProtocol {

  /** Logger. */
  static Logger log = LoggerFactory.getLogger(MigrationProtocol.class);

  // entry trackers
  private Map<String, Tracker> trackers = new ConcurrentHashMap<String, Tracker>();

  /**
   * Factory method.
   *
   * @return newly initialized instance
   */
  public static MigrationProtocol newInstance() {

    // The constructor is private, so this is the way to create an instance; each call returns an
    // independent protocol with its own empty tracker map.
    return new MigrationProtocol();
  }

  /**
   * Constructor.
   */
  private MigrationProtocol() {

  }

  /**
   * Adds a debug message to the protocol.
   *
   * @param dto
   *          FileDto
   * @param message
   *          message
   */
  public <T extends FileDto> void debug(final T dto, final String message) {

    this.getTracker(dto).addDebug(message);
  }

  /**
   * Adds a warning message to the protocol.
   *
   * @param dto
   *          FileDto
   * @param message
   *          message
   */
  public <T extends FileDto> void warn(final T dto, final String message) {

    this.getTracker(dto).addWarn(message);
  }

  /**
   * Adds an error message to the protocol.
   *
   * @param dto
   *          FileDto
   * @param message
   *          message
   */
  public <T extends FileDto> void error(final T dto, final String message) {

    this.getTracker(dto).addError(message);
  }

  /**
   * Adds an error message to the protocol.
   *
   * @param dto
   *          FileDto
   * @param message
   *          message
   * @param th
   *          throwable
   */
  public <T extends FileDto> void error(final T dto, final String message, final Throwable th) {

    // Only the throwable's message is recorded, without stack trace or cause; a null th behaves
    // like the two-argument overload.
    this.getTracker(dto).addError(message, th);
  }

  private <T extends FileDto> Tracker getTracker(T dto) {

    // The first message for an id builds the Tracker from that dto, so the header is fixed by the
    // dto seen first; later dtos with the same id only add entries.
    return this.trackers.computeIfAbsent(dto.getId(), id -> new Tracker(dto));
  }

  @Override
  public String toString() {

    StringBuilder sb = new StringBuilder();
    // Trackers come out in ConcurrentHashMap iteration order, not in the order files were first
    // reported; a tracker with nothing visible yields an empty string but still gets a newline.
    for (Map.Entry<String, Tracker> entry : this.trackers.entrySet()) {
      sb.append(entry.getValue());
      sb.append("\n");
    }
    return sb.toString();
  }

  public String getAsHtml() {

    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, Tracker> entry : this.trackers.entrySet()) {
      // Same traversal as toString, but each tracker renders HTML and a br tag separates trackers
      // instead of a newline.
      sb.append(entry.getValue().toStringHtml());
      sb.append("<br/>");
    }
    return sb.toString();
  }

  /**
   * Flushes the content of the protocol.
   */
  public void flush() {

    final String protocol = this.toString();
    // Logging is skipped when nothing is visible at the current logger levels, but the trackers
    // are cleared either way, so entries hidden by those levels are dropped.
    if (StringUtils.isNotBlank(protocol)) {
      log.info("\n" + protocol);
    }
    this.trackers.clear();
  }

  /**
   * Tracker for a single entry.
   */
  private class Tracker {

    final String logHeader;
    final String logHeaderHtml;
    // debug entries
    List<String> debug = new CopyOnWriteArrayList<String>();
    // warn entries
    List<String> warn = new CopyOnWriteArrayList<String>();
    // error entries
    List<String> error = new CopyOnWriteArrayList<String>();
    final FileDto dto;

    /**
     * Constructor.
     *
     * @param dto
     *          FileDto
     */
    <T extends FileDto> Tracker(T dto) {

      this.dto = dto;
      StringBuilder sb = new StringBuilder();
      // For type info T, load type L and name N the header's first line reads "T :: L :: N",
      // followed by a line of stars.
      sb.append(String.format("%s :: %s :: %s", this.dto.getTypeInfo(), this.dto.getLoadType(), this.dto.getName()));
      sb.append("\n");
      sb.append("*********************************************************************************\n");
      this.logHeader = sb.toString();

      StringBuilder sbHtml = new StringBuilder();
      sbHtml.append("<p id=\"");
      // The id is HTML-escaped because it is placed inside an attribute; the same id also names
      // the entry classes and the continue paragraph of this file.
      sbHtml.append(StringEscapeUtils.escapeHtml(this.dto.getId()));
      sbHtml.append("\" class=\"logentry-header\" ");
      sbHtml.append("style=\"font-weight:bold;\">");
      sbHtml.append("<a>");
      sbHtml.append(StringEscapeUtils.escapeHtml(String.format("%s :: %s :: %s", this.dto.getTypeInfo(), this.dto.getLoadType(), this.dto.getName())));
      sbHtml.append("</a>");
      sbHtml.append("<br/>");
      sbHtml.append("*********************************************************************************");
      sbHtml.append("</p>");
      // add hidden "[logs hidden]" paragraph
      sbHtml.append(getContinueParagraph());

      this.logHeaderHtml = sbHtml.toString();
    }

    /**
     * Adds a debug entry.
     *
     * @param message
     *          message
     */
    void addDebug(final String message) {

      this.addEntryIgnoreIfExisting(this.debug, String.format("%s -> %s", LogLevel.DEBUG, message));
    }

    /**
     * Adds a warning entry.
     *
     * @param message
     *          message
     */
    void addWarn(final String message) {

      this.addEntryIgnoreIfExisting(this.warn, String.format("%s -> %s", LogLevel.WARN, message));
    }

    /**
     * Adds an error entry.
     *
     * @param message
     *          message
     */
    void addError(final String message) {

      this.addError(message, null);
    }

    /**
     * Adds an error entry.
     *
     * @param message
     *          message
     * @param th
     *          throwable
     */
    void addError(final String message, final Throwable th) {

      final StringBuilder sb = new StringBuilder();
      // Error entries embed "#EC" plus the file id, matching the id attribute that
      // getLogEntryValueErrorId puts on error paragraphs. Example: id 42, message "read failed"
      // and throwable message "timeout" give "... -> #EC42 -> read failed: timeout".
      sb.append(String.format("%s -> #EC%s -> %s", LogLevel.ERROR, this.dto.getId(), message));
      if (th != null) {
        sb.append(": ");
        sb.append(th.getMessage());
      }
      this.addEntryIgnoreIfExisting(this.error, sb.toString());
    }

    private void addEntryIgnoreIfExisting(List<String> entries, final String entry) {

      // Every call appends, so a repeated message is stored again; the current time, formatted by
      // DateTimeUtil, is put in front of each entry.
      entries.add(String.format("%s: %s", DateTimeUtil.getFormattedDate(DateTime.now()), entry));
    }

    @Override
    public String toString() {

      StringBuilder sb = new StringBuilder();
      // Levels are filtered when rendering, not when adding, so every entry is stored but shown
      // only if the shared logger enables its level; sections always come out as debug, warn,
      // error instead of in time order.
      if (log.isDebugEnabled()) {
        sb.append(this.toString(this.debug));
      }
      if (log.isWarnEnabled()) {
        sb.append(this.toString(this.warn));
      }
      if (log.isErrorEnabled()) {
        sb.append(this.toString(this.error));
      }
      // With no visible content this returns an empty string, so no header is printed for a file
      // with nothing to show.
      return StringUtils.isNotBlank(sb.toString()) ? this.logHeader + sb.toString() : "";
    }

    public String toStringHtml() {

      StringBuilder sb = new StringBuilder();
      if (log.isDebugEnabled()) {
        sb.append(this.toStringHtml(this.debug, LogLevel.DEBUG));
      }
      if (log.isWarnEnabled()) {
        sb.append(this.toStringHtml(this.warn, LogLevel.WARN));
      }
      if (log.isErrorEnabled()) {
        sb.append(this.toStringHtml(this.error, LogLevel.ERROR));
      }

      // Same rule for HTML: the header and the hidden continue paragraph appear only when at least
      // one entry is visible.
      return StringUtils.isNotBlank(sb.toString()) ? this.logHeaderHtml + sb.toString() : "";
    }

    /**
     * Transforms the list of entries into a single string.
     *
     * @param messages
     *          messages
     * @return created string
     */
    private String toString(final List<String> messages) {

      final StringBuilder sb = new StringBuilder();
      for (final String entry : messages) {
        sb.append(entry);
        sb.append("\n");
      }
      return sb.toString();
    }

    /**
     * Transforms the list of entries into a single html string.
     *
     * @param messages
     *          messages
     * @param level
     *          log level of the entries
     * @return created string
     */
    private String toStringHtml(final List<String> messages, LogLevel level) {

      final StringBuilder sb = new StringBuilder();
      for (final String entry : messages) {
        StringBuilder htmlEntryBuilder = new StringBuilder();
        // Each entry becomes its own paragraph whose colours depend on the level; only error
        // paragraphs also get an id attribute, "EC" plus the file id, which is the same for every
        // error of that file.
        switch (level) {
          case WARN:
            htmlEntryBuilder.append("<p ");
            htmlEntryBuilder.append(getLogEntryValueClass(level));
            htmlEntryBuilder.append("style=\"background-color:#FFE191; border: 1px solid #CF9700;");
            htmlEntryBuilder.append(getCssBoxStyle());
            htmlEntryBuilder.append("\">");
            htmlEntryBuilder.append(toHtmlText(entry));
            htmlEntryBuilder.append("</p>");
            break;

          case ERROR:
            htmlEntryBuilder.append("<p ");
            htmlEntryBuilder.append(getLogEntryValueErrorId());
            htmlEntryBuilder.append(getLogEntryValueClass(level));
            htmlEntryBuilder.append("style=\"background-color:#FF9191; border: 1px solid #DB0000;");
            htmlEntryBuilder.append(getCssBoxStyle());
            htmlEntryBuilder.append("\">");
            htmlEntryBuilder.append(toHtmlText(entry));
            htmlEntryBuilder.append("</p>");
            break;

          case DEBUG:
          default:
            // Debug entries whose text contains ":: OK" get a highlighted, coloured box; other
            // debug entries get only the box layout with no colours.
            if (entry.contains(":: OK")) {
              htmlEntryBuilder.append("<p ");
              htmlEntryBuilder.append(getLogEntryValueClass(level));
              htmlEntryBuilder.append("style=\"background-color:#AFDE71; border: 1px solid #518F00;");
              htmlEntryBuilder.append(getCssBoxStyle());
              htmlEntryBuilder.append("\">");
            } else {
              htmlEntryBuilder.append("<p ");
              htmlEntryBuilder.append(getLogEntryValueClass(level));
              htmlEntryBuilder.append("style=\"");
              htmlEntryBuilder.append(getCssBoxStyle());
              htmlEntryBuilder.append("\">");
            }
            htmlEntryBuilder.append(toHtmlText(entry));
            htmlEntryBuilder.append("</p>");
            break;
        }
        sb.append(htmlEntryBuilder.toString());
      }
      return sb.toString();
    }

    private String toHtmlText(final String text) {

      // Escapes first and then turns newlines into br tags; in the reverse order the inserted tags
      // would themselves be escaped into visible text.
      return StringEscapeUtils.escapeHtml(text).replace("\n", "<br/>");
    }

    private String getLogEntryValueErrorId() {

      return "id=\"EC" + StringEscapeUtils.escapeHtml(this.dto.getId()) + "\" ";

    }

    private String getLogEntryValueClass(LogLevel level) {

      // For id 42 and level WARN this gives e.g. class="logtext logentry-value-42 WARN" with a
      // trailing space that separates it from the style attribute appended next.
      return "class=\"logtext logentry-value-" + StringEscapeUtils.escapeHtml(this.dto.getId()) + " " + level.name() + "\" ";
    }

    private String getCssBoxStyle() {

      // Shared box layout appended inside each style attribute after any colour rules, so it has
      // to remain a plain list of CSS declarations.
      return "padding:5px 10px; border-radius: 7px; margin:2px 0";
    }

    private String getContinueParagraph() {

      // Marked with display:none and identified by "continue-" plus the id, so it stays invisible
      // unless its display style is changed.
      return "<p id=\"continue-" + StringEscapeUtils.escapeHtml(this.dto.getId()) + "\" class=\"continue\" " + "style=\"display:none; background-color:#ccc; color:#fff; font-weight:bold;\">[logs hidden]</p>";
    }
  }
}
