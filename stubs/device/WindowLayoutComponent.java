package device;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/** Device stand-in for the window-extensions layout component: reports one layout value. */
public class WindowLayoutComponent {
    /**
     * This stub exposes its listener set publicly, which the real layout component does not.
     */
    public final Set<Consumer> consumers = new HashSet<>();
    private final Object layout;

    public WindowLayoutComponent(Object layout) {
        this.layout = layout;
    }

    public void addWindowLayoutInfoListener(Activity activity, Consumer consumer) {
        consumers.add(consumer);
        consumer.accept(layout);
    }

    public void removeWindowLayoutInfoListener(Consumer consumer) {
        consumers.remove(consumer);
    }
}
