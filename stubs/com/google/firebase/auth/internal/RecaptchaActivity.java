package com.google.firebase.auth.internal;

import logging.TaggedLogger;

/** Stand-in for firebase-auth's reCAPTCHA activity, which is not served: only its logger. */
public class RecaptchaActivity {
    public static final TaggedLogger c = new TaggedLogger("RecaptchaActivity");
}
