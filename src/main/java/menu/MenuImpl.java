/*
 * Concrete menu built on the framework's internal MenuBuilder from a Context.
 */
package menu;

import android.content.Context;

import com.android.internal.view.menu.MenuBuilder;

public class MenuImpl extends MenuBuilder {
    public MenuImpl(Context context) {
        super(context);
    }
}
