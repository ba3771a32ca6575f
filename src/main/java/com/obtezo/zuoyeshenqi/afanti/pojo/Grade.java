/*
 * Holds a term name with two string lists, options and vips, exposed through plain getters and
 * setters.
 */
package com.obtezo.zuoyeshenqi.afanti.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class Grade implements Serializable {
    private String term;
    /**
     * Typed as ArrayList rather than List, so setter callers must pass that concrete class. Both
     * lists are null until set.
     */
    private ArrayList<String> options;
    private ArrayList<String> vips;

    public ArrayList<String> getOptions() {
        return options;
    }

    public String getTerm() {
        return term;
    }

    public ArrayList<String> getVips() {
        return vips;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public void setVips(ArrayList<String> vips) {
        this.vips = vips;
    }
}
