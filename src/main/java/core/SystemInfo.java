/*
 * Reaches Android framework state from code that holds no Context: the current application is
 * found by reflection on ActivityThread, and memory figures come from the ActivityManager service.
 */
package core;

import android.app.ActivityManager;
import android.content.Context;

public final class SystemInfo {
    /** Fills AppContextHolder with the running application, which stays null when none is found. */
    public static void ensureInitialized() {
        if (AppContextHolder.context == null) {
            try {
                // currentApplication is static, so it is invoked with a null receiver; any
                // reflective failure leaves the holder unset.
                AppContextHolder.context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }

    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
