/*
 * Robolectric tests that run the app's jobs through its own job queue, and its lecture screen,
 * against a local HTTP server seeded from DATA. They then check the preferences, the SQLite store,
 * the EventBus events and the HTML shown. Each test starts a fresh server and points the REST
 * settings at it before injecting. The tests step the main looper while they wait.
 */
package com.veltaren.android.job;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.path.android.jobqueue.JobStatus;
import com.veltaren.android.R;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.model.Lecture;
import com.veltaren.android.event.MyCoursesUpdatedEvent;
import com.veltaren.android.event.MyCoursesZeroStateEvent;
import com.veltaren.android.lecture.LectureActivity;
import com.veltaren.android.stub.ApiStandIn;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** Ann (t1) is flagged, Bo (t2) has a blank email and Cy (t3) no courses. */
    static final String DATA = "{users: [{token: t1, id: 1, email: ann, fraud: true, courses: [1,2,3,4,5,6,7,8,9,"
            + "10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25]}, {token: t2, id: 2, email: ' ',"
            + " courses: [1,2,3,4,5,6,7]}, {token: t3, id: 3, email: cy, courses: []}], courses: [{id: 3,"
            + " curriculum: [{id: 31, title: Intro}]}]}";
    static final String KEY = "com.veltaren.android.sa.learnAbletonLiveQuic.";
    static final String STYLE = "<style>img { max-width:90%; }</style>";

    ApiStandIn standIn;
    UdemyApplication app = (UdemyApplication) RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    /** Its injected fields are the app's own parts. */
    UpdateMyCourses graph = new UpdateMyCourses();
    /**
     * onEvent methods run on the posting thread, often a job thread, while the test thread reads
     * this list, so it must be thread-safe.
     */
    List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which port() then reports.
        standIn = new ApiStandIn(0, DATA);
        // Set before app.inject, because the REST client reads baseUrl once, when the graph builds
        // it.
        UdemyAPIConstants.baseUrl = "http://127.0.0.1:" + standIn.port();
        UdemyAPIConstants.bearerToken = "t1";
        app.inject(graph);
        graph.eventBus.register(this);
    }

    @After
    public void stop() {
        standIn.stop();
    }

    public void onEvent(MyCoursesUpdatedEvent event) {
        events.add(event.success + " " + event.isPrefetched + " " + event.totalCourseCount);
    }

    public void onEvent(MyCoursesZeroStateEvent event) {
        events.add("zero");
    }

    /** Queues the job on the app's JobExecuter and waits until it is done. */
    void runJob(UdemyBaseJob job) {
        // addJob injects the job before queueing it, so a job built with new still gets its
        // dependencies.
        long id = graph.jobExecuter.addJob(job);
        // A starting job is briefly in no queue: UNKNOWN must hold for three polls.
        int[] unknown = {0};
        // The counter sits in a one-element array because a lambda may only capture effectively
        // final locals.
        await(() -> (graph.jobExecuter.jobManager.getJobStatus(id, false) == JobStatus.UNKNOWN ? ++unknown[0] : (unknown[0] = 0)) > 2);
    }

    static void await(BooleanSupplier done) {
        // Polls every 5 ms (5,000,000 ns) for up to 20 s and fails with "timed out" once the
        // deadline passes.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); LockSupport.parkNanos(5000000)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs pending main-looper tasks on each round, so work a job posts to the main thread
            // finishes before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fraudCheckRecordsWhetherUserCanBuy() {
        // User 2 is not flagged in DATA, so buying must be allowed; flagged user 1 must then turn
        // it off.
        runJob(new GetFraudUserJob(2L));
        assertTrue(prefs.getBoolean(KEY + "can_buy_courses", false));
        runJob(new GetFraudUserJob(1L));
        assertFalse(prefs.getBoolean(KEY + "can_buy_courses", true));
        UdemyAPIConstants.bearerToken = null;
        runJob(new GetFraudUserJob(2L));
        assertFalse(prefs.getBoolean(KEY + "can_buy_courses", true));
    }

    @Test
    public void loggedInUserJobStoresEmailAndSsoTokenKeepsBlankEmailAndThrowsWithoutToken() {
        // The second pass uses t2, whose email is blank; it must keep user 1's stored email while
        // still updating the SSO value.
        for (String token : new String[] {"t1", "t2"}) {
            UdemyAPIConstants.bearerToken = token;
            runJob(new SendUpdateLoggedInUserJob());
            assertEquals("ann", prefs.getString(KEY + "user.logged_in_user_email", null));
            assertEquals(graph.udemyApi.postUserVoiceSSO(), prefs.getString(KEY + "user.logged_in_user_uservoice_sso", null));
        }
        UdemyAPIConstants.bearerToken = null;
        SendUpdateLoggedInUserJob job = new SendUpdateLoggedInUserJob();
        // Injected by hand because this job is run directly, not queued.
        app.inject(job);
        RetrofitError error = assertThrows(RetrofitError.class, job::onRun);
        // This job must still retry after a 405, unlike LectureMarkCompleteJob.
        assertTrue(job.isNotAuth405Exception(error) && job.shouldReRunOnThrowable(error));
    }

    @Test
    public void myCoursesPrefetchesTenThenFetchesAll() {
        runJob(new UpdateMyCourses());
        assertEquals(10, graph.courseModel.getMyCourses().size());
        runJob(new UpdateMyCourses());
        assertEquals(25, graph.courseModel.getMyCourses().size());
        // Both events report the full total of 25: first the prefetched ten, then the full fetch
        // with isPrefetched false.
        assertEquals(List.of("true true 25", "true false 25"), events);
    }

    @Test
    public void myCoursesAnnouncesNoneAndSmallList() {
        UdemyAPIConstants.bearerToken = "t3";
        // Token t3 has no courses, so only the zero event is expected and the store must hold an
        // empty list.
        runJob(new UpdateMyCourses());
        assertEquals(0, graph.courseModel.getMyCourses().size());
        UdemyAPIConstants.bearerToken = "t2";
        // Seven courses must arrive in one fetch with isPrefetched false, with no ten-course
        // prefetch first.
        runJob(new UpdateMyCourses());
        assertEquals(List.of("zero", "true false 7"), events);
    }

    @Test
    public void myCoursesSavesOfflineReadyCoursesWithCurriculum() {
        prefs.edit().putStringSet(KEY + "offline_ready", Set.of("3", "99")).commit();
        runJob(new UpdateMyCourses());
        Cursor course = graph.courseModel.getReadableDatabase().rawQuery("SELECT json FROM store WHERE name = 'course/3'", null);
        assertTrue(course.moveToFirst() && course.getString(0).contains("Intro"));
        // Course 3 must leave the set once it is saved, while 99, which the server cannot supply,
        // stays.
        assertEquals(Set.of("99"), prefs.getStringSet(KEY + "offline_ready", null));
        prefs.edit().putStringSet(KEY + "offline_ready", Set.of("3")).commit();
        runJob(new UpdateMyCourses());
        // When the last id is saved, the key must be removed rather than kept as an empty set.
        assertFalse(prefs.contains(KEY + "offline_ready"));
    }

    @Test
    public void myCoursesRetriesAfterServerFailureButNotAfter405() throws Exception {
        // Without a token every request gets 405, so no event may be posted and the job must leave
        // the queue instead of retrying.
        UdemyAPIConstants.bearerToken = null;
        runJob(new UpdateMyCourses());
        assertEquals(0, events.size() + graph.jobExecuter.jobManager.count());
        UdemyAPIConstants.bearerToken = "t1";
        standIn.stop();
        runJob(new UpdateMyCourses());
        assertEquals("false false -1", events.get(0));
        standIn = new ApiStandIn(Integer.parseInt(UdemyAPIConstants.baseUrl.substring(17)), DATA);
        await(() -> events.contains("true true 25"));
    }

    ActivityController<LectureActivity> showLecture(String html) {
        Lecture lecture = new Gson().fromJson("{id: 31, asset: {type: Article, articleBodyHTML: '" + html + "'}}", Lecture.class);
        // setup drives the activity through create, start and resume, so the fragment is already
        // showing.
        return Robolectric.buildActivity(LectureActivity.class, new Intent(app, LectureActivity.class).putExtra("lecture", lecture)).setup();
    }

    static String shownHtml(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.assetArticleWebView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void articleLectureIsShownAndMarkedCompleteWhenLeft() {
        var lecture = showLecture("<p>Hi</p>");
        assertEquals(STYLE + "<p>Hi</p>", shownHtml(lecture.get()));
        // Pausing must send a completion for lecture 31 as t1's user 1, which the server records
        // as 1/31.
        lecture.pause();
        await(() -> standIn.completed.contains("1/31"));
    }

    @Test
    public void blankArticleShowsPlaceholderAndLandscapeTapShowsTitle() {
        var lecture = showLecture("");
        var activity = lecture.get();
        assertEquals(STYLE + app.getString(R.string.no_content_for_article), shownHtml(activity));
        RuntimeEnvironment.setQualifiers("+land");
        // The configuration change reaches the fragment in landscape, which must hide the title
        // bar.
        lecture.configurationChange();
        assertFalse(activity.findViewById(R.id.lectureActionBarBg).isShown());
        activity.findViewById(R.id.assetArticleWebView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(activity.findViewById(R.id.lectureActionBarBg).isShown());
    }
}
