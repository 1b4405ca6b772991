/*
 * JPA entity for one row of the user audit log. Rows are built through the two-argument
 * constructor and only read afterwards, as there are no setters.
 */
package com.obroro.settings.api.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One audit entry: what was done, by whom and when. The date is set when the entry is made.
 */
@Entity
@Table(name = "log_user")
public class JLogUser {

    /**
     * Filled by the database identity column, so it is null until the entry is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * TIMESTAMP keeps the time of day as well as the date, which queries between a start and an
     * end time rely on.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "_date")
    private Date date;

    @Column(name = "_action")
    private String action;

    @Column(name = "_user")
    private String user;

    /**
     * Used by JPA; leaves every field null, the date included.
     */
    public JLogUser() {
    }

    public JLogUser(String action, String user) {
        this.date = new Date();
        this.action = action;
        this.user = user;
    }

    public Long getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public String getAction() {
        return action;
    }

    public String getUser() {
        return user;
    }
}
