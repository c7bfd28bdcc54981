package com.google.crypto.tink.shaded.protobuf;

import android.util.Log;

import java.util.concurrent.CountDownLatch;

/** Stand-in for the shared static helpers that AppHelper calls. */
public final class y0_2 {
    public static String q(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    public static String p(String a, String b, String c) {
        return a + b + c;
    }

    public static void x(String a, String b, String tag) {
        Log.e(tag, a + b);
    }

    public static void w(CountDownLatch signal) {
        signal.countDown();
    }
}
