package com.obtezo.zuoyeshenqi.afanti.activity;

/** Enables the submit button of ChangeRealNameActivity only while something is typed. */
class NameTextWatcher extends SubmitStateWatcher {
    NameTextWatcher(ChangeRealNameActivity activity) {
        super(activity::updateSubmitState);
    }
}
