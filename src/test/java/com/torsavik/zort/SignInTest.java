/*
 * Signs in through ZortRun's start screen against a StubServer holding one account. The server is
 * started and pointed at before each test and stopped after. Each test drives the start screen and
 * checks where the app ends up: MainActivity with the session saved, a quiet final tab after rapid
 * switching, or the start screen still open.
 */
package com.torsavik.zort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.material.tabs.TabLayout;
import com.torsavik.data.Common;
import com.torsavik.data.UserAuthen;
import com.torsavik.start.ZortRun;
import com.torsavik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start("owner@shop.example", "secret");
        server.pointApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void goodCredentialsOpenMainAndKeepTheSession() {
        Activity main = ZortRun.pressStart(ZortRun.startScreen("owner@shop.example", "secret"));

        assertTrue(main instanceof MainActivity);
        SharedPreferences prefs = main.getSharedPreferences(Common.PREF_STRING, Context.MODE_PRIVATE);
        // The stored password is compared with UserAuthen's, the value sign-in kept, not with the
        // typed text.
        assertEquals("owner@shop.example", prefs.getString(Common.ZORT_USERNAME, ""));
        assertEquals(UserAuthen.password, prefs.getString(Common.ZORT_PASSWORD, ""));
        assertTrue(prefs.getInt(Common.ZORT_MERCHANTID, 0) > 0);
    }

    @Test
    public void passwordWithAPercentSignSignsIn() {
        // The server is restarted so the account's password itself contains a percent sign.
        server.stop();
        server = StubServer.start("owner@shop.example", "50%off");
        server.pointApp();

        assertTrue(ZortRun.pressStart(ZortRun.startScreen("owner@shop.example", "50%off")) instanceof MainActivity);
    }

    /** Each tab is left at once, while its first load is still out; the answers come to tabs no longer shown. */
    @Test
    public void tabsLeftWhileTheyLoadStayQuiet() {
        MainActivity main = (MainActivity) ZortRun.pressStart(ZortRun.startScreen("owner@shop.example", "secret"));
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Goes to tab 1, back to 0, then through 1 to 5. executePendingTransactions makes each
        // switch take effect at once, so each fragment starts its load before it is replaced.
        for (int i : new int[]{1, 0, 1, 2, 3, 4, 5}) {
            tabs.getTabAt(i).select();
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // Three seconds let the late answers arrive. The app must survive them and still show tab
        // 5's PackFragment.
        ZortRun.settle(3000);
        assertEquals(PackFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }

    @Test
    public void wrongPasswordStaysOnSignIn() {
        StartZortActivity start = ZortRun.startScreen("owner@shop.example", "wrong");
        start.findViewById(R.id.startzort).performClick();
        // Two seconds allow for the LOGIN answer. A wrong password must start no activity and
        // leave the screen unfinished.
        ZortRun.settle(2000);

        assertFalse(start.isFinishing());
        assertNull(org.robolectric.Shadows.shadowOf(start).getNextStartedActivity());
    }
}
