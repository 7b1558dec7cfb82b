/*
 * Shows an article lecture as HTML in a WebView, registering itself with LectureFragmentFactory
 * for the "Article" asset type. initializeAsset finds and configures the WebView, addAsset loads
 * the article body once, and destroyAsset detaches and destroys the view. With no media to play,
 * it reports itself as always playing at position 0, and each progress query queues a job that
 * marks the lecture complete.
 */
package com.veltaren.android.lecture;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.veltaren.android.R;
import com.veltaren.android.helper.L;
import com.veltaren.android.job.LectureMarkCompleteJob;
import com.veltaren.android.util.GenericWebViewClient;

import org.apache.commons.lang3.StringUtils;

public class ArticleLectureFragment extends BaseLectureFragment {
    static {
        // Runs when the class is initialized, so the factory only maps "Article" after this class
        // has been loaded.
        LectureFragmentFactory.registerAssetView("Article", ArticleLectureFragment.class);
    }

    WebView webView;

    @Override
    int getContentLayoutId() {
        return R.layout.asset_article_view;
    }

    @Override
    void onAssetViewCreated(View fragmentView, Bundle savedInstanceState) {
        initializeAsset();
    }

    @Override
    public boolean isAssetPlaying() {
        // there is nothing to mark a lecture complete
        // so mark it complete anytime it is on
        return true;
    }

    @Override
    public int getAssetPosition() {
        // there is nothing to start at, return 0
        return 0;
    }

    @Override
    public void initializeAsset() {
        webView = mAssetViewGroup.findViewById(R.id.assetArticleWebView);
        webView.setWebViewClient(new GenericWebViewClient());
        webView.setLayoutParams(getAssetContainerLayoutParams(webView));
        webView.getSettings().setAllowFileAccess(true);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On finger lift, if the saved lecture orientation is landscape (portrait when
                // unset) and the action bar background is hidden, the landscape title is shown.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    int orientation = getUserSharedPreferences().getInt(
                            "com.veltaren.android.sa.learnAbletonLiveQuic.user.lecture_orientation", Configuration.ORIENTATION_PORTRAIT);
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE && mLectureActionBarBg
                            .getVisibility() == View.GONE) {
                        showLandscapeLectureTitle();
                    }
                }
                // Returning false leaves the event unconsumed, so the WebView still handles
                // scrolling and link taps.
                return false;
            }
        });
    }

    @Override
    public void addAsset() {
        // Loads only once; a null lecture or WebView leaves loading to a later call.
        if (mLecture != null && webView != null && !isAssetPrepared) {
            try {
                String articleHtml = mLecture.getAsset().getArticleBodyHTML();
                if (StringUtils.isBlank(articleHtml)) {
                    // A blank body is replaced by the localized "no content" string, so the view
                    // is never empty.
                    articleHtml = getString(R.string.no_content_for_article);
                }
                // The prepended style caps image width at 90% of the page, so wide images don't
                // force horizontal scrolling.
                articleHtml = "<style>img { max-width:90%; }</style>" + articleHtml;
                webView.loadDataWithBaseURL(null, articleHtml, "text/html", "utf-8", null);
            } catch(Throwable ex){
                L.e(ex);
            }
            // Set even when loading threw, so a failed load is not retried.
            isAssetPrepared = true;
        }
    }

    @Override
    public void startAsset() {
        // do nothing, no asset to start
    }

    @Override
    public void stopAsset() {
        // do nothing, no asset to stop
    }

    @Override
    public void releaseAsset() {
        // do nothing, no asset to release.
    }

    @Override
    public void destroyAsset() {
        // The WebView is detached from its parent and its client cleared before destroy, so no
        // further callbacks reach this fragment.
        mAssetViewGroup.removeView(webView);

        webView.setWebViewClient(null);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    void orientationUpdated(int orientation) {
        // Layout params are recomputed for the new orientation, using the same helper as
        // initializeAsset.
        webView.setLayoutParams(getAssetContainerLayoutParams(webView));
    }

    @Override
    ProgressResponse getCurrentProgress() {
        // Every progress query queues another LectureMarkCompleteJob, so repeated queries queue
        // repeated jobs; the returned values are fixed.
        jobExecuter.addJob(new LectureMarkCompleteJob(mLecture, true));
        return new ProgressResponse(false, 1, 1);
    }
}
