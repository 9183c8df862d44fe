/*
 * Reads device connectivity, telephony and identity state. WAP detection runs from isWapNetwork
 * through hasWapProxy to getPreferredApnId against the telephony carriers provider.
 * getProxyAddress and getMccMnc both go through getSimOperator, which throws when the operator
 * code is too short. getDeviceId caches its result in a static field and uses an external-storage
 * file, the IMEI-style telephony id and a SharedPreferences entry as sources, ending with a random
 * UUID. Public methods catch failures and answer false or null.
 */
package com.talrizo.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talrizo.core.app.App;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public final class NetworkUtil {
    /**
     * Table of APN rows; hasWapProxy looks up a row by _id here.
     */
    protected static final Uri carriersUri = Uri.parse("content://telephony/carriers");
    /**
     * Row of the preferred APN; getPreferredApnId reads its _id.
     */
    protected static final Uri preferredApnUri = Uri.parse("content://telephony/carriers/preferapn");
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // True only for a read-write mount; read-only media gives false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static boolean isWapNetwork(Context context) {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            // Only an active, connected mobile network is checked; any other network type leaves
            // the result false.
            if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected()
                    && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                result = hasWapProxy(context, activeNetInfo);
            }
        } catch (Exception e) {
        }
        return result;
    }

    private static boolean hasWapProxy(Context context, NetworkInfo info) {
        String apnId = getPreferredApnId(context);
        if (apnId == null) {
            return false;
        }
        String[] proj = null;
        String selection = "_id=?";
        String[] selectionArgs = new String[]{apnId};
        String orderBy = null;
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = context.getContentResolver().query(carriersUri, proj, selection,
                    selectionArgs, orderBy);
            if (cursor.moveToFirst()) {
                String proxy = cursor.getString(cursor.getColumnIndex("proxy"));
                String preferApn = cursor.getString(cursor.getColumnIndex("apn"));
                String extra = info.getExtraInfo();
                // If the network's extra info names an APN other than the preferred one, the
                // result depends on whether that name contains "WAP"; otherwise it depends on
                // whether the preferred APN has a non-blank proxy.
                if (extra != null && !"".equals(extra.trim()) && !extra.equalsIgnoreCase(preferApn)) {
                    if (extra.toUpperCase().contains("WAP")) {
                        result = true;
                    }
                } else {
                    if (proxy == null) {
                        result = false;
                    } else {
                        result = !"".equals(proxy.trim());
                    }
                }
            }
        } catch (Exception ex) {
            // Provider errors or missing columns count as not WAP; the finally block still closes
            // the cursor.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    public static final String[] splitHostPort(String hostport) {
        if(hostport==null) return null;
        String[] s = new String[2];
        int i = hostport.indexOf(":");
        // Splits at the first colon: "h:80" gives ["h","80"] and "a:b:c" gives ["a","b:c"]; no
        // colon, or a trailing colon, gives [null,null].
        if(i==-1 || i==hostport.length()-1) return s;
        s[0] = hostport.substring(0, i);
        s[1] = hostport.substring(i+1);
        return s;
    } 
    
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback address in enumeration order whose text lacks
                    // "::", skipping IPv6 written with zero compression; null when none is found.
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipaddress = inetAddress.getHostAddress().toString();
                        if (!ipaddress.contains("::")) {
                            return ipaddress;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }
    
    public static boolean isWifiConnected(Context context) {
        boolean result = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            result = mWifi != null && mWifi.isConnected();
        } catch (Exception e) {
        }
        return result;
    }
    
    public static String getPreferredApnId(Context context) {
        String apnId = null;
        String[] proj = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(preferredApnUri, proj,null, null,null);
            // An empty result makes getString throw, which is caught and turns into null, as do
            // permission errors.
            cursor.moveToFirst(); 
            apnId = cursor.getString(cursor.getColumnIndex("_id")); 
        } catch (Throwable t) {
            apnId = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return apnId;
    }
    
    public static String getProxyAddress(Context context) {
        try {
            // Maps known operator codes to a fixed proxy host and port; unknown codes or a missing
            // SIM give null.
            String simOperator = getSimOperator(context);
            if ("46000".equals(simOperator)||// 移动
                    "46002".equals(simOperator)) {// 移动
                return "10.0.0.172:80";
            } 
            if ("46001".equals(simOperator)) {// 联通
                return "10.0.0.172:80";
            } 
            if ("46003".equals(simOperator)) {// 电信
                return "10.0.0.200:80";
            } 
            return null;
        } catch (Exception e) {
            return null;
        }
    } 

    private static final String getSimOperator(Context context)
            throws Exception {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = manager.getSimOperator();
        // Codes shorter than 4 characters are treated as no SIM and signalled by the exception.
        if (simOperator == null || simOperator.length() < 4) {
            throw new Exception("SimNotExist");
        }
        return simOperator;
    }
    public static final String[] getMccMnc(Context context) {
        try {
            String simOperator = getSimOperator(context);
            String mcc = simOperator.substring(0, 3);
            // Splits e.g. "46001" into ["460","01"]; a 4-character code passes the check above,
            // but substring then throws, and the caller returns null.
            String mnc = simOperator.substring(3, 5);
            return new String[] { mcc, mnc };
        } catch (Exception e) {
            return null;
        }
    }

    private static String deviceId, androidId;

    public static String getAndroidId(Context context) {
        // Cached after the first successful read; blank values are fetched again.
        if(androidId == null || androidId.trim().length() == 0) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                // ignore
            }
        }
        return androidId;
    }

    public static String getDeviceId(Context context) {
        String deviceId2 = deviceId;
        if(TextUtils.isEmpty(deviceId2)) {
            File deviceSaveFile = null;
            try {
                // First source: a file under the external storage root, read as UTF-8.
                deviceSaveFile = new File(Environment.getExternalStorageDirectory(), "TalriZo/.deviceInfo");
                String save = new String(FileStore.readFileBytes(deviceSaveFile), "utf-8");
                if(!TextUtils.isEmpty(save)) {
                    deviceId2 = save;
                }
            } catch (Exception e) {
                // ignore
            }
            // Empty values, or values made only of zeros and "null" text, count as missing, e.g.
            // "000000000000000".
            if(TextUtils.isEmpty(deviceId2)||
                    (deviceId2.replace("0", "").replace("null", "").trim().length()==0)) {
                try {
                    deviceId2 = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (Exception e) {
                    // ignore
                }
                // On TV devices a telephony id of 30 or fewer characters is discarded.
                if(App.currentApp().isTV()&& !TextUtils.isEmpty(deviceId2) &&(deviceId2.trim().length()<=30)) {
                    deviceId2 = null;
                }
            }
            if(TextUtils.isEmpty(deviceId2)||
                    (deviceId2.replace("0", "").replace("null", "").trim().length()==0)) {
                // Final source: the id stored in preferences, or a new random UUID saved with a
                // synchronous commit.
                SharedPreferences p = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                deviceId2 = p.getString("deviceId", null);
                if(TextUtils.isEmpty(deviceId2)) {
                    deviceId2 = UUID.randomUUID().toString();
                    p.edit().putString("deviceId", deviceId2).commit();
                }
            }
            // Cached before the file write, so a failed write still leaves the value for this
            // process.
            deviceId = deviceId2;

            // The chosen id is written back to the file each time the cache starts empty, so the
            // file source supplies it on later runs.
            if(deviceSaveFile != null) {
                try {
                    deviceSaveFile.getParentFile().mkdirs();
                    FileStore.writeFileBytes(deviceSaveFile, deviceId2.getBytes("utf-8"));
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return deviceId2; 
    }    

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // True only when there is an active network and it reports connected.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

}
