/*
 * Walks the forgot-password flow from the login screens to a new password. forgotDialog reaches
 * MBA_Login2 and opens the shared CommonMobileEmailDialog, and submit types a number there and
 * expects New_OTP_Screen. The first test types the server's reset code, picks an account from the
 * linked list, sets a new password and logs in with it. The second test picks a country code, and
 * the third types a code that is sure to be wrong. Each test saves the account in setUp and hands
 * it back to restore in tearDown.
 */
package com.TalviMex.android.GATE.mba_user_screen;

import static com.TalviMex.android.GATE.mba_user_screen.Screens.open;
import static com.TalviMex.android.GATE.mba_user_screen.Screens.shows;
import static com.TalviMex.android.GATE.mba_user_screen.Screens.tap;
import static com.TalviMex.android.GATE.mba_user_screen.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.newotp.ChangePasswordOTP;
import com.TalviMex.android.GATE.newotp.LinkingAccountScreen;
import com.TalviMex.android.GATE.newotp.New_OTP_Screen;
import com.TalviMex.android.GATE.util.CommonMobileEmailDialog;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private StandInServer server;
    private JsonObject account;

    @Before
    public void setUp() throws Exception {
        // Screens.started returns the server, and saved reads its account data before any test
        // changes it.
        server = Screens.started();
        account = Screens.saved(server);
    }

    @After
    public void tearDown() {
        // restore takes back what saved returned, so a password changed in one test does not carry
        // into the next.
        Screens.restore(server, account);
    }

    /** MBA_Login2 for the username, with its forgot link tapped: the retrieve-password dialog. */
    private MBA_Login2 forgotDialog(String username) throws Exception {
        MBA_Login1 login1 = Robolectric.buildActivity(MBA_Login1.class).setup().get();
        type(login1, R.id.username, username);
        tap(login1, R.id.sign_up);
        MBA_Login2 login2 = open(StandIn.nextStarted(login1));
        tap(login2, R.id.text_forgotpass);
        // The dialog is read from a static field of CommonMobileEmailDialog, and the rest of the
        // flow relies on it being shown.
        assertTrue(CommonMobileEmailDialog.dialog.isShowing());
        return login2;
    }

    private static void click(RecyclerView list, int row) {
        // A 1080x1920 layout creates the row views; getChildAt counts children on screen, which
        // match adapter positions only while the list is at its top.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(row).performClick();
        // Idling the main looper runs the work the click posted, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent submit(MBA_Login2 login2, String number) throws Exception {
        Dialog dialog = CommonMobileEmailDialog.dialog;
        ((EditText) dialog.findViewById(R.id.entertext)).setText(number);
        dialog.findViewById(R.id.dialog_pos_btn).performClick();
        Intent next = StandIn.nextStarted(login2);
        assertEquals(New_OTP_Screen.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aNumberWithTwoAccountsPicksOneResetsItsPasswordAndLogsInWithIt() throws Exception {
        MBA_Login2 login2 = forgotDialog("kavya@example.com");
        New_OTP_Screen otp = open(submit(login2, "9123456780"));
        // The code the server holds under reset:9123456780 is typed, and the screen moves on with
        // no further tap.
        type(otp, R.id.code_ver, Screens.code(server, "reset:9123456780"));

        // Two accounts share this number, so the linked accounts list is shown before the password
        // is changed.
        Intent next = StandIn.nextStarted(otp);
        assertEquals(LinkingAccountScreen.class.getName(), next.getComponent().getClassName());
        LinkingAccountScreen accounts = open(next);
        assertTrue(shows(accounts, "kavya.nair@example.com"));
        click((RecyclerView) accounts.findViewById(R.id.linked_recyclerView), 0);

        ChangePasswordOTP change = open(shadowOf(accounts).getNextStartedActivity());
        type(change, R.id.change_password_edit, "kavya999");
        type(change, R.id.re_change_password_edit, "kavya999");
        tap(change, R.id.dialog_pos_btn);
        StandIn.settle(1500);
        assertTrue(shows(CommonUtilities.dialog.getWindow().getDecorView(), "password has been changed"));
        CommonUtilities.dialog.findViewById(R.id.dialog_pos_btn).performClick();
        // Confirming the success dialog finishes the change screen.
        assertTrue(change.isFinishing());

        MBA_Login1 login1 = Robolectric.buildActivity(MBA_Login1.class).setup().get();
        type(login1, R.id.username, "kavya@example.com");
        tap(login1, R.id.sign_up);
        MBA_Login2 again = open(StandIn.nextStarted(login1));
        type(again, R.id.password, "kavya999");
        tap(again, R.id.sign_up);
        // A fresh login with kavya999 reaching NewDashboard proves the reset reached the server.
        assertEquals(NewDashboard.class.getName(), StandIn.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void aNumberAbroadIsVerifiedThroughFirebase() throws Exception {
        MBA_Login2 login2 = forgotDialog("oliver@example.com");
        CommonMobileEmailDialog.dialog.findViewById(R.id.relative_countryCode).performClick();
        Dialog countries = ShadowDialog.getLatestDialog();
        // Row 5 of the country list is picked, and the dialog must then show +44.
        click((RecyclerView) countries.findViewById(R.id.country_listview), 5);
        assertTrue(shows(CommonMobileEmailDialog.dialog.getWindow().getDecorView(), "+44"));

        Intent next = submit(login2, "7700900123");
        // The chosen code travels on as the isd_code extra.
        assertEquals("+44", next.getStringExtra("isd_code"));
        New_OTP_Screen otp = open(next);
        // No code is typed here, and the OTP screen has already started ChangePasswordOTP.
        Intent change = StandIn.nextStarted(otp);
        assertEquals(ChangePasswordOTP.class.getName(), change.getComponent().getClassName());
    }

    @Test
    public void aWrongResetCodeIsRefused() throws Exception {
        MBA_Login2 login2 = forgotDialog("arjun@example.com");
        New_OTP_Screen otp = open(submit(login2, "9876543210"));
        String code = Screens.code(server, "reset:9876543210");
        // Whichever of 0000 and 1111 differs from the real code is typed, so the code is always
        // wrong; for instance a real code of 0000 gets 1111.
        type(otp, R.id.code_ver, code.equals("0000") ? "1111" : "0000");

        StandIn.settle(1500);
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertTrue(shows(otp, "not correct"));
    }
}
