/*
 * JPA entity for one port in the ports table: its number, its type (http or https in the tests)
 * and whether it is enabled. Unlike the other entities it has setters, so a loaded row can be
 * changed in place and saved again.
 */
package com.obroro.settings.api.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The number is the row's identity, so saving a port of a stored number replaces that row.
 */
@Entity
@Table(name = "ports")
public class JPort {

    /**
     * The port number is the primary key, given by the caller and never generated.
     */
    @Id
    @Column(name = "_number")
    private Integer number;

    @Column(name = "_type")
    private String type;

    @Column(name = "_enable")
    private Boolean enable;

    public JPort() {
    }

    public JPort(Integer number, String type, Boolean enable) {
        this.number = number;
        this.type = type;
        this.enable = enable;
    }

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

    /**
     * Example: JPort{number=443, type=https, enable=false}.
     */
    @Override
    public String toString() {
        return "JPort{" +
                "number=" + number +
                ", type=" + type +
                ", enable=" + enable +
                '}';
    }
}
