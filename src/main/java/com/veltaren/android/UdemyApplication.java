/*
 * Creates one Dagger object graph when the application starts and lets jobs, fragments and tests
 * fill their @Inject fields from it. The module supplies the application itself, one shared
 * EventBus and one REST client.
 */
package com.veltaren.android;

import android.app.Application;

import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.job.GetFraudUserJob;
import com.veltaren.android.job.LectureMarkCompleteJob;
import com.veltaren.android.job.SendUpdateLoggedInUserJob;
import com.veltaren.android.job.UpdateMyCourses;
import com.veltaren.android.lecture.ArticleLectureFragment;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;
import de.greenrobot.event.EventBus;

import javax.inject.Singleton;

public class UdemyApplication extends Application {

    private ObjectGraph objectGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        objectGraph = ObjectGraph.create(new AppModule());
    }

    public void inject(Object object) {
        // Works only after onCreate has built the graph, and only for classes named in the
        // module's injects list.
        objectGraph.inject(object);
    }

    public void addToSharedPref(String key, String value) {
        // commit writes the UserInfo file synchronously; the lecture fragment reads and writes the
        // same file.
        getSharedPreferences("UserInfo", MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @Module(injects = {GetFraudUserJob.class, SendUpdateLoggedInUserJob.class, UpdateMyCourses.class,
            LectureMarkCompleteJob.class, ArticleLectureFragment.class})
    class AppModule {

        @Provides
        UdemyApplication provideApplication() {
            return UdemyApplication.this;
        }

        @Provides
        @Singleton
        EventBus provideEventBus() {
            return new EventBus();
        }

        @Provides
        @Singleton
        UdemyAPI.UdemyAPIClient provideApiClient() {
            return UdemyAPI.create();
        }
    }
}
