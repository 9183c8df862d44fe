/*
 * Checks the app module as a whole. The splash screen is waited past its first two seconds and
 * checked for the login buttons. The test then calls each navigator entry point from the splash
 * and keeps the intent each one starts, keyed by class name, adding hand-made intents for the
 * three activities nothing opens. The collected names must equal the activities declared in the
 * manifest. Each intent then builds its activity through setup(); any unexpected finish, thrown
 * error or null bound view is collected into one failure list reported at the end.
 */
package com.talrizo.osyg.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.data.TrainingItem;
import com.talrizo.core.model.PosterRule;
import com.talrizo.core.model.ProductItem;
import com.talrizo.core.module.AppActions;
import com.talrizo.core.server.ServerManager;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.AppNavigator;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app module: start behind the integrity check, the splash screen, and every manifest activity from its real intent. */
public class AppModuleTest extends AppTest {

    @Test
    public void splashShowsLoginThenEveryActivityOpensFromItsIntent() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the main looper's clock 2 s ahead so the splash screen's delayed steps run before
        // its views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.findViewById(R.id.splashLogo).isShown());
        assertTrue(splash.findViewById(R.id.loginContainer).isShown());
        assertTrue(splash.findViewById(R.id.mobileButton).isShown());
        assertEquals(View.GONE, splash.findViewById(R.id.wechatContainer).getVisibility());

        String base = ServerManager.getInstance().getCurrentServer().getBase();
        // External storage is marked mounted so the source photo can be created and the crop
        // output placed beside it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(Environment.getExternalStorageDirectory(), "platform.jpg");
        photo.createNewFile();
        Uri out = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "crop.jpg"));
        // The training item and poster list are parsed from JSON the way the app receives them,
        // for the share-poster and train-finish screens.
        TrainingItem item = JsonUtil.fromJson("{\"programId\":1001,\"dailyId\":10011,\"videoId\":1,\"title\":\"Warm up\",\"time\":600}", TrainingItem.class);
        List<PosterRule> posters = JsonUtil.fromJsonList("[{\"id\":2,\"photo\":\"" + base + "/files/poster.png\",\"weight\":2}]", PosterRule.class);
        List<ProductItem> products = JsonUtil.fromJsonList("[{\"id\":11,\"name\":\"1 month membership\",\"price\":18.0,\"categoryId\":1}]", ProductItem.class);

        // Keyed by activity class name in insertion order: a second intent for the same class
        // replaces the first, and activities are built in the order they were collected.
        Map<String, Intent> intents = new LinkedHashMap<>();
        // Each call only queues an intent on the splash's shadow; take() removes it right after,
        // so the queue never holds more than one.
        AppNavigator.openHomeFresh(splash);
        take(splash, intents);
        AppNavigator.openVideoPlayer(splash, 1001, 10011, 1);
        take(splash, intents);
        AppNavigator.openProgramDetail(splash, 1001);
        take(splash, intents);
        AppNavigator.openProgramPreview(splash, 1002);
        take(splash, intents);
        AppNavigator.openWebView(splash, base + "/client/agreementVip.html", null, true, false);
        take(splash, intents);
        AppNavigator.openMessage(splash);
        take(splash, intents);
        AppNavigator.openPay(splash);
        take(splash, intents);
        AppNavigator.openPayWay(splash, products, 1);
        take(splash, intents);
        AppNavigator.openProfile(splash);
        take(splash, intents);
        AppNavigator.openFirstTimeLogin(splash);
        take(splash, intents);
        // The forgotten-password screen is reached through the splash's own handler rather than
        // the navigator.
        splash.onForgetPassword();
        take(splash, intents);
        AppNavigator.openRegistFillInfo(splash);
        take(splash, intents);
        AppNavigator.openSharePoster(splash, item, posters);
        take(splash, intents);
        AppNavigator.openTrainFinish(splash, item);
        take(splash, intents);
        AppNavigator.openSongDetail(splash, 101);
        take(splash, intents);
        AppNavigator.cropPhoto(splash, 173, Uri.fromFile(photo), out, 1, 1, 640, 640);
        take(splash, intents);
        // Both crop paths are recorded; if they start the same class, the later intent is the one
        // kept.
        AppActions.startCrop(splash, 30303, Uri.fromFile(photo), out, 1, 1, 640, 640);
        take(splash, intents);
        AppNavigator.openImagePreview(splash, "files/cover.png");
        take(splash, intents);
        // nothing in the app opens these: the server list, the photo pager and WeChat's callback
        intents.put("com.talrizo.osyg.module.util.PhotosActivity", new Intent().putExtra("KEY_LIST_IMAGE_IDS", "[\"files/cover.png\"]"));
        intents.put("com.talrizo.core.model.server.ChangeServerActivity", new Intent());
        intents.put("com.talrizo.osyg.wxapi.WXEntryActivity", new Intent());
        AppNavigator.openSplash(splash);
        take(splash, intents);
        // openHome and openSplash close the other screens 500 ms later: let that pass first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // TreeSet on both sides makes the comparison ignore order; it fails if a declared activity
        // has no intent or a collected one is not declared.
        Set<String> declared = new TreeSet<>();
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.talrizo.osyg", PackageManager.GET_ACTIVITIES).activities) {
            declared.add(info.name);
        }
        assertEquals(declared, new TreeSet<>(intents.keySet()));

        List<String> failed = new ArrayList<>();
        for (Map.Entry<String, Intent> e : intents.entrySet()) {
            // Clearing the log first means errors() reports only what this activity logged.
            ShadowLog.clear();
            Class<? extends Activity> cls = Class.forName(e.getKey()).asSubclass(Activity.class);
            // Copies the recorded intent with its extras and points it explicitly at the class to
            // build.
            Intent intent = new Intent(e.getValue()).setClassName(RuntimeEnvironment.getApplication(), e.getKey());
            try {
                Activity a = Robolectric.buildActivity(cls, intent).setup().get();
                settle();
                // WXEntryActivity is the one activity expected to finish right away; any other
                // that finishes, or this one if it stays open, is a failure.
                boolean closes = cls.getSimpleName().equals("WXEntryActivity");
                if (a.isFinishing() != closes) {
                    failed.add(e.getKey() + " finishing=" + a.isFinishing() + " " + errors());
                }
                unbound(a, failed);
                if (a instanceof FragmentActivity) {
                    for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                        unbound(f, failed);
                    }
                }
            } catch (Throwable t) {
                failed.add(e.getKey() + ": " + t);
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }

    private static void take(Activity from, Map<String, Intent> intents) {
        // Removes the oldest queued started intent; the calling step must have started an activity
        // for it to be non-null.
        Intent next = shadowOf(from).getNextStartedActivity();
        intents.put(next.getComponent().getClassName(), next);
    }

    /** A view the page binds that its layout lacks is left null by AnnotationUtil. */
    private static void unbound(Object page, List<String> failed) throws IllegalAccessException {
        // Walks up to Object so @BindView fields declared in superclasses are checked too;
        // setAccessible is needed for private fields.
        for (Class<?> k = page.getClass(); k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                f.setAccessible(true);
                if (f.isAnnotationPresent(BindView.class) && f.get(page) == null) {
                    failed.add(k.getSimpleName() + "." + f.getName() + " not in its layout");
                }
            }
        }
    }

    private static String errors() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Keeps ERROR and anything above it: ERROR is 6 and ASSERT is 7, so both are appended
            // as "tag: msg; ".
            if (item.type >= android.util.Log.ERROR) {
                sb.append(item.tag).append(": ").append(item.msg).append("; ");
            }
        }
        return sb.toString();
    }
}
