/*
 * Stand-in for the maker's crypto library, which can't be had: only the algorithm the migration
 * tool names, with its javax.crypto transformation.
 */
package com.tormerel.weboffice.commons.crypto;

public enum CryptoAlgorithmType {
    TDES("DESede", "DESede/ECB/PKCS5Padding");

    final String keyAlgorithm;

    final String transformation;

    CryptoAlgorithmType(String keyAlgorithm, String transformation) {
        this.keyAlgorithm = keyAlgorithm;
        this.transformation = transformation;
    }
}
