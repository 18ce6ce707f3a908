/*
 * Contract for URL mapping descriptors that add a source side to the obligate contract: an
 * XPath/attribute pair to read from, optional normalized source paths, a UMDB service type, a
 * removal description and flags for the UI. The setter for the credential description is
 * redeclared with this narrower return type, so chained calls keep the on-demand type.
 */
package com.tormerel.weboffice.migration.util.constants.mapping;

import org.apache.commons.lang3.tuple.Pair;

public interface UrlMappingDescriptionOnDemand extends UrlMappingDescriptionObligate {

  // ====================================================================================================================
  // getters
  // ====================================================================================================================
  String getIdAttributeName();

  /**
   * Element path and attribute name that the URL is read from; the target side comes from
   * getxPathTo in the parent contract.
   */
  Pair<String, String> getxPathFrom();

  Pair<String, String> getxPathNormalizedFrom();

  // ====================================================================================================================
  // feature switches
  // ====================================================================================================================
  boolean hasxPathFromMultipleAttributes();

  /**
   * These switches tell callers whether the normalized source path and multiple source attributes
   * apply; the application-config implementation returns false for both.
   */
  boolean hasxPathFromNormalized();

  // ====================================================================================================================
  // UMDB
  // ====================================================================================================================
  UrlTypeUmdb getUmdbServiceType();

  // ====================================================================================================================
  // chaining methods
  // ====================================================================================================================
  @Override
  UrlMappingDescriptionOnDemand setAgsCredentialMappingDescription(
      AgsCredentialMappingDescription credDesc);

  /**
   * Redeclared here next to the covariant setter so both chaining members sit together.
   */
  @Override
  AgsCredentialMappingDescription getAgsCredentialMappingDescription();

  /**
   * Returns the descriptor so that calls can be chained, in the same way as the credential setter.
   */
  UrlMappingDescriptionOnDemand setMappingRemovalDescription(
      MappingRemovalDescription removalDesc);

  MappingRemovalDescription getMappingRemovalDescription();

  /**
   * @return {@code true} if the mapping is optional, or {@code false} otherwise
   */
  boolean isOptional();

  /**
   * @return the xPath containing the service name in an UMDB entity.
   */
  Pair<String, String> getxPathServiceName();

  /**
   * @return {@code true} if an UMDB entity should be considered to be hidden in UMDB and
   *         here,
   *         or {@code false} otherwise
   */
  boolean isHidden();

  /**
   * @return a short description of the available mapping which should be displayed in the
   *         UI
   */
  String getHint();

}
