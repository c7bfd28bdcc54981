/*
 * Wraps a window so that a closed menu is reported to the window's callback; when the window has
 * no callback, the close is dropped.
 */
package app.helper;

import android.view.Window;

import menu.MenuImpl;

public class WindowDelegate {
    public final Window window;

    public WindowDelegate(Window window) {
        this.window = window;
    }

    public void closeMenu(MenuImpl menu) {
        Window.Callback callback = window.getCallback();
        if (callback != null) {
            // 108 is the support action bar window feature
            callback.onPanelClosed(108, menu);
        }
    }
}
