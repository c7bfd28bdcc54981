/*
 * Wraps a Class so values can be cast at runtime; a wrong type throws ClassCastException, while
 * null passes through.
 */
package types;

public class TypeReference {
    private final Class<?> type;

    public TypeReference(Class<?> type) {
        this.type = type;
    }

    public Object cast(Object value) {
        return type.cast(value);
    }
}
