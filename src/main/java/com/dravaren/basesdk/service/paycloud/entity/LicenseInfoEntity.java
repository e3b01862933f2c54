/*
 * Licence string and its expiry time from the pay cloud, filled by Gson.
 */
package com.dravaren.basesdk.service.paycloud.entity;

public class LicenseInfoEntity {
    private String license;
    private long expireTime;

    public String getLicense() {
        return license;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
