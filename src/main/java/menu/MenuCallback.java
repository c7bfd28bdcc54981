/*
 * Receives menu open and close events; onMenuOpened answers with a boolean.
 */
package menu;

public interface MenuCallback {
    void onMenuClosed(MenuImpl menu, boolean b);

    boolean onMenuOpened(MenuImpl menu);
}
