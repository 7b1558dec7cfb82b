/*
 * Progress snapshot type returned by the lecture fragments' getCurrentProgress hook.
 */
package com.veltaren.android.lecture;

public class ProgressResponse {

    public ProgressResponse(boolean inProgress, int position, int total) {
    }
}
