/*
 * Drives the fill-in screen after sign-up through its two steps: first the avatar, then name and
 * gender. It checks what the server stored before the welcome screen hands over to Home.
 */
package com.talrizo.osyg.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.regist.FirstTimeLoginActivity;
import com.talrizo.osyg.module.regist.RegistFillInfoActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fill in the profile after sign-up: avatar from the camera, name, gender; then the welcome screen and Home. */
public class FillProfileTest extends AppTest {
    @Test
    public void avatarNameAndGenderReachTheServerThenWelcomeThenHome() {
        signUp(newMobile());
        RegistFillInfoActivity fill = AppTest.open(new Intent(Person.app(), RegistFillInfoActivity.class));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Person.tap(fill, R.id.avatarLayout);
        Intent camera = Person.next(fill);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture file is written before the camera result arrives, because the screen reads
        // it from the path it gave the camera.
        Person.takePicture(fill);
        // The camera result carries an empty intent, so the picture can only come from that file.
        shadowOf(fill).receiveResult(camera, Activity.RESULT_OK, new Intent());
        LazyLoadingImageView avatar = fill.findViewById(R.id.avatar);
        // After the upload, the avatar view loads the small size of the stored picture, hence the
        // size query on the URL.
        waitFor("the avatar", () -> avatar.getUrl() != null && avatar.getUrl().endsWith(".jpg?size=small2"));
        Person.tap(fill, R.id.nextButton);
        // 500 ms lets the screen move from the avatar step to the name step before its fields are
        // typed.
        Person.pass(500);

        Person.type(fill, R.id.name, "Mia");
        Person.tap(fill, R.id.male);
        Person.tap(fill, R.id.nextButton);
        Intent welcome = Person.next(fill);
        assertEquals(FirstTimeLoginActivity.class.getName(), welcome.getComponent().getClassName());
        Map<String, Object> saved = Person.profileOnServer(server);
        assertEquals("Mia", saved.get("username"));
        // The male choice is stored as gender 1.
        assertEquals(1, saved.get("gender"));
        assertTrue(String.valueOf(saved.get("avatar")).endsWith(".jpg"));

        Activity first = AppTest.open(welcome);
        // The welcome screen moves on to Home by itself, so 11000 ms of clock are passed instead
        // of tapping anything.
        Person.pass(11000);
        assertEquals(HomeActivity.class.getName(), Person.next(first).getComponent().getClassName());
    }
}
