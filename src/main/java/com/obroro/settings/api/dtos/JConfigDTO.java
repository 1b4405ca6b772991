/*
 * Carries the alias in a JSON body; the no-argument constructor and setter allow binding.
 */
package com.obroro.settings.api.dtos;

public class JConfigDTO {

    private String alias;

    public JConfigDTO() {
    }

    public JConfigDTO(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
