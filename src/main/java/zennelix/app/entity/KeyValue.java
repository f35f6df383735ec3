/*
 * Pairs a key with a value; toString shows only the value, and a null value shows as empty text.
 */
package zennelix.app.entity;

public class KeyValue<K, V> {
    public K Key;
    public V Value;

    public KeyValue(K key, V value) {
        Key = key;
        Value = value;
    }

    /**
     * The value's text, so list adapters that print items show the value.
     */
    @Override
    public String toString() {
        return Value == null ? "" : Value.toString();
    }
}
