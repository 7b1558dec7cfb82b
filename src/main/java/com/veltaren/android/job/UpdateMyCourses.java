/*
 * Refreshes the user's course list from the API, saves it to the local course store and posts an
 * event reporting the outcome. With no saved courses, it prefetches only the first 10; otherwise
 * it fetches the full list. After saving, it loads curriculum details for ids in the
 * "offline_ready" preference that appear in the new list, stores them, and writes back only the
 * ids still pending. On any failure except the isNotAuth405Exception case, it queues a
 * network-requiring copy of itself and posts a failed update event.
 */
package com.veltaren.android.job;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.CourseModel;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.dao.model.MyCoursesRequest;
import com.veltaren.android.event.MyCoursesUpdatedEvent;
import com.veltaren.android.event.MyCoursesZeroStateEvent;
import com.veltaren.android.helper.L;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class UpdateMyCourses extends LifecycleBoundJob {

    @Inject transient CourseModel courseModel;
    @Inject transient EventBus eventBus;
    @Inject transient JobExecuter jobExecuter;
    @Inject transient UdemyAPI.UdemyAPIClient udemyApi;
    @Inject UdemyApplication udemyApplication;

    /**
     * Fixed at construction: SYNC for the network-requiring retry copy, and USER_FACING for the
     * public no-arg constructor.
     */
    private final Priority priority;

    public UpdateMyCourses() {
        this(false);
    }

    protected UpdateMyCourses(boolean requiresNetwork) {
        super(requiresNetwork, "c");
        priority = requiresNetwork ? Priority.SYNC : Priority.USER_FACING;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onSafeRun() throws Exception {
        // Declared outside the try so the catch can report them; totalCourseCount stays -1 if the
        // failure comes before any response.
        boolean isPrefetched = false;
        int totalCourseCount = -1;

        try {
            final long start = System.nanoTime();

            List<Course> myCoursesSaved = courseModel.getMyCourses();

            final List<Course> myCourses;

            // An empty local store means a first load, so only a page of 10 is requested for a
            // quick display.
            if (myCoursesSaved.size() == 0) {
                final MyCoursesRequest request = udemyApi.prefetchMyCourses(10);
                myCourses = request.getCourses();
                totalCourseCount = request.getPagination().getTotal();


                // Marks the list as partial when the server total exceeds the 10 fetched. For
                // example, a total of 25 gives true, while a total of 7 gives false because the
                // whole list arrived.
                isPrefetched = totalCourseCount > 10;

            } else {
                final MyCoursesRequest request = udemyApi.getMyCourses();
                myCourses = request.getCourses();
                // For a full fetch, the count is simply the size of the returned list.
                totalCourseCount = myCourses.size();
            }

            // Checked after the API call, so a logout during the request discards the result
            // without saving anything or posting an event.
            if(StringUtils.isBlank(UdemyAPIConstants.bearerToken)){/* User has logged out */return;}

            // An empty list posts only the zero-state event; nothing is saved and no
            // MyCoursesUpdatedEvent is sent.
            if (myCourses.size() == 0) {
                eventBus.post(new MyCoursesZeroStateEvent());
            } else {
                //now save myCourses to disk
                final long apiCall = System.nanoTime();
                L.d("PERF api call took %.4f ms", (apiCall - start) / 1e6);

                runSyncDbBlock(new Runnable() {
                    @Override
                    public void run() {
                        courseModel.setMyCourses(myCourses);
                    }
                });

                final long saveToDisk = System.nanoTime();
                L.d("PERF writing to disk took %.4f ms", (saveToDisk - apiCall) / 1e6);
                final SharedPreferences sharedPreferences = udemyApplication.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                try {
                    // The offline-ready pass runs only when the preference key exists.
                    if (sharedPreferences.contains("com.veltaren.android.sa.learnAbletonLiveQuic.offline_ready")) {
                        // Ids are stored as strings to match the format of the preference's string
                        // set.
                        final Set<String> courseIdSet = new HashSet<String>();
                        for (Course course : myCourses) {
                            courseIdSet.add(course.getId().toString());
                        }
                        // work on a copy, the set returned by the preferences must not be modified
                        final Set<String> savedCourseIds = sharedPreferences.getStringSet(
                                "com.veltaren.android.sa.learnAbletonLiveQuic.offline_ready", null);
                        final Set<String> fullCourseIds = savedCourseIds != null
                                ? new HashSet<String>(savedCourseIds) : null;
                        if (fullCourseIds != null && fullCourseIds.size() > 0) {
                            final List<Course> offlineReadyFullCourses = new ArrayList<Course>();
                            final Iterator<String> iterator = fullCourseIds.iterator();
                            while (iterator.hasNext()) {
                                final String fullCourseId = iterator.next();
                                // Only ids present in the refreshed list are fetched, and each
                                // fetched id is removed from the copy. For example, stored {1,2,3}
                                // with courses 1 and 3 in the list fetches details for 1 and 3,
                                // then writes back {2}.
                                if (courseIdSet.contains(fullCourseId)) {
                                    // This makes one blocking API call per matching id, and any
                                    // failure jumps to the inner catch.
                                    final Course course = udemyApi.getCourseDetails(Long.valueOf(fullCourseId));
                                    offlineReadyFullCourses.add(course);
                                    iterator.remove();
                                }
                            }
                            //Persist the offline ready courses
                            if (offlineReadyFullCourses.size() > 0) {
                                runSyncDbBlock(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (Course course : offlineReadyFullCourses) {
                                            courseModel.setCourseWithCurriculum(course);
                                        }
                                    }
                                });
                            }
                            // An emptied set removes the key instead of storing an empty set, so
                            // the contains check above skips the pass next time.
                            if (fullCourseIds.size() > 0) {
                                sharedPreferences.edit()
                                        .putStringSet("com.veltaren.android.sa.learnAbletonLiveQuic.offline_ready",
                                                fullCourseIds).commit();
                            } else {
                                sharedPreferences.edit()
                                        .remove("com.veltaren.android.sa.learnAbletonLiveQuic.offline_ready").commit();
                            }
                        } else {
                            // A null or empty stored set is cleaned up by removing the key.
                            sharedPreferences.edit()
                                    .remove("com.veltaren.android.sa.learnAbletonLiveQuic.offline_ready").commit();
                        }
                    }
                } catch (Throwable t) {
                    // Any error in the pass drops the whole preference, so those ids are not
                    // attempted again. The success event still follows, because the course list
                    // itself was already saved.
                    L.e(t);
                    sharedPreferences.edit().remove("com.veltaren.android.sa.learnAbletonLiveQuic.offline_ready")
                            .commit();
                }
                eventBus.post(new MyCoursesUpdatedEvent(true, isPrefetched, totalCourseCount));
            }
        } catch (Throwable t) {
            L.e(t);
            // In the isNotAuth405Exception case, no retry is queued and no event is posted.
            // Otherwise UpdateMyCourses(true) is queued, which runs with SYNC priority.
            if (!isNotAuth405Exception(t)) {
                jobExecuter.addJob(new UpdateMyCourses(true));
                eventBus.post(new MyCoursesUpdatedEvent(false, isPrefetched, totalCourseCount));
            }
        }
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Framework reruns follow the same isNotAuth405Exception exclusion as the catch in
        // onSafeRun.
        return !isNotAuth405Exception(throwable);
    }
}
