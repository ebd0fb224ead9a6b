/*
 * Covers the profile dialog and its panels: invite and share, sign-up by Google or by phone code,
 * user info, plus the exit prompt and rating dialog behind the back button. Every dialog is found
 * as the latest one Robolectric recorded after a click, and shown checks which of its panels is
 * visible. FeedsTest.start and FeedsTest.register supply a running MainActivity. GameServer lets
 * the tests read what the server received, such as the phone code or the uploaded profile. Sign-in
 * state lives in AppPreferences, so each test sets or reads it before opening a dialog.
 */
package ir.ixvavan.www.dowr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import dowr.standin.GameServer;
import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.database.DatabaseHelper;
import ir.ixvavan.www.dowr.model.UserProfile;
import ir.ixvavan.www.dowr.socket.SocketClient;

/** The profile and sign-up dialog, the rate dialog, back and exit. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void servers() throws ReflectiveOperationException {
        // StandIn must be running before MainActivity is built, since its startup calls reach the
        // server.
        StandIn.start();
    }

    /** The shop's invite card: the dialog opened on its share panel. */
    static Dialog invite(MainActivity activity) {
        // The shop fragment is reached through the static pagerAdapter. Item 0 of its grid is the
        // invite card, and clicking its layout opens the dialog.
        GridView shop = MainActivity.pagerAdapter.getShopFragment().getView().findViewById(R.id.gridShop);
        shop.getAdapter().getView(0, null, shop).findViewById(R.id.layout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The profile name in the header: the dialog opened on sign-up, or on user info once signed in. */
    static Dialog profile(MainActivity activity) {
        activity.findViewById(R.id.tvProfile).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static boolean shown(Dialog dialog, int panel) {
        return dialog.findViewById(panel).getVisibility() == View.VISIBLE;
    }

    @Test
    public void shareInviteSendsTheCodeAndTheGiftCoinsAndDoesNotCrashBeforeTheDefaults() {
        AppPreferences.getInstance().setSignedIn(true);
        MainActivity activity = FeedsTest.start();
        // no defaults yet: asked for once check-user has answered, their answer needs a later turn of the looper
        assertNull(DatabaseHelper.getInstance().getDefaults());
        // Sharing before the defaults exist must still start an ACTION_SEND intent rather than
        // fail on the missing data.
        invite(activity).findViewById(R.id.ShareBtn).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());

        assertTrue(StandIn.waitFor(() -> DatabaseHelper.getInstance().getDefaults() != null));
        Dialog dialog = invite(activity);
        assertTrue(shown(dialog, R.id.ShareDialog));
        String code = AppPreferences.getInstance().getUserId();
        // The invite code shown is the user id stored in AppPreferences.
        assertEquals("کد معرفی شما : " + code, ((TextView) dialog.findViewById(R.id.IntroCodeTxt)).getText().toString());
        dialog.findViewById(R.id.ShareBtn).performClick();
        String text = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // Once the defaults are loaded, the shared text carries the gift amount of 100 coins and
        // the same code.
        assertTrue(text, text.contains("از طرف من 100 تا سکه هدیه") && text.contains("کد معرفی : " + code));
    }

    @Test
    public void signUpFromTheSharePanelShowsTheSignUpPanel() {
        Dialog dialog = invite(FeedsTest.start());
        // When not signed in, the share panel hides its share button and offers sign-up instead.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ShareBtn).getVisibility());
        dialog.findViewById(R.id.SignUpBtn).performClick();
        assertTrue(shown(dialog, R.id.SignUpDialog));
    }

    @Test
    public void googleSignInStoresTheAccountAndOpensUserInfoAndACancelDoesNotCrash() {
        MainActivity activity = FeedsTest.start();
        Dialog dialog = profile(activity);
        assertTrue(shown(dialog, R.id.SignUpDialog));
        dialog.findViewById(R.id.SignUpGmailBtn).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // Google sign-in is started for a result with request code 9001, and the result is
        // delivered back with that intent.
        assertEquals(9001, signIn.requestCode);
        // A cancelled result must show the failure toast and leave the user signed out, not fail
        // on the null data.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals("متاسفانه  ورود با گوگل موفقیت آمیز نبود", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.getInstance().isSignedIn());

        dialog.findViewById(R.id.SignUpGmailBtn).performClick();
        signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_EMAIL, "sara.k@example.com"));
        assertTrue(AppPreferences.getInstance().isSignedIn());
        UserProfile user = DatabaseHelper.getInstance().getUser();
        assertEquals("sara.k@example.com", user.email);
        // The name comes from the address's part before the at sign, so that local part becomes
        // both the stored name and the prefilled first name.
        assertEquals("sara.k", user.name);
        assertTrue(shown(dialog, R.id.setUserInfoDialog));
        assertEquals("sara.k", ((EditText) dialog.findViewById(R.id.UserFirstName)).getText().toString());
    }

    @Test
    public void phoneSignUpRefusesShortNumbersSendsTheCodeOffersResendAfterTheTimerAndSignsIn() {
        MainActivity activity = FeedsTest.start();
        Dialog dialog = profile(activity);
        dialog.findViewById(R.id.SignUpPhoneBtn).performClick();
        assertTrue(shown(dialog, R.id.SignUpPhoneDialog));
        EditText phone = dialog.findViewById(R.id.PhoneNumber);
        // A three-digit number is refused before any request is sent. The eleven-digit mobile
        // below passes.
        phone.setText("912");
        dialog.findViewById(R.id.ReqCodeBtn).performClick();
        assertEquals("شماره اشتباه وارد شده است", ShadowToast.getTextOfLatestToast());

        String mobile = "09121234567";
        phone.setText(mobile);
        dialog.findViewById(R.id.ReqCodeBtn).performClick();
        assertTrue(StandIn.waitFor(() -> shown(dialog, R.id.SetCodePhoneDialog)));
        TextView countdown = dialog.findViewById(R.id.ReqTimerTxt);
        assertTrue(StandIn.waitFor(() -> countdown.getText().length() > 0));
        // The pattern accepts 110 to 129 followed by " s". It allows for the first ticks of the
        // 120-second countdown having passed before the text is read.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("1[12]\\d s"));
        // The label cannot be clicked while counting, so the code cannot be requested again early.
        assertFalse(countdown.isClickable());
        // while the timer counts, the app's other tasks still run: the online mode's socket connects and sends
        SocketClient client = new SocketClient();
        AtomicReference<JSONObject> rooms = new AtomicReference<>();
        client.registerHandler(SocketClient.STATE_6, rooms::set);
        client.send(SocketClient.STATE_6);
        assertTrue(StandIn.waitFor(() -> rooms.get() != null));

        ((EditText) dialog.findViewById(R.id.ReqCode)).setText(GameServer.code(mobile));
        dialog.findViewById(R.id.SetCodeBtn).performClick();
        assertTrue(StandIn.waitFor(() -> AppPreferences.getInstance().isSignedIn()));
        assertEquals(mobile, GameServer.user(AppPreferences.getInstance().getUserId()).mobile);
        assertTrue(shown(dialog, R.id.setUserInfoDialog));

        // the 120 seconds: each interrupted sleep ends at once (its stack trace is not printed here)
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        // The countdown thread is found by its stack, which contains a frame of
        // MainActivity$CountdownTask. Interrupting it repeatedly until no such frame remains cuts
        // every remaining sleep short.
        Predicate<Thread> counting = t -> Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().endsWith("MainActivity$CountdownTask"));
        Thread timer = Thread.getAllStackTraces().keySet().stream().filter(counting).findFirst().get();
        while (counting.test(timer))
            timer.interrupt();
        // stderr is restored only after the loop, so the interrupted sleeps' stack traces are not
        // printed.
        System.setErr(err);
        assertTrue(StandIn.waitFor(() -> countdown.getText().toString().equals("ارسال مجدد کد")));
        assertTrue(countdown.isClickable());
        // Once the countdown has run out, the label can be clicked. Clicking it closes this dialog
        // and shows a new one in its place.
        countdown.performClick();
        assertFalse(dialog.isShowing());
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void userInfoNeedsANameOfTwoLettersThenStoresAndSendsTheProfileAndCancelCloses() {
        MainActivity activity = FeedsTest.register();
        AppPreferences.getInstance().setSignedIn(true);
        Dialog dialog = profile(activity);
        assertTrue(shown(dialog, R.id.setUserInfoDialog));
        ((EditText) dialog.findViewById(R.id.UserFirstName)).setText("S");
        ((EditText) dialog.findViewById(R.id.UserAge)).setText("9");
        dialog.findViewById(R.id.UserInfoOkBtn).performClick();
        assertEquals("اطلاعاتت رو کامل وارد نکردی", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.UserFirstName)).setText("Sara");
        // The boy button stores sex 1. Name, sex and age are joined as "Sara 1 9" in the stored
        // profile.
        dialog.findViewById(R.id.SetSexBoyBtn).performClick();
        dialog.findViewById(R.id.UserInfoOkBtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Sara", ((TextView) activity.findViewById(R.id.tvProfile)).getText().toString());
        UserProfile user = DatabaseHelper.getInstance().getUser();
        assertEquals("Sara 1 9", user.name + " " + user.sex + " " + user.age);
        GameServer.User server = GameServer.user(AppPreferences.getInstance().getUserId());
        // The profile reaches the server asynchronously after the dialog closes, so the test waits
        // for the name before checking sex and age.
        assertTrue(StandIn.waitFor(() -> server.profile != null && server.profile.optString("name").equals("Sara")));
        assertEquals("1 9", server.profile.optString("sex") + " " + server.profile.optString("age"));

        dialog = profile(activity);
        dialog.findViewById(R.id.UserInfoCancelBtn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backGoesHomeThenTwoPressesWithinTwoSecondsExitAndEveryFifthExitAsksForARating() {
        MainActivity activity = FeedsTest.start();
        activity.findViewById(R.id.ivNews).performClick();
        activity.onBackPressed();
        // From another page, back returns to page 2 instead of starting the exit prompt.
        assertEquals(2, activity.viewPager.getCurrentItem());
        // Each exit adds one to this count, so 4 makes the coming exit the fifth.
        AppPreferences.getInstance().setONGameCount(4); // four exits so far
        activity.onBackPressed();
        assertEquals("برای خروج دو بار کلیک کنید!", ShadowToast.getTextOfLatestToast());
        // 2100 milliseconds is past the two-second window, so the next press starts over as a
        // first press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed(); // too late: a first press again
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(5, AppPreferences.getInstance().getOnGameCount());

        MainActivity next = FeedsTest.start();
        // The count is now 5, so back shows the rating dialog and the activity stays open.
        next.onBackPressed();
        assertFalse(next.isFinishing());
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.iv5Star).performClick();
        assertFalse(rate.isShowing());
        // A five-star tap closes the dialog, stores -10000 as the count and starts an intent with
        // the EDIT action.
        assertEquals(-10000, AppPreferences.getInstance().getOnGameCount());
        assertEquals("android.intent.action.EDIT", shadowOf(next).getNextStartedActivity().getAction());
    }
}
