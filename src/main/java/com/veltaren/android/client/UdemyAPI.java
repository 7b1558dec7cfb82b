/*
 * Declares the REST endpoints the app calls and builds a Retrofit client for them, aimed at the
 * configured base URL, that adds a bearer token to every request. Calls on the returned interface
 * block until the response arrives and raise RetrofitError on a network failure or an error
 * status.
 */
package com.veltaren.android.client;

import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.model.Course;
import com.veltaren.android.dao.model.MyCoursesRequest;
import com.veltaren.android.dao.model.User;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class UdemyAPI {

    public interface UdemyAPIClient {

        @GET("/users/{id}/fraud")
        User checkFraudUser(@Path("id") Long userId);

        @GET("/users/me")
        User getMe();

        @POST("/users/me/uservoice-sso")
        String postUserVoiceSSO();

        /**
         * Same path as getMyCourses, limited by page_size for a smaller first load.
         */
        @GET("/users/me/courses")
        MyCoursesRequest prefetchMyCourses(@Query("page_size") int pageSize);

        @GET("/users/me/courses")
        MyCoursesRequest getMyCourses();

        @GET("/courses/{id}")
        Course getCourseDetails(@Path("id") Long courseId);

        @POST("/lectures/{id}/complete")
        Response markLectureComplete(@Path("id") Long lectureId, @Query("complete") boolean complete);
    }

    public static UdemyAPIClient create() {
        return new RestAdapter.Builder()
                .setEndpoint(UdemyAPIConstants.baseUrl)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The token is read on each request, so changing it switches the user
                        // without rebuilding the client.
                        request.addHeader("Authorization", "Bearer " + UdemyAPIConstants.bearerToken);
                    }
                })
                .build()
                .create(UdemyAPIClient.class);
    }
}
