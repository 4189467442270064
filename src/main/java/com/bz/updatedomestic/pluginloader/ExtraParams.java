/*
 * Holds one public, mutable static string field, gameId, that any code can read or reassign.
 */
package com.bz.updatedomestic.pluginloader;

public class ExtraParams {
    public static String gameId = "43764";
}
