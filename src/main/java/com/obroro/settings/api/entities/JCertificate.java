/*
 * JPA entity for one row of the certificate table: a file name and the type it is used as. The id
 * comes from the database identity column, so it is null until the row is saved. There are no
 * setters, so a row is changed only by saving a new one.
 */
package com.obroro.settings.api.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A certificate file that httpd uses, and as which type: FILE, KEY_FILE or CHAIN_FILE.
 */
@Entity
@Table(name = "certificate")
public class JCertificate {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "_name")
    private String name;

    @Column(name = "_type")
    private String type;

    public JCertificate() {
    }

    public JCertificate(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Leaves out the id, for example JCertificate{name=a.crt, type=FILE}.
     */
    @Override
    public String toString() {
        return "JCertificate{" +
                "name=" + name +
                ", type=" + type +
                '}';
    }
}
