package com.obtezo.zuoyeshenqi.afanti.view;

/** Receives the grade and subject chosen in an AwesomeFilterView (null = no filter). */
public interface OnFilterListener {
    void onFilter(String grade, String subject);
}
