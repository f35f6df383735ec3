/*
 * Defines an immutable event entry and its Builder, plus generic array helpers that step from a
 * value to its neighbour. A Builder either starts fresh, stamped with the current time and the
 * Proxy version, or parses a tab-separated line; build returns null when that parse failed.
 * serialize writes six tab-separated fields (timestamp, code, type, then quoted message, tag and
 * version) in the same order the parsing constructor reads them back. isSameEvent compares type,
 * code and message, while isNewerThan compares timestamps.
 */
package com.albetor.sdk.cache;

import com.albetor.sdk.diagnosis.ArrayUtils;
import com.albetor.sdk.proxy.Proxy;

/**
 * 事件记录
 */
public class EventRecord {
    private static int FORMAT_VERSION = 1;

    /**
     * Boxes the int array so the generic previous can do the work, then unboxes the result. An
     * empty array is rejected up front. Example: source {1,2,3} with current 1 gives 3 when
     * reverse is true and defaultIntValue when it is false; current 3 gives 2.
     */
    private static int previousInt(int[] source, int current, int defaultIntValue, boolean reverse) {
        if (source.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        Integer result = previous(ArrayUtils.box(source), current, defaultIntValue, reverse);
        return result.intValue();
    }

    /**
     * Same approach as previousInt, but for long arrays; a current value that is not in the array
     * yields defaultLongValue.
     */
    private static long previousLong(long[] source, long current, long defaultLongValue, boolean reverse) {
        if (source.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        Long result = previous(ArrayUtils.box(source), current, defaultLongValue, reverse);
        return result.longValue();
    }

    /**
     * 获取源数组中value的前一个值
     * 如果value不在源数组中，则返回defaultValue
     *
     * @param source       源数组
     * @param value        当前值
     * @param defaultValue 默认值
     * @param reverse      是否循环。true:第一个的前一个返回源数组中的最后一个的值;false: 第一个的前一个返回defaultValue
     */
    public static <V> V previous(V[] source, V value, V defaultValue, boolean reverse) {
        if (isEmpty(source)) {
            return defaultValue;
        }

        // Linear scan that stops at the first match, so with duplicate entries the first
        // occurrence decides which neighbour is returned.
        int i = 0;
        for (; i < source.length; i++) {
            if (ArrayUtils.isEqual(value, source[i])) {
                break;
            }
        }

        // value不在源数组中
        if (i == source.length) {
            return defaultValue;
        }

        // Example: for {A,B,C} and value A, reverse true returns C; reverse false returns
        // defaultValue.
        if (i == 0) {
            return reverse ? source[source.length - 1] : defaultValue;
        }

        return source[i - 1];
    }

    /**
     * 获取源数组中value的前一个值,默认null
     * 如果value不在源数组中，则返回null
     *
     * @param source  源数组
     * @param value   当前值
     * @param reverse 是否循环。true:第一个的前一个返回源数组中的最后一个的值;false: 第一个的前一个返回null
     */
    public static <V> V previous(V[] source, V value, boolean reverse) {
        return previous(source, value, null, reverse);
    }

    /**
     * 判断指定的数组是否为空
     *
     * @param collection 数组
     * @return 数组为null或长度为0时返回true
     */
    public static <V> boolean isEmpty(V[] collection) {
        return (collection == null || collection.length == 0);
    }

    /**
     * Int counterpart of next, again going through boxing. Example: source {1,2,3} with current 2
     * gives 3, and current 3 gives 1 when reverse is true or defaultIntValue when it is false.
     */
    private static int nextInt(int[] source, int current, int defaultIntValue, boolean reverse) {
        if (source.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        Integer result = next(ArrayUtils.box(source), current, defaultIntValue, reverse);
        return result.intValue();
    }

    /**
     * Long counterpart of nextInt; an empty array throws, and a value that is not found returns
     * defaultLongValue.
     */
    private static long nextLong(long[] source, long current, long defaultLongValue, boolean reverse) {
        if (source.length == 0) {
            throw new IllegalArgumentException("The length of source array must be greater than 0.");
        }

        Long result = next(ArrayUtils.box(source), current, defaultLongValue, reverse);
        return result.longValue();
    }

    /**
     * 获取源数组中value的下一个值
     * 如果value不在源数组中，则返回defaultValue
     *
     * @param source       源数组
     * @param value        当前值
     * @param defaultValue 默认值
     * @param reverse      是否循环。true:最后一个的下一个返回源数组中的第一个的值;false: 最后一个的下一个返回defaultValue
     */
    public static <V> V next(V[] source, V value, V defaultValue, boolean reverse) {
        if (isEmpty(source)) {
            return defaultValue;
        }

        int i = 0;
        for (; i < source.length; i++) {
            if (ArrayUtils.isEqual(value, source[i])) {
                break;
            }
        }

        // value不在源数组中
        if (i == source.length) {
            return defaultValue;
        }

        // The last element wraps around to source[0] only when reverse is true.
        if (i == source.length - 1) {
            return reverse ? source[0] : defaultValue;
        }

        return source[i + 1];
    }

    /**
     * 获取源数组中value的下一个值,默认null
     * 如果value不在源数组中，则返回null
     *
     * @param source  源数组
     * @param value   当前值
     * @param reverse 是否循环。true:最后一个的下一个返回源数组中的第一个的值;false: 最后一个的下一个返回null
     */
    public static <V> V next(V[] source, V value, boolean reverse) {
        return next(source, value, null, reverse);
    }

    private final long timestamp;
    private final int code;
    private final int type;
    private final String message, tag, version;

    /**
     * Throws so that a record can only be created through a Builder.
     */
    private EventRecord() {
        throw new AssertionError();
    }

    /**
     * Copies the builder's fields, so later setter calls on the same builder do not affect this
     * record.
     */
    public EventRecord(final Builder builder) {
        timestamp = builder.timestamp;
        code = builder.code;
        type = builder.type;
        message = builder.message;
        tag = builder.tag;
        version = builder.version;
    }

    //region Properties

    private int getCode() {
        return code;
    }

    private int getType() {
        return type;
    }

    private String getMessage() {
        return message;
    }

    /**
     * 序列化events为字符串
     *
     * @return 字符串
     */
    public final String serialize() {
        // Tabs in the message become spaces and double quotes become single quotes, so the message
        // cannot break the tab split or the quote splitting done by Builder(String). Example: a
        // message a<TAB>b"c is written as "a b'c". Tag and version are written without escaping.
        final StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(timestamp)
                .append("\t").append(code)
                .append("\t").append(type)
                .append("\t").append("\"").append(message.replace('\t', ' ').replace('"', '\'')).append("\"")
                .append("\t").append("\"").append(tag).append("\"")
                .append("\t").append("\"").append(version).append("\"");
        return sBuilder.toString();
    }

    /**
     * 判断是否同一类事件
     *
     * @param other 另一事件记录
     * @return 是否同一类事件
     */
    public final boolean isSameEvent(EventRecord other) {
        // other must not be null. message is never null here because build replaces null with "".
        return other.type == type && other.code == code && other.message.equals(message);
    }

    /**
     * 判断是否更新的事件
     *
     * @param other 另一事件记录
     * @return 是否更新的事件
     */
    public final boolean isNewerThan(EventRecord other) {
        return timestamp > other.timestamp;
    }

    /**
     * 事件记录构造器
     */
    public static final class Builder {
        private long timestamp;
        private int code;
        private int type;
        private String message, tag, version;
        private boolean valid;

        /**
         * The timestamp is taken in milliseconds when the builder is created, not when build is
         * called.
         */
        public Builder() {
            valid = true;
            version = Proxy.getVersion();
            timestamp = System.currentTimeMillis();
        }

        /**
         * 将已序列化的事件记录反序列化
         *
         * @param serialized 已序列化的事件记录
         */
        public Builder(final String serialized) {
            // Needs at least six fields; any extra fields are ignored. A number-format error or an
            // exception from unquote sets valid to false, so build returns null instead of the
            // constructor throwing.
            final String[] fields = serialized.split("\t");
            if (fields == null || fields.length < 6) {
                valid = false;
                return;
            }

            try {
                timestamp = Long.parseLong(fields[0]);
                code = Integer.parseInt(fields[1]);
                type = Integer.parseInt(fields[2]);
                message = unquote(fields[3]);
                tag = unquote(fields[4]);
                version = unquote(fields[5]);

                valid = true;
            } catch (Exception e) {
                valid = false;
            }
        }

        /**
         * 设置事件记录的时间
         *
         * @param timestamp 时间
         * @return 构造器本身
         */
        private Builder setTimestamp(final long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * 事件反序列化要用的 去除引号
         *
         * @param quoted 带引号的字段
         * @return 引号内的内容
         */
        private static String unquote(String quoted) {
            // Splits on double quotes and takes the text between the first pair; for example,
            // "\"abc\"" splits into ["", "abc"] and returns "abc".
            String[] parts = quoted.split("\"");
            return parts.length == 0 ? "" : parts[1];
        }

        /**
         * 设置事件编码
         *
         * @param code 事件编码
         * @return 构造器本身
         */
        public final Builder setCode(int code) {
            this.code = code;
            return this;
        }

        /**
         * 设置事件内容
         *
         * @param message 事件内容
         * @return 构造器本身
         */
        public final Builder setMessage(final String message) {
            this.message = message;
            return this;
        }

        /**
         * 构造事件记录
         *
         * @return 事件记录
         */
        public final EventRecord build() {
            // A parse that failed yields null, so callers of the parsing constructor must check
            // the result.
            if (!valid) {
                return null;
            }
            // Normalizing null to "" lets serialize and isSameEvent call methods on the message
            // without a null check.
            if (message == null) {
                message = "";
            }
            return new EventRecord(this);
        }

        /**
         * 设置事件类型
         *
         * @param type 事件类型
         * @return 构造器本身
         */
        public final Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * 设置事件标签
         *
         * @param tag 事件标签
         * @return 构造器本身
         */
        public final Builder setTag(final String tag) {
            this.tag = tag;
            return this;
        }
    }
}
