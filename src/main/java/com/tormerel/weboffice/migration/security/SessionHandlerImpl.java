/*
 * Authenticates a single administrator account and records the login in the HTTP session.
 * Credentials live in a properties file in the credential directory, loaded once into a static
 * Properties shared by all instances, with the hash stored under the username and its salt under
 * username + "_salt". Until a hash is stored, login compares the entered password with the
 * configured initial one, and a successful login can also store a new password. isValid,
 * toLoginDto and invalidate all work on the session's "logged-in" attribute, which SessionFilter
 * also reads.
 */
package com.tormerel.weboffice.migration.security;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.commons.util.DateTimeUtil;
import com.tormerel.commons.util.FileSystemUtil;
import com.tormerel.weboffice.migration.configuration.ApplicationConfig;
import com.tormerel.weboffice.migration.dto.auth.LoginDto;
import com.tormerel.weboffice.migration.file.path.WorkPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Optional;
import java.util.Properties;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class SessionHandlerImpl implements SessionHandler {

	private static Logger log = LoggerFactory.getLogger(SessionHandlerImpl.class);

	private final Path credentialDirectory;
	private final String credentialFilename = "credentials.properties";
	/**
	 * Static so that the first instance's load is reused; it stays null when loading failed, and
	 * every read or update then throws RuntimeException.
	 */
	private static Properties credentialStorage;
	private final String usernameAdmin;
	private final String passwordInitial;
	/**
	 * Passed to setMaxInactiveInterval on each successful login.
	 */
	private final int sessionTimeoutSec;

	@Inject
	public SessionHandlerImpl(final ApplicationConfig applicationConfig, final WorkPaths workPaths) {
		this.credentialDirectory = workPaths.getCredentialPath();
		this.usernameAdmin = applicationConfig.getUsernameInitial();
		this.passwordInitial = applicationConfig.getPasswordInitial();
		this.sessionTimeoutSec = applicationConfig.getHttpSessionTimeoutInSec();

		// A failed load is only logged, so construction still succeeds and the failure shows up
		// later as the RuntimeException from the storage getters.
		try {
			initCredentialStorage();
		} catch (final IOException e) {
			log.error("Credential Storage can not be initialized.", e);
		}
	}

	@Override
	public LoginDto authenticateUser(final HttpSession session, final String username, final String pwd, final String pwdUpdate, final String pwdUpdateConfirm)
			throws IOException {
		// Every rejection returns null: no session, blank name or password, unknown user, bad
		// change request or wrong password.
		if (session == null || StringUtils.isBlank(username) || StringUtils.isBlank(pwd)) { return null; }

		if (!StringUtils.equals(username, this.usernameAdmin)) {
			// user not available
			return null;
		}

		boolean updatePwdRequest = false;
		// A change is requested only when both new fields are non-blank; if just one is filled in,
		// it is ignored and a plain login proceeds. Example: "abcd"/"abcd" is rejected as shorter
		// than five characters, while "abcde"/"abcde" passes.
		if ((StringUtils.isNotBlank(pwdUpdate) && StringUtils.isNotBlank(pwdUpdateConfirm))) {
			if (!StringUtils.equals(pwdUpdate, pwdUpdateConfirm) || pwdUpdate.length() < 5) {
				log.trace("Password change confirm does not match or new password is too short.");
				return null;
			}
			updatePwdRequest = true;
		}

		// Without a stored hash the account still uses the configured initial password, compared
		// as plain text.
		String pwdHashStored = this.passwordInitial;
		String pwdHashEntered = pwd;
		Optional<String> pwdHashStoredOpt = getPasswordHashFromStorage(username);
		if (pwdHashStoredOpt.isPresent()) {
			pwdHashStored = pwdHashStoredOpt.get();
			final String salt = getPasswordSaltFromStorage(username);
			// Both sides are hex strings built with the same encoding, so equal text means an
			// equal derived key.
			pwdHashEntered = generatePasswordHash(pwd, salt);
			// a hash stored by an earlier version is a single SHA-256 round
			if (!StringUtils.equals(pwdHashEntered, pwdHashStored)) {
				pwdHashEntered = generateSha256Hash(pwd, salt);
			}
		}

		if (StringUtils.equals(pwdHashEntered, pwdHashStored)) {

			// The new password is stored only after the current one has been verified.
			if (updatePwdRequest) {
				updateCredentialStorage(username, pwdUpdate);
				log.debug("password changed for user: " + username);
			}

			session.setAttribute("logged-in", "yes");
			session.setAttribute("username", username);
			session.setAttribute("logindate", DateTimeUtil.getFormattedDate(DateTime.now(), "dd.MM.yyyy HH:mm:ss"));
			// The value is in seconds; by the servlet API, zero or a negative value means the
			// session does not time out.
			session.setMaxInactiveInterval(this.sessionTimeoutSec);

			log.debug(String.format("user '%s' authenticated.", username));

			return toLoginDto(session);
		} else {
			log.debug(String.format("user '%s' NOT authenticated.", username));
		}

		return null;
	}

	@Override
	public LoginDto toLoginDto(final HttpSession session) {
		// Builds the DTO only for a session that isValid accepts, so callers can treat null as not
		// logged in.
		return isValid(session) ? new LoginDto(session) : null;
	}

	@Override
	public boolean isValid(final HttpSession session) {
		if (session == null) { return false; }

		final Object loggedAttr = session.getAttribute("logged-in");
		// Only the exact value "yes" counts; "no" or a missing attribute is not valid.
		return loggedAttr != null ? StringUtils.equals((String) loggedAttr, "yes") : false;
	}

	@Override
	public void invalidate(final HttpSession session) {
		if (session == null) {
			log.warn("Unable to invalidate session - invalid params.");
			return;
		}

		session.setAttribute("logged-in", "no");
		session.invalidate();
	}

	@Override
	public boolean isDefaultPwdActive() throws IOException {
		Optional<String> pwdHashStored = getPasswordHashFromStorage(this.usernameAdmin);
		// True while no hash is stored for the admin name, meaning the configured initial password
		// still applies.
		return !pwdHashStored.isPresent();
	}

	/* UTILS */

	private static synchronized Optional<String> getPasswordHashFromStorage(final String username) {
		if (credentialStorage == null) { throw new RuntimeException("local credential storage not available."); }
		if (StringUtils.isBlank(username)) { return Optional.empty(); }

		return Optional.ofNullable(credentialStorage.getProperty(username));
	}

	private static synchronized String getPasswordSaltFromStorage(final String username) {
		if (credentialStorage == null) { throw new RuntimeException("local credential storage not available."); }
		if (StringUtils.isBlank(username)) { return null; }

		// For a name with no salt entry this returns null, which generatePasswordHash turns into
		// the text "null" through String.valueOf.
		return credentialStorage.getProperty(username + "_salt");
	}

	private synchronized void initCredentialStorage() throws IOException {
		// The static field makes the load happen at most once; later instances return here.
		if (credentialStorage != null) {
			// already initialized
			return;
		}

		File credentialStorageFile = FileSystemUtil.getFile(Paths.get(this.credentialDirectory.toString(), this.credentialFilename));
		if (credentialStorageFile == null) {
			// A missing file is created, so a fresh install starts with empty storage and
			// isDefaultPwdActive reports true.
			credentialStorageFile = FileSystemUtil.createFile(this.credentialDirectory, this.credentialFilename);
		}

		credentialStorage = new Properties();
		try (FileInputStream fis = new FileInputStream(credentialStorageFile)) {
			credentialStorage.load(fis);
		}
	}

	private synchronized String updateCredentialStorage(final String username, final String password) throws IOException {
		if (credentialStorage == null) { throw new RuntimeException("local credential storage not available."); }
		if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) { return null; }

		File credentialStorageFile = FileSystemUtil.getFile(Paths.get(this.credentialDirectory.toString(), this.credentialFilename));
		// Opening the stream truncates the file; store then rewrites the whole Properties,
		// including the entries for other keys.
		try (FileOutputStream fos = new FileOutputStream(credentialStorageFile)) {
			// Each change gets a new salt, which is the decimal text of a random int; for example,
			// nextInt() = -17 gives "-17".
			final String salt = String.valueOf(SecureRandom.getInstanceStrong().nextInt());
			final String hash = generatePasswordHash(password, salt);

			credentialStorage.setProperty(username, hash);
			credentialStorage.setProperty(username + "_salt", salt);

			credentialStorage.store(fos, null);

			return hash;

		} catch (Exception e) {
			log.error("update error: ", e);
			return null;
		}
	}

	private static String generatePasswordHash(final String password, final String salt) {
		try {
			// PBKDF2 with HMAC-SHA256, 600000 iterations and a 256-bit key, using the salt's UTF-8
			// bytes.
			final PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), String.valueOf(salt).getBytes(StandardCharsets.UTF_8), 600000, 256);
			// BigInteger reads the 32 bytes as a signed number, so the hex text drops leading
			// zeros and starts with '-' when the top bit is set; matching relies on both sides
			// using this same encoding.
			return new BigInteger(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(keySpec).getEncoded()).toString(16);
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			throw new IllegalStateException("password encryption failed.", e);
		}
	}

	private static String generateSha256Hash(final String password, final String salt) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("SHA-256");
			// Hashes password and salt joined together, encoded with the platform default charset,
			// in one SHA-256 round.
			messageDigest.update((password + salt).getBytes());
		} catch (NoSuchAlgorithmException e) {
			log.error("password encryption failed.", e);
		}

		// Uses the same signed BigInteger hex encoding as generatePasswordHash, so a value stored
		// this way compares as text.
		return new BigInteger(messageDigest.digest()).toString(16);
	}

}
