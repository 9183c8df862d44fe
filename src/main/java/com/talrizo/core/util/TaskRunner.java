/*
 * Runs a callback once a set of runtime permissions is granted, or another if any is denied. Below
 * Android M, or when all are already held, onGranted runs at once; otherwise addPending registers
 * a counting callback pair under each permission and the fragment or activity host asks the system
 * with REQUEST_CODE_PERMISSIONS. The host must pass its result to onRequestPermissionsResult,
 * which runs and then clears the pairs waiting on each reported permission. The camera, gallery,
 * storage and SMS helpers only choose the permission names.
 */
package com.talrizo.core.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.BaseFragment;
import com.talrizo.core.app.PageHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskRunner {

    public final static int REQUEST_CODE_PERMISSIONS = 0xAE;

    private final static class PendingPermission {
        Runnable granted;
        Runnable denied;

        PendingPermission(Runnable granted, Runnable denied) {
            this.granted = granted;
            this.denied = denied;
        }
    }

    /**
     * A request for several permissions registers its callback pair under each name. The pair
     * counts the results and runs one callback once, when every name has had its result.
     */
    private final static Map<String, List<PendingPermission>> pendingRequests = new ConcurrentHashMap<String, List<PendingPermission>>();

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSIONS) return;
        // Results for other request codes or with mismatched array lengths are ignored, and empty
        // arrays run nothing, so their callbacks remain registered.
        if (permissions == null || grantResults == null) return;
        if (permissions.length != grantResults.length) return;

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;

            // Every pair waiting on this name runs, including ones from earlier requests for the
            // same permission, so one result can settle several requests.
            List<PendingPermission> pendingList = pendingRequests.get(permission);
            if (pendingList != null) {
                for (PendingPermission pp : pendingList) {
                    Runnable runnable = granted ? pp.granted : pp.denied;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                pendingList.clear();
            }
        }
    }

    public static void requestStoragePermission(PageHost host, Runnable onGranted, Runnable onDenied) {
        requestPermissions(host, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, onGranted, onDenied);
    }

    public static void requestPermissions(PageHost host, String[] permissions, Runnable onGranted, Runnable onDenied) {
        // When already granted, onGranted runs synchronously on the calling thread and nothing is
        // registered.
        if (hasPermissions(host, permissions)) {
            if (onGranted != null) {
                onGranted.run();
            }
        } else {
            addPending(permissions, onGranted, onDenied);
            requestSystemPermissions(host, permissions);
        }
    }

    private static void addPending(String[] permissions, Runnable onGranted, Runnable onDenied) {
        if (permissions == null) return;
        // The counter and denial flag are shared by both runnables of this request only, so the
        // final result decides. For CAMERA and storage, remaining starts at 2; a grant then a
        // denial takes it to 1 then 0 with anyDenied set, and onDenied runs once.
        final int[] remaining = {permissions.length};
        final boolean[] anyDenied = {false};
        Runnable granted = settle(remaining, anyDenied, false, onGranted, onDenied);
        Runnable denied = settle(remaining, anyDenied, true, onGranted, onDenied);
        // A name repeated in the array adds two pairs and counts twice, so one result for it runs
        // both and still settles the count.
        for (String perm : permissions) {
            List<PendingPermission> list = pendingRequests.get(perm);
            if (list == null) {
                list = new ArrayList<PendingPermission>();
                pendingRequests.put(perm, list);
            }
            list.add(new PendingPermission(granted, denied));
        }
    }

    private static Runnable settle(final int[] remaining, final boolean[] anyDenied, final boolean denied,
                                   final Runnable onGranted, final Runnable onDenied) {
        return new Runnable() {
            @Override
            public void run() {
                if (denied) anyDenied[0] = true;
                if (--remaining[0] != 0) return;
                Runnable runnable = anyDenied[0] ? onDenied : onGranted;
                if (runnable != null) {
                    runnable.run();
                }
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermissions(PageHost host, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // An empty or null list counts as held, so requestPermissions runs onGranted without
        // asking.
        if (permissions == null || permissions.length == 0) return true;
        for (String perm : permissions) {
            if (ActivityCompat.checkSelfPermission(host.getContext(), perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestCameraAndStorage(PageHost host, Runnable onGranted, Runnable onDenied) {
        requestPermissions(host,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                onGranted, onDenied);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestSystemPermissions(PageHost host, String... permissions) {
        // A host that is neither a BaseFragment nor a BaseActivity makes no request, and the pairs
        // added for it stay registered.
        if (host instanceof BaseFragment) {
            ((BaseFragment) host).requestPermissions(permissions, REQUEST_CODE_PERMISSIONS);
        } else if (host instanceof BaseActivity) {
            ActivityCompat.requestPermissions(((BaseActivity) host), permissions, REQUEST_CODE_PERMISSIONS);
        }
    }

    public static void requestSendSms(PageHost host, Runnable onGranted, Runnable onDenied) {
        requestPermissions(host, new String[]{Manifest.permission.SEND_SMS}, onGranted, onDenied);
    }

    public static void runForCamera(PageHost host, Runnable onGranted, Runnable onDenied) {
        requestCameraAndStorage(host, onGranted, onDenied);
    }

    public static void runForGallery(PageHost host, Runnable onGranted, Runnable onDenied) {
        requestStoragePermission(host, onGranted, onDenied);
    }

}
