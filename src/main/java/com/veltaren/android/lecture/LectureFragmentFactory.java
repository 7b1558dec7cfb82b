/*
 * Maps asset type strings to fragment classes and builds the fragment for a lecture, with the
 * lecture placed in its arguments.
 */
package com.veltaren.android.lecture;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.veltaren.android.dao.model.Lecture;

import java.util.HashMap;
import java.util.Map;

public class LectureFragmentFactory {

    private static final Map<String, Class<?>> assetViews = new HashMap<>();

    static {
        // A fragment class registers itself from its static block, so it is loaded here first.
        new ArticleLectureFragment();
    }

    public static void registerAssetView(String assetType, Class<?> fragmentClass) {
        // A later registration for the same type replaces the earlier class.
        assetViews.put(assetType, fragmentClass);
    }

    public static Fragment create(Context context, Lecture lecture) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(BaseLectureFragment.LECTURE, lecture);
        // Fragment.instantiate creates the class by name through its public no-argument
        // constructor; the lecture's asset type must already be registered.
        return Fragment.instantiate(context, assetViews.get(lecture.getAsset().getType()).getName(), arguments);
    }
}
