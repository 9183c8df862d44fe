/*
 * Recognizes app deep links by a fixed list of scheme-and-host prefixes and reads their path and
 * query values through Android's Uri parsing.
 */
package com.talrizo.core.app;

import android.net.Uri;

public class DeepLinkUtil {
    public static String[] schemes = new String[] {"rf://local/", "ft://local/", "talrizo://local/", "talrizo://local/", "rfyg://local/", "osyg://local/", "yoga://local"};

    public static final boolean isDeepLink(String deepLink) {
        if (deepLink != null) {
            for (String scheme : schemes) {
                if (deepLink.startsWith(scheme)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final boolean matchesPath(String deepLink, String path) {
        if (isDeepLink(deepLink)) {
            Uri uri = Uri.parse(deepLink);
            String uriPath = uri.getPath();
            if (uriPath != null && uriPath.replace("/", "").equals(path.replace("/", ""))) {
                return true;
            }
        }

        return false;
    }

    public static final int getIdParam(String deepLink) {
        try {
            int id = Integer.parseInt(getQueryParam(deepLink, "id"));
            return id;
        } catch (NumberFormatException e) {

        }
        return 0;
    }

    public static final String getQueryParam(String deepLink, String key) {
        try {
            Uri uri = Uri.parse(deepLink);
            return uri.getQueryParameter(key);
        } catch (NumberFormatException e) {

        }
        return null;
    }

    /**
     * Same as getIdParam but with long range; failures also give 0.
     */
    public static final long getLongIdParam(String deepLink) {
        try {
            long id = Long.parseLong(getQueryParam(deepLink, "id"));
            return id;
        } catch (NumberFormatException e) {

        }
        return 0;
    }
}
