/*
 * Snapshot of a logged-in session for JSON output. The constructor copies the username and
 * logindate attributes out of the HttpSession, and an optional redirect URL is set afterwards.
 */
package com.tormerel.weboffice.migration.dto.auth;

import com.google.gson.annotations.Expose;
import com.tormerel.weboffice.migration.dto.SerializableJson;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class LoginDto implements SerializableJson {

    @Expose
    private final String username;
    @Expose
    private final String logindate;
    @Expose
    private String           redirectUrl;

    public LoginDto(HttpSession session) {
        // A null session fails at once with NullArgumentException rather than later at
        // getAttribute.
        if ( session == null ) {
            throw new NullArgumentException("session");
        }
        // Missing attributes give null fields; an attribute stored as a type other than String
        // raises ClassCastException here.
        username   = (String) session.getAttribute("username");
        logindate = (String) session.getAttribute("logindate");
    }
    
    public void setRedirect(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("username", username);
        tsb.append("redirectUrl", redirectUrl);
        tsb.append("logindate", logindate);
        return tsb.toString();
    }

}
