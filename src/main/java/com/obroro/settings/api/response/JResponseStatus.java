/*
 * Reply with a status text; the no-argument constructor and setter also let JSON binding build it.
 */
package com.obroro.settings.api.response;

public class JResponseStatus {

    private String status;

    public JResponseStatus() {
    }

    public JResponseStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
