/*
 * Fixes KeyValue's value type to String; it adds no behaviour of its own.
 */
package zennelix.app.entity;

/**
 * A key with a display text: spinners and list adapters show Value.
 */
public class KeyVString<T> extends KeyValue<T, String> {

    public KeyVString(T key, String value) {
        super(key, value);
    }
}
