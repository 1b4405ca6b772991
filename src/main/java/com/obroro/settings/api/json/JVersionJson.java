/*
 * Read-only version holder; with no setter, only field reflection can fill it, otherwise it is
 * null.
 */
package com.obroro.settings.api.json;

public class JVersionJson {

    private String version;

    public String getVersion() {
        return version;
    }
}
