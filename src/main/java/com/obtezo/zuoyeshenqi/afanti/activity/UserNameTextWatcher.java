package com.obtezo.zuoyeshenqi.afanti.activity;

/** Enables the submit button of ChangeUserNameActivity only while something is typed. */
class UserNameTextWatcher extends SubmitStateWatcher {
    UserNameTextWatcher(ChangeUserNameActivity activity) {
        super(activity::updateSubmitState);
    }
}
