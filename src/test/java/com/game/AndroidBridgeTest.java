/*
 * Drives AndroidBridge under Robolectric with a real MainActivity and checks two things: the
 * messages it sends to UnityPlayer around rewarded videos, and that the privacy and user-agreement
 * calls open alert dialogs. setUp resumes the activity, initialises the bridge and then empties
 * UnityPlayer.messages, so each test sees only its own messages. tearDown takes the activity down
 * again.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.bytedance.msdk.api.AdNetwork;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AndroidBridgeTest {
    private ActivityController<MainActivity> controller;
    private AndroidBridge bridge;

    @Before
    public void setUp() {
        // Where an installed app's native libraries are; the host leaves it unset.
        App.getInstance().getApplicationInfo().nativeLibraryDir = App.getInstance().getFilesDir() + "/lib";
        // setup() runs the activity through create, start and resume, so it is up before the
        // bridge is initialised.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        bridge = AndroidBridge.getInstance();
        bridge.init();
        // The message list is reached through the class and outlives a single test, so it is
        // emptied after init; anything sent before this point is dropped.
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void rewardedVideoSendsOneOutcomeThenClose() {
        // Closed early, then watched to the end.
        bridge.showRewardedVideo();
        // Dismissing the video dialog before its play time has passed is expected to yield a fail
        // message, then a close message.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        bridge.showRewardedVideo();
        // Advancing the looper clock by AdNetwork.VIDEO_MILLIS lets the second video run its full
        // length, so dismissing it yields a call message, then a close message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdNetwork.VIDEO_MILLIS));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly four messages in this order: one outcome per video, each followed by its close.
        assertEquals(Arrays.asList("AndroidAgent.onFailRewardedVideo()", "AndroidAgent.onCloseRewardedVideo()",
                "AndroidAgent.onCallRewardedVideo()", "AndroidAgent.onCloseRewardedVideo()"), UnityPlayer.messages);
    }

    @Test
    public void policyPagesOpen() {
        bridge.showPrivacy();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title must match, and so must the first line of its message body.
        assertEquals("隐私政策", shadowOf(privacy).getTitle().toString());
        assertEquals("隐私政策", shadowOf(privacy).getMessage().toString().split("\n")[0]);
        bridge.showUser();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户协议", shadowOf(agreement).getTitle().toString());
        assertEquals("用户协议", shadowOf(agreement).getMessage().toString().split("\n")[0]);
    }
}
