/*
 * Encrypts and decrypts passwords through the shared CryptoFacade instance, and both methods pass
 * the same WEBOFFICE_USER environment and TDES algorithm, so text from encrypt can be read back by
 * decrypt.
 */
package com.tormerel.weboffice.migration.util;

import com.tormerel.weboffice.commons.crypto.ApplicationEnvironmentType;
import com.tormerel.weboffice.commons.crypto.CryptoAlgorithmType;
import com.tormerel.weboffice.commons.crypto.CryptoFacade;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper for {@link CryptoFacade}.
 */
public class WebOfficePasswordSecurity {

  private static Logger log = LoggerFactory.getLogger(WebOfficePasswordSecurity.class);

  public static String encrypt(String raw) {

    // Null or blank input skips the facade and returns null.
    if (StringUtils.isBlank(raw)) {
      return null;
    }
    log.debug("encrypting password...");
    return CryptoFacade.INSTANCE.encrypt(raw, ApplicationEnvironmentType.WEBOFFICE_USER, CryptoAlgorithmType.TDES).getString();
  }

  public static String decrypt(String encrypted) {
    // Null or blank input returns an empty string, unlike encrypt, which returns null.
    if (StringUtils.isBlank(encrypted)) {
      return "";
    }
    return CryptoFacade.INSTANCE.decrypt(encrypted, ApplicationEnvironmentType.WEBOFFICE_USER, CryptoAlgorithmType.TDES).getString();
  }

}
