/*
 * Message value for JSON output: severity, key and parameters are taken from an I18nMessage at
 * construction, and child MessageDto objects can be attached afterwards to build a tree. The
 * @Expose fields are the ones Gson writes when it is set to honor that annotation.
 */
package com.tormerel.weboffice.migration.dto.message;

import com.google.gson.annotations.Expose;
import com.tormerel.weboffice.migration.dto.SerializableJson;
import com.tormerel.weboffice.migration.message.I18nMessage;
import com.tormerel.weboffice.migration.message.Severity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class MessageDto implements SerializableJson {

  @Expose
  private final Severity severity;
  @Expose
  private final String i18nKey;
  @Expose
  private String[] params = new String[0];
  @Expose
  private Collection<MessageDto> nestedMessages = new ArrayList<>();

  /**
   * Fails fast with NullPointerException on a null message; params then holds whatever array the
   * message returns, replacing the empty default.
   */
  public MessageDto(final I18nMessage message) {
    if (message == null) {
      throw new NullPointerException("message == null");
    }
    severity = message.getSeverity();
    i18nKey = message.getI18nKey();
    params = message.getParams();
  }

  /**
   * Null children are silently skipped; returning this lets calls chain, e.g.
   * dto.addNestedMessage(a).addNestedMessage(b).
   */
  public MessageDto addNestedMessage(MessageDto dto) {
    CollectionUtils.addIgnoreNull(nestedMessages, dto);
    return this;
  }

  /**
   * Read-only view over the live list, so later additions show through it.
   */
  public Collection<MessageDto> getNestedMessages() {
    return Collections.unmodifiableCollection(nestedMessages);
  }

  public boolean containsNestedMessages() {
    return CollectionUtils.isNotEmpty(nestedMessages);
  }

  public Severity getSeverity() {
    return severity;
  }

  public String getI18nKey() {
    return i18nKey;
  }

  /**
   * Returns the stored array itself, so changes by a caller affect this message.
   */
  public String[] getParams() {
    return params;
  }

  @Override
  public String toString() {
    ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    tsb.append("severity", severity);
    tsb.append("i18nKey", i18nKey);
    tsb.append("params", params);
    tsb.append("nestedMessages", nestedMessages);
    return tsb.toString();
  }

}
