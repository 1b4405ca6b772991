/*
 * One item of a request that replaces the enabled certificates: the certificate's file name and
 * the httpd type it is used as. Both fields are @NotNull, which takes effect only where the object
 * is validated, and the no-argument constructor and setters let it be bound from JSON.
 */
package com.obroro.settings.api.dtos;

import javax.validation.constraints.NotNull;

public class JCertificateEnableDTO {

    @NotNull(message = "Name can't be null")
    private String name;
    /**
     * FILE, KEY_FILE or CHAIN_FILE: the httpd directive the certificate is written under.
     */
    @NotNull(message = "Type can't be null")
    private String type;

    public JCertificateEnableDTO() {
    }

    public JCertificateEnableDTO(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
