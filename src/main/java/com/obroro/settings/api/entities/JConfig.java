/*
 * JPA entity for one setting in the config table, a text key mapped to a text value.
 */
package com.obroro.settings.api.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The key is the row's identity, so saving a config of a stored key replaces its value.
 */
@Entity
@Table(name = "config")
public class JConfig {

    @Id
    @Column(name = "key_")
    private String key;

    @Column(name = "value_")
    private String value;

    public JConfig() {
    }

    public JConfig(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Example: JConfig{key=ALIAS, value=Loja 1}. The tests pick config rows out by this text, so
     * changing the format affects them.
     */
    @Override
    public String toString() {
        return "JConfig{" +
                "key=" + key +
                ", value=" + value +
                '}';
    }
}
