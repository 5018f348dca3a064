/*
 * Plain text-and-date holder; both fields start null and change only through the setters or
 * whatever fills the model.
 */
package com.vellaza.baselib.model;

import java.util.Date;

/**
 * A comment with its date. The filter dialog also uses it for its date buttons.
 */
public class Comments {
    private String text;
    private Date date;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
