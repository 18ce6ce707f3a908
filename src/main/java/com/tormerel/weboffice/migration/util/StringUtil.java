package com.tormerel.weboffice.migration.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Util class to handle Strings.
 */
public final class StringUtil {
  public static String STRING_DELIMITER = "#";

  /**
   * This is a utility class. Use constructor with private visibility.
   */
  private StringUtil() {
  }

  /**
   * Returns given String in lower case.
   * 
   * @param toLowerCase
   *          String to convert
   * @return String in lower case or empty String if given STring is blank
   */
  public static String toLowerCase(String toLowerCase) {
    if (StringUtils.isBlank(toLowerCase)) {
      return "";
    }
    return StringUtils.lowerCase(toLowerCase);
  }

  /**
   * Splits a possible concatenated string to its substrings.<br>
   * If the string given in not concatenated the returned list contains only the given one in a list.
   * 
   * @see {@link StringUtil#STRING_DELIMITER}
   * @param toSplit
   *          string to check
   * @return list with concatenated substrings
   */
  public static List<String> splitPossibleConcatenatedStrings(String toSplit) {
    List<String> result = new ArrayList<>();
    if (StringUtils.isBlank(toSplit)) {
      return result;
    }
    String[] elements = toSplit.split(STRING_DELIMITER);
    for (String element : elements) {
      if (StringUtils.isBlank(element)) {
        continue;
      }
      result.add(element.trim());
    }
    return result;
  }

  /**
   * Returns true if given String contains concatenated substring
   * 
   * @param toCheck
   *          String to check
   * @return true if is concatenated
   */
  public static boolean isConcatenatedString(String toCheck) {
    if (StringUtils.isBlank(toCheck)) {
      return false;
    }
    return toCheck.contains(STRING_DELIMITER);
  }

  /**
   * Converts XPath to XPath notation.
   * 
   * @param xPathPair
   *          XPath path with Attribute to check for
   * @return a simple XPath string
   */
  public static String toXPathNotation(Pair<String, String> xPathPair) {
    if (xPathPair == null) {
      return null;
    }
    return xPathPair.getKey() + "/@" + xPathPair.getValue();
  }

  /**
   * Converts XPath to XPath notation. The return value has a placeholder for the value to check.
   * 
   * @param xPathPair
   *          XPath path with Attribute to check for
   * @return a XPath string with placeholder for the value
   */
  public static String toXPathNotationWithPlaceholder(Pair<String, String> xPathPair) {
    if (xPathPair == null) {
      return null;
    }
    return xPathPair.getKey() + "[@" + xPathPair.getValue() + "='%s']";
  }

  /**
   * Splits the String at given position.<br>
   * The splitting character is not included in the result.
   * 
   * @param toSplit
   *          string to split
   * @param splitPosition
   *          index where to split
   * @return a key value pair holding the splitted substrings from left to right
   */
  public static Pair<String, String> splitStringAtPosition(String toSplit, int splitPosition) {
    if (StringUtils.isBlank(toSplit)) {
      return null;
    }
    if (splitPosition <= 0) {
      return null;
    }
    if (splitPosition >= toSplit.length()) {
      return null;
    }
    String left = toSplit.substring(0, splitPosition);
    String right = toSplit.substring(splitPosition + 1);
    return Pair.of(left, right);
  }

}
