/*
 * One port as a client sends it: its number, its type and whether it is enabled, each marked
 * @NotNull for wherever the object is validated.
 */
package com.obroro.settings.api.dtos;

import javax.validation.constraints.NotNull;

public class JPortDTO {

    /**
     * Wrapper types let a missing JSON field arrive as null, which the constraint can report,
     * instead of silently becoming 0 or false.
     */
    @NotNull(message = "Number can't be null")
    private Integer number;
    @NotNull(message = "Type can't be null")
    private String type;
    @NotNull(message = "Enable can't be null")
    private Boolean enable;

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }
}
