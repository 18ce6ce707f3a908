/*
 * Contract for logging a user in against stored credentials, turning a session into a LoginDto,
 * checking and ending a login, and telling whether the initial password is still in use.
 */
package com.tormerel.weboffice.migration.security;

import com.tormerel.weboffice.migration.dto.auth.LoginDto;

import java.io.IOException;

import javax.servlet.http.HttpSession;

public interface SessionHandler {

	LoginDto authenticateUser(HttpSession session, String username, String pwd, String pwdUpdate, String pwdUpdateConfirm) throws IOException;

	LoginDto toLoginDto(HttpSession session);

	boolean isValid(HttpSession session);

	void invalidate(HttpSession session);

	boolean isDefaultPwdActive() throws IOException;

}
