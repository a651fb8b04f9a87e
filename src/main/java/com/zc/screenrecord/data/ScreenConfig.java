/*
 * Single lazily created holder for base URL, user id and school id, filled in through setValue.
 */
package com.zc.screenrecord.data;

public class ScreenConfig {

    public String baseUrl;
    public String userId;
    public String schoolId;

    public static ScreenConfig screenConfig;

    private ScreenConfig() {

    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized ScreenConfig getInstance() {
        if (screenConfig == null) {
            screenConfig = new ScreenConfig();
        }
        return screenConfig;
    }

    public void setValue(String baseUrl, String userId, String schoolId) {
        this.baseUrl = baseUrl;
        this.userId = userId;
        this.schoolId = schoolId;
    }
}
