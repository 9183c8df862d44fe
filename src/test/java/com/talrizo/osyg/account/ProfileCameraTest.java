/*
 * Drives the profile screen's avatar button through to the camera. A signed-up user opens the
 * profile and picks the first entry of the avatar dialog. The test then answers the system
 * permission prompt by granting camera and storage, both in the shadow application and through
 * TaskRunner's permission callback. It passes only if exactly one capture intent follows the grant
 * and nothing else is started after it.
 */
package com.talrizo.osyg.account;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;

import com.talrizo.core.util.TaskRunner;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.profile.ProfileActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The profile's camera avatar: the camera asks for two permissions and opens once. In a class of its own, as the file provider keeps its first storage root for the process. */
public class ProfileCameraTest extends AppTest {
    @Test
    public void cameraOpensOnceWhenBothPermissionsAreGranted() {
        signUp(newMobile());
        ProfileActivity profile = AppTest.open(new Intent(Person.app(), ProfileActivity.class));
        // Set before the tap so that the avatar path sees mounted external storage when it runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Person.tap(profile, R.id.avatarButton);
        // Item 0 of the latest alert dialog is the camera choice this test follows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // the system's prompt; the person allows both, and the answer names each permission
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Person.next(profile).getAction());
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Granting in the shadow application as well means any later permission check also sees
        // both permissions as held, not only the callback below.
        shadowOf(profile.getApplication()).grantPermissions(asked);
        // The request code must be TaskRunner's own constant so that the result is routed to its
        // pending permission request.
        TaskRunner.onRequestPermissionsResult(TaskRunner.REQUEST_CODE_PERMISSIONS, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Person.next(profile).getAction());
        // Any second start here would mean the camera path ran more than once.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }
}
