/*
 * Shared lifecycle for lecture fragments. The lecture comes from the fragment's arguments, and the
 * subclass's layout is inflated into the asset container below a title bar. Resume, pause and view
 * destruction call the subclass's asset hooks in a fixed order. An orientation change is saved to
 * the UserInfo preferences and hides the title bar in landscape.
 */
package com.veltaren.android.lecture;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltaren.android.R;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.dao.model.Lecture;
import com.veltaren.android.job.JobExecuter;

import javax.inject.Inject;

public abstract class BaseLectureFragment extends Fragment {

    static final String LECTURE = "lecture";

    @Inject
    JobExecuter jobExecuter;

    Lecture mLecture;
    ViewGroup mAssetViewGroup;
    View mLectureActionBarBg;
    boolean isAssetPrepared;

    abstract int getContentLayoutId();
    abstract void onAssetViewCreated(View fragmentView, Bundle savedInstanceState);
    abstract boolean isAssetPlaying();
    abstract int getAssetPosition();
    abstract void initializeAsset();
    abstract void addAsset();
    abstract void startAsset();
    abstract void stopAsset();
    abstract void releaseAsset();
    abstract void destroyAsset();
    abstract void orientationUpdated(int orientation);
    abstract ProgressResponse getCurrentProgress();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((UdemyApplication) getActivity().getApplication()).inject(this);
        // LectureFragmentFactory.create puts the lecture there under the LECTURE key.
        mLecture = (Lecture) getArguments().getSerializable(LECTURE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lecture_view, container, false);
        mLectureActionBarBg = view.findViewById(R.id.lectureActionBarBg);
        ((TextView) mLectureActionBarBg).setText(mLecture.getTitle());
        mAssetViewGroup = view.findViewById(R.id.assetContainer);
        // Passing the container as root attaches the content layout, so onAssetViewCreated can
        // find its views within the full view.
        inflater.inflate(getContentLayoutId(), mAssetViewGroup);
        onAssetViewCreated(view, savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a paused asset is added and started again when the user
        // returns.
        addAsset();
        startAsset();
    }

    @Override
    public void onPause() {
        if (isAssetPlaying()) {
            getCurrentProgress();
        }
        stopAsset();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // onPause has already called stopAsset by this point; release runs before destroy.
        releaseAsset();
        destroyAsset();
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        getUserSharedPreferences().edit()
                .putInt("com.veltaren.android.sa.learnAbletonLiveQuic.user.lecture_orientation", orientation).commit();
        // Portrait, and any value other than landscape, shows the bar; showLandscapeLectureTitle
        // can show it again while in landscape.
        mLectureActionBarBg.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        orientationUpdated(orientation);
    }

    SharedPreferences getUserSharedPreferences() {
        return getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    ViewGroup.LayoutParams getAssetContainerLayoutParams(View assetView) {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    void showLandscapeLectureTitle() {
        mLectureActionBarBg.setVisibility(View.VISIBLE);
    }
}
