/*
 * Fetches the logged-in user's profile and an SSO string from the API, and caches each non-blank
 * value in the application's shared preferences under its own key. The two calls run in sequence,
 * so a failure in getMe throws before the SSO request is made.
 */
package com.veltaren.android.job;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.User;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class SendUpdateLoggedInUserJob extends UdemyBaseJob {

    @Inject
    transient UdemyAPI.UdemyAPIClient apiClient;
    @Inject
    transient UdemyApplication udemyApplication;

    public SendUpdateLoggedInUserJob() {
        super(false);
    }

    @Override
    public Priority getPriority() {
        return Priority.USER_FACING;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // If getMe returns null, getEmail throws NullPointerException, which propagates out of
        // onRun like any API failure.
        User loggedInUser = apiClient.getMe();
        if(StringUtils.isNotBlank(loggedInUser.getEmail())){
            udemyApplication.addToSharedPref("com.veltaren.android.sa.learnAbletonLiveQuic.user.logged_in_user_email",
                    loggedInUser.getEmail());
        }
        // Reached only after the email step succeeded; a blank result leaves any previously stored
        // SSO value in place.
        String loggedInUserSSO = apiClient.postUserVoiceSSO();
        if(StringUtils.isNotBlank(loggedInUserSSO)){
            udemyApplication.addToSharedPref(
                    "com.veltaren.android.sa.learnAbletonLiveQuic.user.logged_in_user_uservoice_sso", loggedInUserSSO);
        }
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A rerun is requested for every throwable, with no isNotAuth405Exception check as in the
        // other jobs.
        return true;
    }

}
