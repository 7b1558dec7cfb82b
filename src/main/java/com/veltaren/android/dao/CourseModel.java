/*
 * Keeps API objects as JSON text in a one-table SQLite key-value store, one row per name, with
 * Gson converting both ways. The graph hands out a single instance, built with the application as
 * its context.
 */
package com.veltaren.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.dao.model.Course;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CourseModel extends SQLiteOpenHelper {

    private final Gson gson = new Gson();

    @Inject
    public CourseModel(UdemyApplication application) {
        super(application, "courses.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE store (name TEXT PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Course> getMyCourses() {
        // Reads the row that setMyCourses writes; before any row exists the method returns an
        // empty list.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM store WHERE name = 'my_courses'", null);
        List<Course> courses = cursor.moveToFirst()
                ? Arrays.asList(gson.fromJson(cursor.getString(0), Course[].class)) : new ArrayList<Course>();
        cursor.close();
        return courses;
    }

    public void setMyCourses(List<Course> courses) {
        put("my_courses", courses);
    }

    public void setCourseWithCurriculum(Course course) {
        // The key carries the course id, so course 3 is stored under course/3 and each course
        // keeps its own row.
        put("course/" + course.getId(), course);
    }

    private void put(String name, Object value) {
        // INSERT OR REPLACE on the primary key name overwrites any earlier value, so saving again
        // never adds a row.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO store (name, json) VALUES (?, ?)",
                new Object[]{name, gson.toJson(value)});
    }
}
