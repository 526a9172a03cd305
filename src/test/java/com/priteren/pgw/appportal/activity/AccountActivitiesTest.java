/*
 * Drives the login, register, find-password and reset-password screens against a StubServer: it
 * types into fields, clicks buttons, then checks toasts, preferences, result intents and the
 * server's stored accounts. Replies arrive on the server's threads, so await keeps idling the main
 * looper until a condition holds. fillWithCode is the shared path for screens that need a
 * verification code: it requests a code and then reads back the code the server issued. Each test
 * gets a new server and granted fine location, and tearDown stops the server so that port 18089 is
 * free for the next test.
 */
package com.priteren.pgw.appportal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.priteren.common_module.prefs.PreferenceUtils;
import com.priteren.pgw.R;
import com.priteren.pgw.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AccountActivitiesTest {

    /**
     * The tests seed accounts with addAccount and read results with lastCode and password.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // AppPortalActivityTest and CalibrationCertificateActivityTest bind the same port, so
        // tearDown must always stop the server.
        server = StubServer.start(18089);
        // Location is granted before any activity is built.
        // loginExplainsTheLocationPermissionOnlyOnceAfterADenial denies it again for its own case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the replies come from the server's threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop checks the condition, then fails once 10 s have passed, then idles the main
        // looper and sleeps 5 ms. If the condition already holds, the looper is never idled.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void awaitToast(Activity activity, int text) throws InterruptedException {
        // The condition compares the resource string with the text of the latest toast shown.
        await(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The text is set directly, so no key events or focus changes occur.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Sends a code for account and fills in the form with it and the password. */
    private void fillWithCode(Activity form, String account, String password) throws InterruptedException {
        type(form, R.id.et_emailPhone, account);
        form.findViewById(R.id.acb_send_code).performClick();
        awaitToast(form, R.string.toast_register_send_code_success);
        // One more idle after the toast lets main-thread work that the success queued run before
        // the button state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The button stays off while the countdown runs, also after the request has finished.
        assertFalse(form.findViewById(R.id.acb_send_code).isEnabled());
        // The code is the one the server generated for this account on the request above.
        type(form, R.id.et_verification_code, server.lastCode(account));
        type(form, R.id.et_password, password);
        type(form, R.id.et_confirm_password, password);
    }

    @Test
    public void registerReturnsToLoginWithTheNewAccount() throws Exception {
        // The controller is kept so that the login screen can later be paused and resumed after it
        // gets its result.
        ActivityController<LoginActivity_> controller = Robolectric.buildActivity(LoginActivity_.class).setup();
        LoginActivity_ login = controller.get();
        login.findViewById(R.id.tv_go_register).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // Login opens registration for a result with request code 1.
        assertEquals(1, request.requestCode);

        // Registration is built from the intent login sent, so it sees the same extras.
        RegisterActivity_ register = Robolectric.buildActivity(RegisterActivity_.class, request.intent).setup().get();
        fillWithCode(register, "new@example.com", "secret1");
        register.findViewById(R.id.btn_register).performClick();
        // Finishing the screen marks success. The server must then hold the new password.
        await(register::isFinishing);
        assertEquals("secret1", server.password("new@example.com"));

        // Register's result intent is delivered to login as if the system returned it, and the
        // pause/resume cycle lets login's resume code run before the fields are read.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        controller.pause().resume();
        assertEquals("new@example.com", text(login, R.id.et_email_phone));
        assertEquals("secret1", text(login, R.id.et_password));
    }

    @Test
    public void registerRefusesAShortPasswordAndAWrongCode() throws Exception {
        RegisterActivity_ register = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
        // A five-character password is refused on the device: the tip toast is checked without
        // await, so no server reply is involved.
        fillWithCode(register, "new@example.com", "12345");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.reset_password_tip), ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_password, "secret1");
        type(register, R.id.et_confirm_password, "secret1");
        // Prefixing "x" gives a code that differs from the one the server issued, so the server
        // refuses it and creates no account.
        type(register, R.id.et_verification_code, "x" + server.lastCode("new@example.com"));
        register.findViewById(R.id.btn_register).performClick();
        awaitToast(register, R.string.toast_register_code_error);
        assertNull(server.password("new@example.com"));
    }

    @Test
    public void findPasswordSetsTheNewPassword() throws Exception {
        // The account exists beforehand, so this is a password change, not a registration.
        server.addAccount("tech@example.com", "oldpass1");
        FindPassWordActivity_ find = Robolectric.buildActivity(FindPassWordActivity_.class).setup().get();
        fillWithCode(find, "tech@example.com", "newpass1");
        find.findViewById(R.id.btn_register).performClick();
        await(find::isFinishing);
        assertEquals("newpass1", server.password("tech@example.com"));
        // The new password is also handed back to the caller under the "pwd" extra.
        assertEquals("newpass1", shadowOf(find).getResultIntent().getStringExtra("pwd"));
    }

    @Test
    public void findPasswordRefusesABadEmail() throws Exception {
        FindPassWordActivity_ find = Robolectric.buildActivity(FindPassWordActivity_.class).setup().get();
        // "tech@" has no domain, so the screen refuses it before sending: the toast is immediate
        // and the server records no code.
        type(find, R.id.et_emailPhone, "tech@");
        find.findViewById(R.id.acb_send_code).performClick();
        assertEquals(find.getString(R.string.toast_email_failure), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCode("tech@"));
    }

    @Test
    public void loginOpensThePortalAndRemembersTheAccount() throws Exception {
        server.addAccount("tech@example.com", "secret1");
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.et_email_phone, "tech@example.com");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // peekNextStartedActivity waits without taking the intent, so getNextStartedActivity below
        // still returns it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AppPortalActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // A successful login stores the login flag, the account name and the password in
        // preferences.
        assertTrue(PreferenceUtils.getBoolean(login, "preference_success_login", false));
        assertEquals("tech@example.com", PreferenceUtils.getString(login, "preference_last_loginname", ""));
        assertEquals("secret1", PreferenceUtils.getString(login, "preference_last_pwd", ""));
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnEmptyAccount() throws Exception {
        server.addAccount("tech@example.com", "secret1");
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.et_email_phone, "tech@example.com");
        type(login, R.id.et_password, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        awaitToast(login, R.string.toast_login_false);
        // The getter defaults to false, so the flag must simply not have been set.
        assertFalse(PreferenceUtils.getBoolean(login, "preference_success_login", false));

        // With an empty account the screen refuses on the device, and the null intent shows that
        // neither attempt opened the portal.
        type(login, R.id.et_email_phone, "");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.toast_name_or_pwd_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginResumesWhenTheLastKnownLocationIsGone() {
        // The location exists when login first starts and is removed before the resume, so
        // onResume must cope with a null last-known location without finishing.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        ActivityController<LoginActivity_> controller = Robolectric.buildActivity(LoginActivity_.class).setup();
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        controller.pause().resume();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void loginExplainsTheLocationPermissionOnlyOnceAfterADenial() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is denied and the rationale is wanted, so setup shows exactly one
        // explanation dialog, and the resume must not add a second.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        ActivityController<LoginActivity_> controller = Robolectric.buildActivity(LoginActivity_.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        controller.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void resetPasswordScreenOpens() {
        ResetPassWordActivity_ reset = Robolectric.buildActivity(ResetPassWordActivity_.class).setup().get();
        assertEquals(reset.getString(R.string.title_reset_password), ((TextView) reset.findViewById(R.id.tv_title)).getText());
    }
}
