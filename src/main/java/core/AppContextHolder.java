/*
 * Process-wide slot for the application Context; SystemInfo.ensureInitialized fills it only when
 * it is still null.
 */
package core;

import android.content.Context;

public final class AppContextHolder {
    public static Context context;
}
