package com.obtezo.zuoyeshenqi.afanti.activity;

/**
 * English composition tool from the home tab: the composition screen on the English paths
 * (/composition/hot/?lang=en, /composition/search/?lang=en).
 */
public class EnglishCompositionMainActivity extends ChineseCompositionMainActivity {
    @Override
    protected boolean isEnglish() {
        return true;
    }
}
