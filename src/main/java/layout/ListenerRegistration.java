/*
 * Keeps a reflective remove method, the object to call it on and the listener to pass, so that a
 * listener can be unregistered later without knowing the component's type at compile time.
 */
package layout;

import java.lang.reflect.Method;

public class ListenerRegistration {
    private final Method remove;
    private final Object component;
    private final Object listener;

    public ListenerRegistration(Method remove, Object component, Object listener) {
        this.remove = remove;
        this.component = component;
        this.listener = listener;
    }

    public void remove() throws ReflectiveOperationException {
        remove.invoke(component, listener);
    }
}
