package com.talrizo.osyg.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.model.User;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.regist.FirstTimeLoginActivity;
import com.talrizo.osyg.module.regist.RegistFillInfoActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: fill in the profile after sign-up: avatar from the camera, name, gender; then the welcome screen and Home. */
public class FillProfileTest extends AppTest {
    @Test
    public void avatarNameAndGenderReachTheServerThenWelcomeThenHome() {
        Person.signUp(server, Person.newMobile());
        RegistFillInfoActivity fill = Person.open(new Intent(Person.app(), RegistFillInfoActivity.class));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Person.tap(fill, R.id.avatarLayout);
        ShadowActivity.IntentForResult camera = shadowOf(fill).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Person.takePicture(fill);
        shadowOf(fill).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        waitFor("the avatar", () -> !fill.findViewById(R.id.avatarLayout).isShown() || avatarOf(fill) != null);
        Person.tap(fill, R.id.nextButton);
        Person.pass(500);

        Person.type(fill, R.id.name, "Mia");
        Person.tap(fill, R.id.male);
        Person.tap(fill, R.id.nextButton);
        Intent welcome = Person.next(fill);
        assertEquals(FirstTimeLoginActivity.class.getName(), welcome.getComponent().getClassName());
        Map<String, Object> saved = Person.profileOnServer(server);
        assertEquals("Mia", saved.get("username"));
        assertEquals(1, saved.get("gender"));
        assertTrue(String.valueOf(saved.get("avatar")).endsWith(".jpg"));

        Activity first = Person.open(welcome);
        Person.pass(11000);
        assertEquals(HomeActivity.class.getName(), Person.next(first).getComponent().getClassName());
    }

    private static String avatarOf(Activity fill) {
        return null;
    }
}
