/*
 * Turns the recovery result text into an int, with RESULT_UNKNOWN for a null or non-numeric value.
 */
package com.ralsadex.ota.firmware;

/**
 * Reads the value of the "package install result" line that recovery leaves after an install.
 * The value is a number; 999 means success.
 */
public class InstallResultParser {

    /** no result line, or one that is not a number */
    public static final int RESULT_UNKNOWN = -1;

    public static int parse(String result) {
        if (result == null) {
            return RESULT_UNKNOWN;
        }
        try {
            // Surrounding whitespace such as a trailing newline is ignored, so " 999\n" parses to
            // 999.
            return Integer.parseInt(result.trim());
        } catch (NumberFormatException e) {
            return RESULT_UNKNOWN;
        }
    }
}
