/*
 * Maps fixed product keys to a price and a display name. GetVIP_ID knows only the M keys and
 * GetPoint_ID only the P keys, so a key of the other family gives null, e.g. GetVIP_ID("30P").
 * Each call builds a new object.
 */
package zennelix.app.entity;

/**
 * What the recharge screen sells. Keys are the price in yuan with M for VIP months or P for
 * points: "30M", "50M", "100M", "200M", "30P", "50P", "100P", "200P"; the key is also the ID sent
 * to the payment server.
 */
public class VIPService {
    public String ID = "";
    /** Price in yuan. */
    public int Money;
    /** Name shown to the user. */
    public String mVipService = "";

    /**
     * Package-private, so outside this package instances come only from the two lookups.
     */
    VIPService(String id, int money, String name) {
        ID = id;
        Money = money;
        mVipService = name;
    }

    /**
     * Null for an unknown key.
     */
    public static VIPService GetVIP_ID(String key) {
        // equals is called on the literal, so a null key falls through to null without a
        // NullPointerException.
        if ("30M".equals(key))
            return new VIPService(key, 30, "VIP会员一个月");
        if ("50M".equals(key))
            return new VIPService(key, 50, "VIP会员两个月");
        if ("100M".equals(key))
            return new VIPService(key, 100, "VIP会员半年");
        if ("200M".equals(key))
            return new VIPService(key, 200, "VIP会员一年");
        return null;
    }

    /**
     * Null for an unknown key.
     */
    public static VIPService GetPoint_ID(String key) {
        if ("30P".equals(key))
            return new VIPService(key, 30, "60个优点");
        if ("50P".equals(key))
            return new VIPService(key, 50, "100个优点");
        if ("100P".equals(key))
            return new VIPService(key, 100, "300个优点");
        if ("200P".equals(key))
            return new VIPService(key, 200, "800个优点");
        return null;
    }
}
