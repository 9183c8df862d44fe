package com.talrizo.osyg.platform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talrizo.core.api.auth.account.AccountLoginRequest;
import com.talrizo.core.api.auth.account.MobileRegisterRequest;
import com.talrizo.core.api.auth.account.SendVerifyCodeRequest;
import com.talrizo.core.api.program.plan.FetchProgramsRequest;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.login.LoginManager;
import com.talrizo.core.model.Program;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.ProgramListResult;
import com.talrizo.core.response.UserResult;
import com.talrizo.core.util.CollectionUtil;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The backend replacement as the app's own requests reach it: replies and the app's error branches. */
public class BackendTest extends AppTest {

    @Test
    public void registerLogInAndFetchTheCatalog() {
        Context c = RuntimeEnvironment.getApplication();
        UserResult registered = register(c, "13700000001", "secret1");
        assertTrue(registered.isSuccess());
        assertEquals("13700000001", registered.getUser().getMobile());
        assertNotNull(registered.getUser().getToken());

        UserResult login = send(new AccountLoginRequest(c, "13700000001", CollectionUtil.encode("secret1")), UserResult.class);
        assertTrue(login.isSuccess());
        assertEquals(registered.getUser().getId(), login.getUser().getId());
        assertNotEquals(registered.getUser().getToken(), login.getUser().getToken());

        ProgramListResult catalog = send(new FetchProgramsRequest(c, true), ProgramListResult.class);
        assertTrue(catalog.isSuccess());
        assertEquals(6, catalog.getPrograms().size());
        Program first = catalog.getPrograms().get(0);
        assertEquals("Full Body Starter", first.getTitle());
        assertEquals(3, first.getProgramDailyList().size());
        assertEquals(2, first.getProgramDailyList().get(1).getVideoId());
    }

    @Test
    public void wrongPasswordAndUnknownTokenTakeTheErrorBranches() {
        Context c = RuntimeEnvironment.getApplication();
        UserResult registered = register(c, "13700000002", "secret2");

        final AtomicReference<UserResult> failed = new AtomicReference<>();
        LoginManager.getInstance().loginByMobile(c, "13700000002", "wrong", new RequestSender.TypedCallback<UserResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, UserResult result) {
                failed.set(result);
            }
        });
        waitFor("the log-in failure", () -> failed.get() != null);
        assertFalse(failed.get().isSuccess());
        assertEquals("Wrong account or password", failed.get().getMessage());
        assertFalse(UserManager.getInstance().isLoggedIn());

        // a saved session whose token the server does not know: the first log-in-only request is
        // answered -999, and the interceptor logs out and leads back to the splash
        UserManager.getInstance().setCurrentUser(registered.getUser());
        UserManager.getInstance().setToken("unknown-token");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final AtomicBoolean answered = new AtomicBoolean();
        UserManager.getInstance().refreshUser(home, (request, response, result) -> answered.set(true));
        waitFor("the forced log-out", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("多个设备"));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(answered.get());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private UserResult register(Context c, String mobile, String password) {
        assertTrue(send(new SendVerifyCodeRequest(c, mobile, null, null, true), BaseResult.class).isSuccess());
        return send(new MobileRegisterRequest(c, mobile, CollectionUtil.encode(password), server.lastCode(mobile)), UserResult.class);
    }

    private static <T> T send(Request request, Class<T> type) {
        final AtomicReference<T> reply = new AtomicReference<>();
        RequestSender.enqueueTyped(request, type, (r, response, result) -> reply.set(result));
        waitFor(request.getPath(), () -> reply.get() != null);
        return reply.get();
    }
}
