package com.obtezo.zuoyeshenqi.afanti.activity;

/** Enables the submit button of ChangeUserQQActivity only while something is typed. */
class QQTextWatcher extends SubmitStateWatcher {
    QQTextWatcher(ChangeUserQQActivity activity) {
        super(activity::updateSubmitState);
    }
}
