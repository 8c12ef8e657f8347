/*
 * Drives EBSStarterActivity under Robolectric through its three entry routes and checks where each
 * one sends the user. A deep link with no running app is passed on unchanged to LauncherActivity.
 * The same link while MainActivity is up opens a VideoFragment inside that screen instead. An
 * intent carrying only a notice number makes the starter ask the ServerRule server for the
 * notice's link, then start the launcher with it. Each test reads its result from the shadow
 * application's queue of started activities or from the main screen's fragments.
 */
package com.obdafen.android.components;

import static com.obdafen.testing.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.obdafen.android.components.fragment.VideoFragment;
import com.obdafen.common.AppConfig;
import com.obdafen.testing.ServerRule;
import com.obdafen.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The starter's routes: an ebsplay link and a tapped notice, with and without the app running. */
@RunWith(RobolectricTestRunner.class)
public class EBSStarterActivityTest {
    /**
     * The notice route calls "tvapp/push/notiInfo" on this rule's server, and the test reads the
     * sent parameters back through rule.server.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @Test
    public void linkWhileTheAppIsClosedStartsItWithTheLink() {
        // setup() runs create, start and resume, so by the time it returns the starter has already
        // chosen its route and started the next activity.
        Activity starter = Robolectric.buildActivity(EBSStarterActivity.class, view("ebsplay://onairplay?selectChannel=CH2")).setup().get();
        // getNextStartedActivity removes the intent from the queue, and here it must be the first
        // activity the starter started.
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals("ebsplay://onairplay?selectChannel=CH2", launcher.getDataString());
        assertTrue(starter.isFinishing());
    }

    @Test
    public void linkWhileTheMainScreenRunsOpensThere() {
        // The only differences from the first test are this started state and a live MainActivity,
        // and together they turn the relaunch into an in-app open.
        TestApp.started();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, null)).setup().get();
        Activity starter = Robolectric.buildActivity(EBSStarterActivity.class, view("ebsplay://onairplay?selectChannel=CH2")).setup().get();
        assertTrue(starter.isFinishing());
        // Runs 300 ms of posted main-looper work so the fragment change the starter triggered has
        // taken effect before the fragment list is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // If several VideoFragments exist, the last one wins. If none exists, video stays null and
        // the next line throws.
        VideoFragment video = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoFragment) video = (VideoFragment) fragment;
        }
        // Worked example: selectChannel=CH2 becomes videoType 2, and the link is rebuilt on
        // AppConfig.linkBaseUrl with the host onairplay turned into link=onair.
        assertEquals(2, video.getArguments().getInt("videoType"));
        assertEquals(AppConfig.linkBaseUrl + "?link=onair&selectChannel=CH2", video.getArguments().getString("linkUrl"));
    }

    @Test
    public void tappedNoticeFetchesItsLinkAndStartsTheAppWithIt() {
        // There is no data URI, only the "mngSno" extra, so the starter cannot route directly and
        // must look the notice up on the server.
        Intent notice = new Intent(Intent.ACTION_VIEW).putExtra("mngSno", "5");
        Robolectric.buildActivity(EBSStarterActivity.class, notice).setup();
        // The lookup is asynchronous. peek waits without taking the intent off the queue, so
        // getNextStartedActivity can still read it below.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("5", rule.server.lastCall("tvapp/push/notiInfo").get("mngSno"));
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        // The launcher receives a weblink deep link whose url parameter is the notice page,
        // percent-encoded.
        assertEquals("ebsplay://weblink?url=https%3A%2F%2Fwww.example.org%2Fnotice%2F5", launcher.getDataString());
    }
}
