/*
 * Maps a request type to its endpoint URL. Type 0 picks a regional host from the device country
 * code, and every other type uses the default host.
 */
package com.zalbemex.commonUtil;

public final class RegistrationUrls {
    public static String getRegistrationUrl(int urlType) {
        switch (urlType) {
            case 0:
                // Countries other than "my" and "sg", including an empty code, fall back to the
                // default host.
                switch (Applications.getCountryCode()) {
                    case "my":
                        return "http://my.shopcompare.example/reg_id.html";
                    case "sg":
                        return "http://sg.shopcompare.example/reg_id.html";
                    default:
                        return "http://www.shopcompare.example/reg_id.html";
                }
            default:
                return "http://www.shopcompare.example/reg_id.html";
        }
    }
}
