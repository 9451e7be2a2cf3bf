/*
 * Base URLs for the forum and converter services, plus the ws directory that prefixes Url's
 * endpoint paths.
 */
package com.obdelia.reader.settings;

public class Var {

    public static final String URL =                            "https://forums.reader-app.example/";
    public static final String URL_TOOL_MOBI_TO_EPUB =          "https://converter.reader-app.example/";
    public static final String WS_DIR =                         "ws";

}
