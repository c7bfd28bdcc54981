/*
 * Lets a dynamic proxy act as a Consumer: each accept call casts its single argument to the given
 * type and forwards it to the callback. equals, hashCode and toString work on proxy identity, and
 * any other method throws.
 */
package layout;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import callbacks.ValueCallback;
import types.TypeReference;

/** Behind a Consumer proxy: accept(x) hands the cast value to the callback. */
public class ConsumerHandler implements InvocationHandler {
    private final TypeReference type;
    private final ValueCallback callback;

    public ConsumerHandler(TypeReference type, ValueCallback callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "accept":
                // A value of the wrong type throws ClassCastException here, before the callback
                // runs.
                callback.onValue(type.cast(args[0]));
                return null;
            // The component keeps proxies in collections, so they answer for themselves.
            case "equals":
                // With identity equality, a listener can be removed only by passing back the very
                // same proxy object.
                return proxy == args[0];
            case "hashCode":
                // Calling proxy.hashCode() here would re-enter invoke and recurse;
                // identityHashCode does not.
                return System.identityHashCode(proxy);
            case "toString":
                return "ConsumerHandler@" + Integer.toHexString(System.identityHashCode(proxy));
            default:
                throw new UnsupportedOperationException(method.getName());
        }
    }
}
