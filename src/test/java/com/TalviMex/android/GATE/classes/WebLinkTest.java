/*
 * Checks that WebLink opens web pages already logged in, using the StandInServer set up by
 * DashboardUser.logIn. Each test builds WebLink from an Intent carrying link, header_text and, in
 * most cases, get_auto_login. It then reads the URL that the WebView last loaded from its
 * Robolectric shadow. Where the page content matters, the test fetches that URL itself with fetch,
 * which proves that the session parameter added by the screen is accepted by the server. Two
 * further cases cover a screen opened with no network and a user id that the server does not know.
 */
package com.TalviMex.android.GATE.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.TalviMex.android.GATE.DashboardUser;
import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebLinkTest {

    /**
     * Kept from setUp so tests can build expected URLs from baseUrl.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = DashboardUser.logIn();
        // Granting the storage read permission to the application up front means any check for it
        // during these tests finds it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static String fetch(String url) throws Exception {
        // The \A delimiter makes the Scanner return the whole body as one token; an empty body
        // makes next throw NoSuchElementException, and try-with-resources closes the Scanner and
        // the stream.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    @Test
    public void theWalletIconOpensTheWalletPageLoggedIn() throws Exception {
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        StandIn.settle(500);
        dashboard.findViewById(R.id.ic_wallet).performClick();
        Intent toWallet = StandIn.nextStarted(dashboard);
        // The wallet icon must pass the link stored under wallet_link unchanged.
        assertEquals(SharedPrefManager.getPrefVal(dashboard, "wallet_link"), toWallet.getStringExtra("link"));

        WebLink web = Robolectric.buildActivity(WebLink.class, toWallet).setup().get();
        StandIn.settle(2000);

        String loaded = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded URL is the wallet path followed by a session query parameter, so the screen
        // logged in before loading.
        assertTrue(loaded.startsWith(server.baseUrl() + "/wallet?session="));
        String page = fetch(loaded);
        assertTrue(page.contains(DashboardUser.EMAIL));
        // The fetched page must name the logged-in user and show a balance of 130.00, so the
        // session is tied to that account.
        assertTrue(page.contains("Balance: 130.00"));
    }

    @Test
    public void theChallengeZonePageOpensThroughAutoLogin() throws Exception {
        Intent toZone = new Intent(RuntimeEnvironment.getApplication(), WebLink.class)
                .putExtra("link", "/mobile/challenge_zone.php").putExtra("header_text", "Challange Zone").putExtra("get_auto_login", 1);
        WebLink web = Robolectric.buildActivity(WebLink.class, toZone).setup().get();
        StandIn.settle(2000);

        String loaded = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(loaded.startsWith(server.baseUrl() + "/mobile/challenge_zone.php?session="));
        assertTrue(fetch(loaded).contains("Welcome " + DashboardUser.EMAIL));
    }

    @Test
    public void tryAgainAfterNoNetworkLogsInBeforeLoadingThePage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be put back after the offline start.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent toZone = new Intent(RuntimeEnvironment.getApplication(), WebLink.class)
                .putExtra("link", "/mobile/challenge_zone.php").putExtra("header_text", "Challange Zone").putExtra("get_auto_login", 1);
        WebLink web = Robolectric.buildActivity(WebLink.class, toZone).setup().get();
        // With no active network, the screen shows network_layer instead of loading.
        assertEquals(View.VISIBLE, web.findViewById(R.id.network_layer).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(connected);
        // Try again runs only after the network is put back, and the loaded URL must again carry a
        // session, so the login happens before the page loads.
        web.findViewById(R.id.try_again).performClick();
        StandIn.settle(2000);

        String loaded = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(loaded.startsWith(server.baseUrl() + "/mobile/challenge_zone.php?session="));
    }

    @Test
    public void aLinkForAnUnknownUserIsRefused() throws Exception {
        // a user id the server does not know
        SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), "user_id", "999");
        // Unlike the other cases this link is absolute, and with user id 999 the login fails, so
        // the screen shows the message below instead of a page.
        Intent toWallet = new Intent(RuntimeEnvironment.getApplication(), WebLink.class)
                .putExtra("link", server.baseUrl() + "/wallet").putExtra("header_text", "Prepwise Wallet").putExtra("get_auto_login", 1);
        WebLink web = Robolectric.buildActivity(WebLink.class, toWallet).setup().get();
        StandIn.settle(2000);

        assertEquals(View.VISIBLE, web.findViewById(R.id.something_wrong_txt).getVisibility());
        assertEquals("Please log in again to open this page.",
                ((android.widget.TextView) web.findViewById(R.id.something_wrong_txt)).getText().toString());
    }
}
