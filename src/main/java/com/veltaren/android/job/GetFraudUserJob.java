/*
 * Asks the API whether the given user is flagged and stores the answer as a boolean purchase flag
 * in the "UserInfo" preferences. A returned user whose id matches the requested one sets the flag
 * to false. A Retrofit error carrying a 404 response sets it to true. Any other outcome leaves the
 * flag as it was, and each write uses commit, so the value is on disk when onRun returns.
 */
package com.veltaren.android.job;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.User;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import retrofit.RetrofitError;

/**
 * This job checks if a user can buy courses or not.
 */
public class GetFraudUserJob extends UdemyBaseJob {

    /**
     * Boxed id of the user to check; it is unboxed in the comparison in onRun.
     */
    private Long userId;

    @Inject
    transient EventBus eventBus;
    @Inject
    transient UdemyAPI.UdemyAPIClient udemyApi;
    @Inject
    transient UdemyApplication udemyApplication;

    public GetFraudUserJob(Long userId) {
        super(true);
        this.userId = userId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {

        // The same "UserInfo" preference file that UpdateMyCourses uses for its offline-ready ids.
        final SharedPreferences preferences = udemyApplication.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        try {
            User user = udemyApi.checkFraudUser(userId);
            if (user != null) {
                // Comparing longValue avoids an identity comparison of two boxed Longs. A null id
                // on either side throws NullPointerException, which the catch below swallows
                // without writing anything.
                if (user.getId().longValue() == userId.longValue()) {
                    preferences.edit().putBoolean("com.veltaren.android.sa.learnAbletonLiveQuic.can_buy_courses", false)
                            .commit();
                }
            }
        } catch (Throwable t) {
            // Only a RetrofitError is inspected. Network failures with no response, other status
            // codes and non-Retrofit throwables all leave the preference untouched.
            if (t instanceof RetrofitError) {
                final RetrofitError retrofitError = (RetrofitError) t;
                //This is how we know that the user can buy courses.
                if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 404) {
                    preferences.edit().putBoolean("com.veltaren.android.sa.learnAbletonLiveQuic.can_buy_courses", true)
                            .commit();
                }
            }
        }
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return !isNotAuth405Exception(throwable);
    }

    @Override
    public Priority getPriority() {
        return Priority.USER_FACING;
    }
}
