/*
 * Returns a context's directory for files excluded from automatic backup.
 */
package compat;

import android.content.Context;

import java.io.File;

public final class ContextCompatHelper {
    public static File getNoBackupFilesDir(Context context) {
        // Needs API level 21 or later.
        return context.getNoBackupFilesDir();
    }
}
