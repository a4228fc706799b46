/*
 * Runs phone registration, phone binding from the profile, and the real-name checks through real
 * activities under Robolectric, against an in-process StandInServer started for each test. The
 * tests read the SMS codes, the users and the recorded requests back from the server's state.
 * Flows that need a captcha go through passCaptcha, which fetches the page the captcha dialog
 * loaded and calls the dialog's JavaScript bridge directly; only after that does the SMS step
 * appear. Logged-in tests use logIn from AppTestSupport. tearDown closes the socket login, deletes
 * every saved log-in and stops the server, so each test starts with an empty store.
 */
package com.zalveren.miaolive.ui.activity;

import static com.zalveren.miaolive.AppTestSupport.logIn;
import static com.zalveren.miaolive.AppTestSupport.nextStarted;
import static com.zalveren.miaolive.AppTestSupport.settle;
import static com.zalveren.miaolive.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.support.design.widget.TextInputLayout;

import com.zalveren.miaolive.AppTestSupport;
import com.zalveren.miaolive.database.LocalDataStore;
import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.photo.CropImageActivity;
import com.zalveren.miaolive.third.geetest.GtDialog;
import com.zalveren.miaolive.ui.fragment.PhoneActionInitFragment;
import com.zalveren.miaolivezhibo.R;
import com.zalveren.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Phone registration from the log-in screen, binding a phone from the profile, and the real-name
 * checks, against the in-process stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAndRealNameTest {

    /**
     * An 11-digit number. The tests expect it shown as 139 1234 5678, and they use its first 10
     * digits as a number that is too short.
     */
    private static final String NEW_PHONE = "13912345678";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        AppTestSupport.resetProcessState();
    }

    @After
    public void tearDown() {
        BaseSocket.getInstance().exitLogin();
        // the saved log-ins outlive the test in the store's singleton
        LocalDataStore store = LocalDataStore.getInstance(RuntimeEnvironment.getApplication());
        // getLastLogin is read again after each delete until it returns null, so every saved entry
        // goes, not only the newest one.
        for (User saved = store.getLastLogin(); saved != null; saved = store.getLastLogin())
            store.deleteLogin(saved.getIdx());
        server.stop();
    }

    /**
     * The id must name an EditText in the activity. If findViewById finds nothing, setText fails
     * with a NullPointerException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Enters the phone, taps next and passes the captcha. Under Robolectric the WebView runs no
     * JavaScript, so the test reads the captcha page the dialog loaded from the stand-in server and
     * calls the dialog's JSInterface bridge with the arguments that page's script would pass.
     */
    private void passCaptcha(Activity phone, String number) throws Exception {
        type(phone, R.id.phone_num, number);
        click(phone, R.id.next);
        // The latest dialog must be a GtDialog that is showing before its WebView is searched for.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GtDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The WebView sits somewhere inside the dialog's decor view, so findWebView searches the
        // whole tree for it.
        WebView webView = findWebView(dialog.getWindow().getDecorView());
        String url = shadowOf(webView).getLastLoadedUrl();
        String page;
        // The page is read over HTTP from the URL the WebView last loaded, which points at the
        // test server.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // HTML entities are turned back into characters before matching. &amp; is replaced last so
        // that text such as &amp;quot; becomes &quot; and not a quote mark.
        page = page.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        // The call has three quoted arguments. The first and third match lazily and the middle one
        // greedily, so a middle argument holding quotes or commas is kept whole. Its escaped
        // quotes are unescaped at the call below.
        Matcher m = Pattern.compile("JSInterface\\.gtCallBack\\('(.*?)', '(.*)', '(.*?)'\\)").matcher(page);
        assertTrue(m.find());
        // The bridge is the object registered under the name JSInterface. gtCallBack is looked up
        // by reflection and made accessible, so a bridge class that is not public can still be
        // called.
        Object bridge = shadowOf(webView).getJavascriptInterface("JSInterface");
        Method callBack = bridge.getClass().getMethod("gtCallBack", String.class, String.class, String.class);
        callBack.setAccessible(true);
        callBack.invoke(bridge, m.group(1), m.group(2).replace("\\\"", "\""), m.group(3));
    }

    /**
     * Searches depth first and returns the first WebView met. It returns null when there is no
     * WebView under view.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void registersNewPhoneAccountAndLandsOnHome() throws Exception {
        Activity login = Robolectric.buildActivity(Login9158Activity.class).setup().get();
        click(login, R.id.register);
        // The register button on the account screen opens PhoneActivity. Passing the captcha leads
        // to the SMS step, where the number is shown in groups: 13912345678 reads 139 1234 5678.
        PhoneActivity phone = nextStarted(PhoneActivity.class);
        passCaptcha(phone, NEW_PHONE);
        waitFor(() -> phone.findViewById(R.id.captcha) != null);
        assertEquals("139 1234 5678", ((TextView) phone.findViewById(R.id.phone_no)).getText().toString());

        // The right code is the last one the server sent to this number.
        type(phone, R.id.captcha, server.getState().lastSmsCode(NEW_PHONE));
        type(phone, R.id.password, "secret99");
        click(phone, R.id.nextOrDone);
        // Once the code and the password are accepted, the profile step with the nick field
        // appears. Choosing male is stored on the server as gender 1.
        waitFor(() -> phone.findViewById(R.id.nick) != null);

        type(phone, R.id.nick, "Newbie");
        click(phone, R.id.male);
        click(phone, R.id.done);
        // The test also waits for the nickname to match, so the check passes only once the profile
        // step has reached the current user, not merely once a user is set.
        waitFor(() -> UserManager.getInstance().getUser() != null
                && "Newbie".equals(UserManager.getInstance().getUser().getNickname()));
        HomeActivity home = nextStarted(HomeActivity.class);
        assertNotNull(home);
        assertEquals(NEW_PHONE, server.getState().userByPhone(NEW_PHONE).phone);
        assertEquals(1, server.getState().userByPhone(NEW_PHONE).gender);
        assertTrue(phone.isFinishing());
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        // Starting PhoneActivity directly with phone_action set to register skips the account
        // screen.
        Intent intent = new Intent().putExtra("phone_action", "register");
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class, intent).setup().get();
        passCaptcha(phone, NEW_PHONE);
        waitFor(() -> phone.findViewById(R.id.captcha) != null);
        String code = server.getState().lastSmsCode(NEW_PHONE);
        // Any six digits other than the real code will do. If the real code happens to be 000000,
        // the wrong code becomes 111111.
        type(phone, R.id.captcha, code.equals("000000") ? "111111" : "000000");
        type(phone, R.id.password, "secret99");
        click(phone, R.id.nextOrDone);

        // The refusal text comes from the server, so the test waits for it. The form stays on the
        // code step and the nick field never appears.
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(phone.findViewById(R.id.captcha));
        assertEquals(null, phone.findViewById(R.id.nick));
    }

    @Test
    public void digitsOnlyPasswordIsRefused() throws Exception {
        Intent intent = new Intent().putExtra("phone_action", "register");
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class, intent).setup().get();
        passCaptcha(phone, NEW_PHONE);
        waitFor(() -> phone.findViewById(R.id.captcha) != null);
        type(phone, R.id.captcha, server.getState().lastSmsCode(NEW_PHONE));
        type(phone, R.id.password, "12345678");
        click(phone, R.id.nextOrDone);

        // An all-digit password is refused right at the click: the toast is checked with no wait,
        // and the nick step is not reached.
        assertEquals(phone.getString(R.string.pure_num_string), ShadowToast.getTextOfLatestToast());
        assertEquals(null, phone.findViewById(R.id.nick));
    }

    @Test
    public void turnedPhoneScreenKeepsOneNumberForm() {
        Intent intent = new Intent().putExtra("phone_action", "register");
        // recreate() rebuilds the activity as a rotation would. The restored fragments must hold
        // one PhoneActionInitFragment, not a second one added on top.
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class, intent).setup().recreate().get();
        assertEquals(1, phone.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PhoneActionInitFragment).count());
    }

    @Test
    public void numberCutShortAfterBeingValidIsRefused() {
        Intent intent = new Intent().putExtra("phone_action", "register");
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class, intent).setup().get();
        // The full number is typed first and then replaced by its first 10 digits. A number that
        // was valid and was then cut short must still fail the check when next is tapped.
        type(phone, R.id.phone_num, NEW_PHONE);
        type(phone, R.id.phone_num, NEW_PHONE.substring(0, 10));
        click(phone, R.id.next);

        assertEquals(phone.getString(R.string.phone_format_error),
                String.valueOf(((TextInputLayout) phone.findViewById(R.id.phone_num_layout)).getError()));
    }

    @Test
    public void spaceTypedAtEitherEndIsDroppedAndAClearedNumberDisablesNext() {
        Intent intent = new Intent().putExtra("phone_action", "register");
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class, intent).setup().get();
        EditText number = phone.findViewById(R.id.phone_num);
        // A space typed into the empty field is dropped, so the field stays empty.
        number.getText().insert(0, " ");
        assertEquals("", number.getText().toString());
        type(phone, R.id.phone_num, "13912");
        // The space appended after 13912 is not kept at the end. The field reads 139 12 and next
        // is already enabled.
        number.getText().append(" ");
        assertEquals("139 12", number.getText().toString());
        assertTrue(phone.findViewById(R.id.next).isEnabled());

        // Clearing the field turns next off again.
        type(phone, R.id.phone_num, "");
        assertFalse(phone.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void bindsPhoneFromProfileAfterSecurityQuestions() throws Exception {
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        logIn(start, "erin", "erin123");
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The account logged in here is idx 10005 on the server, and before binding the profile
        // shows it as not bound.
        assertEquals(profile.getString(R.string.not_bind), ((TextView) profile.findViewById(R.id.phone)).getText().toString());
        click(profile, R.id.phone_layout);
        PhoneActivity phone = nextStarted(PhoneActivity.class);
        passCaptcha(phone, NEW_PHONE);

        // For a logged-in account, the captcha leads to security questions first. The three
        // answers typed here are the ones the server accepts.
        waitFor(() -> phone.findViewById(R.id.question1) != null);
        assertEquals("Favourite colour?", ((TextView) phone.findViewById(R.id.question1)).getText().toString());
        type(phone, R.id.answer1, "blue");
        type(phone, R.id.answer2, "cat");
        type(phone, R.id.answer3, "Tainan");
        click(phone, R.id.next);
        waitFor(() -> phone.findViewById(R.id.captcha) != null);
        // On the binding path the SMS step hides the password field, so only the code is entered.
        assertEquals(View.GONE, phone.findViewById(R.id.password).getVisibility());
        type(phone, R.id.captcha, server.getState().lastSmsCode(NEW_PHONE));
        click(phone, R.id.nextOrDone);

        // Binding ends when PhoneActivity finishes. The profile screen, still open, must then read
        // bound and have its phone row disabled.
        waitFor(phone::isFinishing);
        assertEquals(NEW_PHONE, server.getState().user(10005).phone);
        assertTrue(UserManager.getInstance().getUser().isBindPhone());
        assertEquals(profile.getString(R.string.have_bind), ((TextView) profile.findViewById(R.id.phone)).getText().toString());
        assertTrue(!profile.findViewById(R.id.phone_layout).isEnabled());
    }

    /** Picks a photo for one slot as a user would: the gallery, then the crop screen. */
    private static void pickPhoto(IDCardAuthActivity auth, int slot, File image) {
        // slot is the view id of one add-photo button. The photo entry of the chooser dialog it
        // opens starts the gallery for a result.
        click(auth, slot);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.photo).performClick();
        Intent gallery = shadowOf(auth).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery result hands back a file Uri to the PNG, after which the auth screen starts
        // the crop screen for a result.
        shadowOf(auth).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent cropIntent = shadowOf(auth).getNextStartedActivityForResult().intent;
        // The crop screen is built from the intent the auth screen started, and it finishes during
        // setup. Its result code and intent are then handed back to the auth screen by hand.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        assertTrue(crop.isFinishing());
        shadowOf(auth).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void manualRealNameUploadsThreePhotosAndMarksPending() throws Exception {
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        logIn(start, "dave", "dave123");
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        click(profile, R.id.real_name_layout);
        RealNameActivity realName = nextStarted(RealNameActivity.class);
        // Chooses the manual check. Idling the main looper puts its form in place before any text
        // is typed.
        click(realName, R.id.man_made_authentication);
        shadowOf(Looper.getMainLooper()).idle();
        type(realName, R.id.tv_name, "Carol Chen");
        type(realName, R.id.tv_phone, "0911000003");
        click(realName, R.id.rl_country);
        // btn_id2 sets the country on the first screen. The ID screen later picks btn_id4, which
        // it shows as the id_card4 text.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_id2).performClick();
        click(realName, R.id.submit);
        IDCardAuthActivity auth = nextStarted(IDCardAuthActivity.class);

        click(auth, R.id.rl_country);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_id4).performClick();
        assertEquals(auth.getString(R.string.id_card4), ((TextView) auth.findViewById(R.id.tv_country)).getText().toString());
        // Storage and camera are granted before any photo is picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // One 800 by 600 PNG in the cache directory serves as the photo for all three slots.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickPhoto(auth, R.id.iv_add1, image);
        pickPhoto(auth, R.id.iv_add2, image);
        pickPhoto(auth, R.id.iv_add3, image);

        // without an ID number nothing is sent, so no answer comes back
        ShadowToast.reset();
        click(auth, R.id.submit);
        // With no request sent, no toast appears and realNameState on the server stays at 0.
        settle(500);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, server.getState().user(10004).realNameState);

        type(auth, R.id.tv_number, "P1234567");
        click(auth, R.id.submit);
        // After the upload, realNameState becomes 1. The recorded request must hold idtype 4, the
        // nation value, the name and three photo parts.
        waitFor(() -> auth.getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.getState().user(10004).realNameState);
        String record = server.getState().records().toString();
        assertTrue(record, record.contains("idtype=4") && record.contains("nation=大陸")
                && record.contains("realname=Carol Chen") && record.contains("[photo0, photo1, photo2]"));
    }

    @Test
    public void invalidIdNumberIsRefusedAndZhimaFailureKeepsTheForm() {
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        logIn(start, "dave", "dave123");
        RealNameActivity realName = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        // Chooses the Zhima check on a RealNameActivity opened directly, without going through the
        // profile.
        click(realName, R.id.a_ley_authentication);
        shadowOf(Looper.getMainLooper()).idle();
        type(realName, R.id.et_name, "Carol Chen");
        // The two ID numbers differ only in their last digit. The first fails the check-digit test
        // at the click, so the camera permission is never asked for.
        type(realName, R.id.et_ID, "110101199003078516");
        click(realName, R.id.submit);
        assertEquals("身份证号码校验位错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(realName).getLastRequestedPermission());

        // a valid number asks for the camera, then goes to Zhima, whose stand-in fails
        type(realName, R.id.et_ID, "110101199003078515");
        click(realName, R.id.submit);
        ShadowActivity.PermissionsRequest request = shadowOf(realName).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The grant is made on the application, and the permission result is then passed to the
        // activity by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        realName.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The Zhima failure shows up only as a log line under the tag TAG. The form stays open
        // with the number kept, and the server's state stays at 0.
        waitFor(() -> !ShadowLog.getLogsForTag("TAG").isEmpty());
        assertEquals("onError: ", ShadowLog.getLogsForTag("TAG").get(0).msg);
        assertTrue(!realName.isFinishing());
        assertEquals("110101199003078515", ((TextView) realName.findViewById(R.id.et_ID)).getText().toString());
        assertEquals(0, server.getState().user(10004).realNameState);
    }
}
