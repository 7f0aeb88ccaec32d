package com.dravavik.commons.util;

/**
 * A label and its value, e.g. the sync account: label = e-mail, value = password.
 */
public class TextPair {

    /**
     * Both fields stay null until set.
     */
    private String label;

    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
