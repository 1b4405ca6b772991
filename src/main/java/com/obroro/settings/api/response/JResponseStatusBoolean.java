/*
 * Immutable reply with a Boolean status, set once by the constructor.
 */
package com.obroro.settings.api.response;

public class JResponseStatusBoolean {

    private final Boolean status;

    public JResponseStatusBoolean(Boolean status) {
        this.status = status;
    }

    public Boolean getStatus() {
        return status;
    }
}
