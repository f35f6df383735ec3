// Stand-in for the AMap location SDK (com.amap.api.location, not served by any registry): a fix, or why there is none.
package com.amap.api.location;

/**
 * No coordinates here, while the SDK's AMapLocation extends android.location.Location and carries
 * latitude and longitude.
 */
public class AMapLocation {
    private final int errorCode;
    private final String province;
    private final String city;
    private final String district;
    private final String adCode;

    // A fix in the given region.
    public AMapLocation(String province, String city, String district, String adCode) {
        this(0, province, city, district, adCode);
    }

    // No fix, for the given (non-zero) error code.
    public AMapLocation(int errorCode) {
        this(errorCode, "", "", "", "");
    }

    private AMapLocation(int errorCode, String province, String city, String district, String adCode) {
        this.errorCode = errorCode;
        this.province = province;
        this.city = city;
        this.district = district;
        this.adCode = adCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }
}
