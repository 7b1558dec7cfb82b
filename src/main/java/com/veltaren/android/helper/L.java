/*
 * Logging helpers under one tag; d runs String.format first, so a format that does not match its
 * arguments throws.
 */
package com.veltaren.android.helper;

import android.util.Log;

public class L {

    public static void d(String format, Object... args) {
        Log.d("Veltaren", String.format(format, args));
    }

    public static void e(Throwable t) {
        Log.e("Veltaren", t.toString(), t);
    }
}
