/*
 * Signs up and goes from Home's My tab to the profile. It then changes the nickname, the gender
 * and the avatar in turn, each time waiting first for the server's copy and then for the screen.
 * The avatar leg chains three screens: the source dialog starts a pick intent, that result opens
 * the crop screen, and the crop's result is handed back to the profile by hand.
 */
package com.talrizo.osyg.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.profile.ProfileActivity;
import com.talrizo.osyg.module.util.CropPhotoActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the My tab to the profile: nickname, gender and a cropped gallery avatar reach the server and the screen. */
public class EditProfileTest extends AppTest {
    @Test
    public void nicknameGenderAndAvatarAreSavedAndShown() {
        signUp(newMobile());
        HomeActivity home = AppTest.open(new Intent(Person.app(), HomeActivity.class));
        Person.tap(home, R.id.tabMy);
        // Gives the tab switch time to show the My page before its profile entry is tapped,
        // because tap refuses a hidden view.
        Person.pass(300);
        Person.tap(home, R.id.myProfile);
        ProfileActivity profile = AppTest.open(Person.next(home));

        Person.tap(profile, R.id.nameButton);
        Person.pass(300);
        // The nickname editor is a custom dialog, so it is fetched as the latest dialog and its
        // own editText and confirmButton are used.
        AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editText)).setText("Leo");
        input.findViewById(R.id.confirmButton).performClick();
        waitFor("the nickname", () -> "Leo".equals(Person.profileOnServer(server).get("username")));
        waitFor("the nickname shown", () -> "Leo".contentEquals(((TextView) profile.findViewById(R.id.userName)).getText()));

        Person.tap(profile, R.id.genderButton);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Choosing item 1 of the gender list stores gender 2 on the server. The JSON reader gives
        // small numbers back as Integer, hence Integer.valueOf.
        waitFor("the gender", () -> Integer.valueOf(2).equals(Person.profileOnServer(server).get("gender")));
        waitFor("the gender shown", () -> "女".contentEquals(((TextView) profile.findViewById(R.id.gender)).getText()));

        // External storage is mounted and both permissions are granted before the avatar tap, so
        // the picked picture can be written to and read from external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Person.tap(profile, R.id.avatarButton);
        // Item 1 of the avatar dialog starts the picker whose intent is taken on the next line.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = Person.next(profile);
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg");
        // The picked file must be a real JPEG, since the profile goes on to crop it.
        Person.jpeg(picked);
        // Robolectric does not pass results between activities by itself, so the picked file's URI
        // is delivered to the profile as the picker's result.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropIntent = Person.next(profile);
        assertEquals(CropPhotoActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropPhotoActivity crop = AppTest.open(cropIntent);
        Person.pass(300);
        Person.tapText(crop, "确定");
        assertTrue(crop.isFinishing());
        // The crop screen's result code and intent are fed back to the profile by hand, and the
        // profile then sends the cropped picture to the server.
        shadowOf(profile).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor("the avatar", () -> String.valueOf(Person.profileOnServer(server).get("avatar")).endsWith(".jpg"));
        String avatar = (String) Person.profileOnServer(server).get("avatar");
        LazyLoadingImageView shown = profile.findViewById(R.id.userAvatar);
        // The image view's URL contains the server's avatar path rather than equalling it, so only
        // containment is checked.
        waitFor("the avatar shown", () -> shown.getUrl() != null && shown.getUrl().contains(avatar));
    }
}
