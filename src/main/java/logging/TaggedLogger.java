/*
 * Writes debug logs under one fixed tag.
 */
package logging;

import android.util.Log;

import java.util.Locale;

public class TaggedLogger {
    private final String tag;

    public TaggedLogger(String tag) {
        this.tag = tag;
    }

    public void debug(Throwable error, String message, Object... args) {
        // With no args the message is logged as is, so a bare % in it is not read as a format
        // code; Locale.US keeps number formatting fixed.
        Log.d(tag, args.length > 0 ? String.format(Locale.US, message, args) : message, error);
    }
}
