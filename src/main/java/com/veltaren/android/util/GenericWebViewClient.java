/*
 * A WebViewClient with no overrides, so every callback keeps WebView's default handling.
 */
package com.veltaren.android.util;

import android.webkit.WebViewClient;

public class GenericWebViewClient extends WebViewClient {
}
