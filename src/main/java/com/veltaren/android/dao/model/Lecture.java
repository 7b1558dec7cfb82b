/*
 * Gson-mapped lecture and its asset, whose type picks the fragment class in
 * LectureFragmentFactory. Both classes are Serializable because a lecture travels in Intent extras
 * and fragment argument bundles, with the Asset inside it.
 */
package com.veltaren.android.dao.model;

import java.io.Serializable;

public class Lecture implements Serializable {

    private Long id;
    private String title;
    private Asset asset;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Asset getAsset() {
        return asset;
    }

    public static class Asset implements Serializable {

        private String type;
        private String articleBodyHTML;

        public String getType() {
            return type;
        }

        public String getArticleBodyHTML() {
            return articleBodyHTML;
        }
    }
}
