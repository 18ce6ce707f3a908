/*
 * Describes one server entry: a required URL plus an optional username and a stored password,
 * serialized by Gson through its Expose fields. The password is held in the form passed to the
 * constructor or to setEncryptedPassword. It is turned to plain text only on demand, by
 * getDecryptedPassword. Identity rests on the username and the URL: getUniqueId joins them as
 * username@url, compareTo orders by that string, and equals and hashCode compare the same two
 * fields. Two entries that differ only in password therefore count as equal.
 */
package com.tormerel.weboffice.migration.dto.config;

import com.google.gson.annotations.Expose;
import com.tormerel.weboffice.migration.dto.SerializableJson;
import com.tormerel.weboffice.migration.util.WebOfficePasswordSecurity;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The Class ArcGisServerPropertyDto.
 */
public class ArcGisServerPropertyDto implements SerializableJson, Comparable<ArcGisServerPropertyDto> {

    /** The url. */
    @Expose
    private final String url;

    /** The username. */
    @Expose
    private String username;

    /** The password. */
    @Expose
    private String password;

    /**
     * Instantiates a new arc gis server property dto.
     *
     * @param url the url
     */
    public ArcGisServerPropertyDto(String url) {
        // Creates an entry without credentials, so hasCredentials returns false for it.
        this(url, null, null);
    }

    /**
     * Instantiates a new arc gis server property dto.
     *
     * @param url the url
     * @param username the username
     * @param password the password
     */
    public ArcGisServerPropertyDto(String url, String username, String password) {
        // Rejects null, empty and whitespace-only URLs such as " " with NullArgumentException,
        // even when the value is not null.
        if (StringUtils.isBlank(url)) {
            throw new NullArgumentException("url");
        }
        this.url = url;
        this.username = username;
        this.password = password;
    }

    /**
     * Gets the url.
     *
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the username.
     *
     * @param username the new username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Gets the username.
     *
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the encrypted password.
     *
     * @param password the new encrypted password
     */
    public void setEncryptedPassword(String password) {
        // Null or whitespace-only input leaves the current password unchanged, so this setter
        // cannot clear it.
        if (StringUtils.isNotBlank(password)) {
            this.password = password;
        }
    }

    /**
     * Gets the encrypted password.
     *
     * @return the encrypted password
     */
    public String getEncryptedPassword() {
        return password;
    }

    /**
     * Gets the decrypted password.
     *
     * @return the decrypted password
     */
    public String getDecryptedPassword() {
        // Only a non-blank stored value is passed to WebOfficePasswordSecurity.decrypt; otherwise
        // null is returned without calling it.
        if (StringUtils.isNotBlank(password)) {
            return WebOfficePasswordSecurity.decrypt(password);
        }
        return null;
    }

    /**
     * Checks for credentials.
     *
     * @return true, if successful
     */
    public boolean hasCredentials() {
        // Both values must be non-blank, so a username with a null password yields false.
        return StringUtils.isNotBlank(username) && StringUtils.isNotBlank(password);
    }

    /**
     * Compare to.
     *
     * @param o the o
     * @return the int
     */
    @Override
    public int compareTo(ArcGisServerPropertyDto o) {
        // A null argument sorts this entry after it by returning 1 instead of throwing.
        if (o == null) {
            return 1;
        }
        return this.getUniqueId().compareTo(o.getUniqueId());
    }

    /**
     * Gets the unique identifier.
     *
     * @return the unique identifier
     */
    public String getUniqueId() {
        if (StringUtils.isNotBlank(username)) {
            return username + "@" + url;
        }
        return url;
    }

    /**
     * Equals.
     *
     * @param obj the obj
     * @return true, if successful
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        ArcGisServerPropertyDto other = (ArcGisServerPropertyDto) obj;
        // The password is left out here, matching hashCode, so equal entries also hash alike.
        return new EqualsBuilder().append(username, other.username).append(url, other.url).isEquals();
    }

    /**
     * Hash code.
     *
     * @return the int
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(username).append(url).toHashCode();
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("url", url);
        tsb.append("username", username);
        tsb.append("password", password);
        return tsb.toString();
    }
}
