/*
 * Stands in for the vivo ad SDK (com.vivo.mobilead), which is not in this build: a plain stand-in.
 * The link back to the app from a page an ad opens.
 */
package com.vivo.mobilead.model;

public class BackUrlInfo {
    private final String url;
    private final String name;

    public BackUrlInfo(String url, String name) {
        this.url = url;
        this.name = name;
    }
}
