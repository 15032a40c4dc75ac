/*
 * Exercises MyMusicTool against a real MyService under Robolectric. The bind is answered with the
 * service's own binder, and calls made before the main looper idles are dropped. ShadowMediaPlayer
 * is told that the two paths last 180000 and 5000 ms, and the create listener keeps the player
 * that the service builds. Timer tests fire the scheduled PendingIntent by hand to reach
 * AlarmReceiver.
 */
package com.lorvevik.lecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

public class MusicTest extends ToolHost {
    private static final String PATH = "/sdcard/music/one.mp3";
    private static final String PATH2 = "/sdcard/music/two.mp3";
    private MediaPlayer player;
    private MyMusicTool music;

    @Before
    public void bind() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new MediaInfo(180000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH2), new MediaInfo(5000, 0));
        // This must be set before buildService, because MyService creates its MediaPlayer as a
        // field when it is constructed; player then refers to that one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        // AlarmReceiver's static fields are cleared so that a timer from an earlier test can't
        // carry over.
        AlarmReceiver.endType = 0;
        AlarmReceiver.param = null;
        MyService service = Robolectric.buildService(MyService.class).create().get();
        shadowOf(tool.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(tool, MyService.class), service.onBind(null));
        music = MyMusicTool.GetInstance();
        music.BindService();
    }

    @Test
    public void playsPausesLoopsAndStops() {
        idle();
        music.SetMusicPath(PATH);
        music.PlayMusic();
        assertTrue(player.isPlaying());
        music.PauseMusic();
        assertFalse(player.isPlaying());
        music.SetMusicLoop(true);
        music.SetVolume(0.5f);
        assertTrue(player.isLooping());
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(0.5f, shadowOf(player).getRightVolume(), 0f);
        assertEquals(180000, music.GetLength());
        music.SeekToPosition(42000);
        // Runs the queued work before the position is read back.
        idle();
        assertEquals(42000, player.getCurrentPosition());

        // After StopMusic, the player needs SetMusicPath again before it can play.
        music.StopMusic();
        music.SetMusicPath(PATH);
        music.PlayMusic();
        assertTrue(player.isPlaying());

        // Unbinding stops playback and stops the service.
        music.UnBindService();
        assertFalse(player.isPlaying());
        assertEquals(MyService.class.getName(),
                shadowOf(tool.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void callsBeforeTheBindAreNoOps() {
        music.SetMusicPath(PATH);
        music.PlayMusic();
        music.SetTimer(60, 1, PATH2);
        // The length of 0 and the missing alarm show that none of the three calls reached the
        // service.
        assertEquals(0, music.GetLength());
        assertFalse(player.isPlaying());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void timerStopsThenPlaysTheSecondTrackAndVibrates() throws Exception {
        idle();
        music.SetMusicPath(PATH);
        music.SetMusicLoop(true);
        music.PlayMusic();
        long now = System.currentTimeMillis();
        music.SetTimer(60, 1, PATH2);
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // 60 seconds becomes now + 60000 ms, with 2000 ms of slack for the time that passes
        // between the two clock reads.
        assertEquals(now + 60000, alarm.triggerAtTime, 2000);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Sending the alarm's PendingIntent by hand delivers the broadcast to AlarmReceiver;
        // idle() lets it run.
        alarm.operation.send();
        idle();
        assertTrue(player.isPlaying());
        // Type 1 stopped the looping track and started PATH2 without looping (length 5000), with a
        // 3000 ms vibration.
        assertFalse(player.isLooping());
        assertEquals(5000, music.GetLength());
        Vibrator vibrator = (Vibrator) tool.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(3000, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void timerOfTypeZeroOnlyStopsAndClearTimerCancels() throws Exception {
        idle();
        music.SetMusicPath(PATH);
        music.PlayMusic();
        music.SetTimer(60, 0, PATH2);
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        assertFalse(player.isPlaying());
        // Type 0 only stops: the length is still PATH's 180000, so PATH2 was not loaded.
        assertEquals(180000, music.GetLength());

        music.SetTimer(60, 0, "");
        // ClearTimer cancels the alarm that the preceding SetTimer scheduled.
        music.ClearTimer();
        assertNull(alarms().peekNextScheduledAlarm());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) tool.getSystemService(Context.ALARM_SERVICE));
    }
}
