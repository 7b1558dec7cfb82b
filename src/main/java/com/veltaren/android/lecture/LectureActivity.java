/*
 * Hosts one lecture fragment, which LectureFragmentFactory picks from the lecture in the launch
 * Intent.
 */
package com.veltaren.android.lecture;

import android.app.Activity;
import android.os.Bundle;

import com.veltaren.android.dao.model.Lecture;

public class LectureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the FragmentManager restores the fragment on its own, so adding it
        // again would stack a second one.
        if (savedInstanceState == null) {
            Lecture lecture = (Lecture) getIntent().getSerializableExtra(BaseLectureFragment.LECTURE);
            getFragmentManager().beginTransaction().add(android.R.id.content, LectureFragmentFactory.create(this, lecture)).commit();
        }
    }
}
