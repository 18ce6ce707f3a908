/*
 * Classifies a file's version text as a constant and maps each constant back to one fixed version
 * string. toVersion tries the constants in declaration order, and each constant's patterns in
 * order, returning the first constant with a pattern that matches the whole trimmed text, so more
 * specific constants must stay above broader ones.
 */
package com.tormerel.weboffice.migration.util.constants;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Flag what AGS version a file has.<br> 
 * Possible AGS Versions are:
 * <ul>
 * <li> 10.9
 * <li> 10.8
 * <li> 10.7
 * <li> 10.6
 * <li> 10.5
 * <li> ...
 * <li> 10.0
 * <li> 6.0
 * </ul>
 * FileVersion.UNKNOWN is set if the file has no version or the version matches no pattern.<br>
 */
public enum FileVersion
{
    V10_9   ("109\\.[0-9]+\\.*.*", "10,9.*"),
    V10_8   ("108\\.[0-9]+\\.*.*", "10,8.*"),
    V10_7   ("107\\.[0-9]+\\.*.*", "10,7.*"),
    //10.6
    V10_6R2 ("106\\.[2]+\\.*.*"  , "10,6.*"),    
    /**
     * Sits after V10_6R2, so "106.2.1" is taken there first and only other minor numbers, such as
     * "106.0.5", reach this pattern.
     */
    V10_6   ("106\\.[0-9]+\\.*.*", "10,6.*"),    
    V10_5   ("105\\.[0-9]+\\.*.*", "10,5.*"), 
    V10_4   ("104\\.[0-9]+\\.*.*", "10,4.*"),   
    V10_3   ("103\\.[0-9]+\\.*.*", "10,3.*"),  
    /**
     * The extra pattern "10\.210" matches only that exact text, so "10.210" maps here instead of
     * falling through to V10RX.
     */
    V10_2   ("102\\.[0-9]+\\.*.*", "10,2.*", "10\\.210"), 
    V10_1   ("101\\.[0-9]+\\.*.*"),
    //10.x
    V10R3   ("10\\.3.*", "10,1.*", "10,0.*", "10\\.0.*"),
    /**
     * Catch-all for other 10.x text: "10.5" fails every pattern above, including those of V10R3,
     * and lands here.
     */
    V10RX   ("10\\.[0-9]+\\.*.*"),
    V6      ("6\\.[0-9]+\\.*.*"), 
    UNKNOWN ("");	
    
    private final String[] supportedPatterns;
    
    private FileVersion(String... supportedPatterns)
    {
        this.supportedPatterns = supportedPatterns;
    }
    
    public static FileVersion toVersion(String versionString) {
        // Blank input returns here, so UNKNOWN's empty pattern never matches in the loop and
        // unmatched text reaches the final return.
        if (StringUtils.isBlank(versionString)) {
            return FileVersion.UNKNOWN;
        }
        for (FileVersion version : FileVersion.values()) {
            for (String ptrn : version.supportedPatterns) {
                if (Pattern.matches(ptrn, versionString.trim())) {
                    return version;
                }
            }
        }
        return FileVersion.UNKNOWN;
    }

    public static String getNormalizedString(FileVersion fileVersion)
    {
        // A null argument makes this switch throw NullPointerException; every constant has a case,
        // so the AssertionError is reached only by a constant added without one.
        switch (fileVersion) {
            case V10_9: {
                return "10.9.0";
            }
            case V10_8: {
                return "10.8.0";
            }
            case V10_7: {
                return "10.7.1";
            }
            case V10_6R2: {
                return "10.6.2.2";
            }
            case V10_6: {
                return "10.6.0";
            }
            case V10_5: {
                return "10.5.2";
            }
            case V10_4: {
                return "10.4.0";
            }
            case V10_3: {
                return "10.3.2";
            }
            case V10_2: {
                return "10.2.3";
            }
            case V10_1: {
                return "10.1";
            }
            case V10R3: {
                return "10.0.3";
            }
            case V10RX:
            {
                return "10.0.x";
            }
            case V6: {
                return "6.0";
            }
            case UNKNOWN: {
                return "n/a";
            }
        }
        throw new AssertionError();
    }
}
