/*
 * Stand-in for the maker's crypto library, which can't be had. Real Triple-DES through
 * javax.crypto with a key of this stand-in's own, derived per environment; cipher text is Base64.
 * decrypt(encrypt(x)) gives x back; values written by the maker's library are not readable here.
 */
package com.tormerel.weboffice.commons.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public enum CryptoFacade {
    INSTANCE;

    private static final String KEY_SEED = "migration-tool-stand-in-key:";

    /** Result of an encryption or decryption. */
    public static final class CryptoResult {

        private final String string;

        CryptoResult(String string) {
            this.string = string;
        }

        public String getString() {
            return string;
        }
    }

    public CryptoResult encrypt(String raw, ApplicationEnvironmentType environment, CryptoAlgorithmType algorithm) {
        byte[] encrypted = run(Cipher.ENCRYPT_MODE, raw.getBytes(StandardCharsets.UTF_8), environment, algorithm);
        return new CryptoResult(Base64.getEncoder().encodeToString(encrypted));
    }

    public CryptoResult decrypt(String encrypted, ApplicationEnvironmentType environment, CryptoAlgorithmType algorithm) {
        byte[] raw = run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encrypted), environment, algorithm);
        return new CryptoResult(new String(raw, StandardCharsets.UTF_8));
    }

    private static byte[] run(int mode, byte[] input, ApplicationEnvironmentType environment, CryptoAlgorithmType algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((KEY_SEED + environment.name()).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance(algorithm.transformation);
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 24), algorithm.keyAlgorithm));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("crypto operation failed", e);
        }
    }
}
