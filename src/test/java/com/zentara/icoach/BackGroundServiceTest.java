/*
 * Runs BackGroundService through Robolectric's service lifecycle. Starting it must post an ongoing
 * foreground notification whose intent opens AppActivity and start a looping MediaPlayer. A second
 * start must reuse that player, and destroy must remove the notification, release the player and
 * clear its field.
 */
package com.zentara.icoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BackGroundServiceTest {

    @Test
    public void playsTheTrackUnderAnOngoingNotificationUntilStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric plays no sound: it is told how long any track is.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ServiceController<BackGroundService> controller =
                Robolectric.buildService(BackGroundService.class, new Intent(app, BackGroundService.class)).create().startCommand(0, 1);
        BackGroundService service = controller.get();

        // The shadow records the notification passed when the service went to the foreground.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("上课中", notification.tickerText.toString());
        assertEquals("正在给学员上课", shadowOf(notification).getContentTitle().toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Firing the content intent is expected to start AppActivity.
        notification.contentIntent.send();
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The player is a private field read by reflection, so this string must match the
        // service's field name.
        MediaPlayer player = ReflectionHelpers.getField(service, "bgmediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // A second start keeps the one player.
        controller.startCommand(0, 2);
        // The same instance after the second startCommand, so a repeat start does not create
        // another player.
        assertEquals(player, ReflectionHelpers.getField(service, "bgmediaPlayer"));

        controller.destroy();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
        // END is the state a MediaPlayer reaches after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(ReflectionHelpers.getField(service, "bgmediaPlayer"));
    }
}
