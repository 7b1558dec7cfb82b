/*
 * Static settings the REST client reads; baseUrl may be overridden by a JVM system property.
 */
package com.veltaren.android.client.helper;

public class UdemyAPIConstants {

    public static String bearerToken;
    public static String baseUrl = System.getProperty("veltaren.api.url", "http://127.0.0.1:8080");
}
