/*
 * Gson-mapped response of the my-courses endpoint: one page of courses plus pagination, whose
 * total is the count the server reports for the whole list.
 */
package com.veltaren.android.dao.model;

import java.util.List;

public class MyCoursesRequest {

    private List<Course> courses;
    private Pagination pagination;

    public List<Course> getCourses() {
        return courses;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public static class Pagination {

        private int total;

        public int getTotal() {
            return total;
        }
    }
}
