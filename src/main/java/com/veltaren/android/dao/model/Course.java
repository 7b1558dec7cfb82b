/*
 * Gson-mapped course; CourseModel stores it whole, curriculum included, as JSON.
 */
package com.veltaren.android.dao.model;

import java.util.List;

public class Course {

    private Long id;
    private List<Lecture> curriculum;

    public Long getId() {
        return id;
    }
}
