/*
 * Fixed host addresses for the passport, resources and cahd services, plus a constant security key
 * string.
 */
package com.ixneren.microbookroom.foundation;

public class ApiConfig {

    public static final String HOST_PASSPORT = "https://passport.readhub.example";
    public static final String HOST_RESOURCES = "http://resources.readhub.example";
    public static final String HOST_CAHD = "http://cahd.readhub.example";

    public static final String SEURITY = "YOUR_SECURITY_KEY";
}
