/*
 * Music playback service that clients bind to; MyBinder.getService hands back this instance, so
 * callers invoke its methods directly. One MediaPlayer lives as long as the service. setMusicPath
 * has to prepare a file before play, seek or getLength act on it, and onDestroy releases the
 * player. The sleep timer is an AlarmManager alarm whose PendingIntent is rebuilt the same way
 * both for setting it and for cancelling it.
 */
package com.lorvevik.lecture;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays one music file for MyMusicTool and runs the sleep timer that fires AlarmReceiver.
 */
public class MyService extends Service {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final MyBinder binder = new MyBinder();

    public class MyBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Resets the player and prepares it for the file, so it plays again after stop().
     */
    public void setMusicPath(String path) {
        try {
            // reset() returns the player to idle from any state, which is what lets a new data
            // source be set after play or stop.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IOException e) {
            // A file that can't be opened is only logged; the player stays unprepared and the call
            // returns normally.
            e.printStackTrace();
        }
    }

    public void play() {
        mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    public int getLength() {
        return mediaPlayer.getDuration();
    }

    public void seekToPosition(int position) {
        mediaPlayer.seekTo(position);
    }

    /**
     * Fires AlarmReceiver after that many seconds; an earlier timer is replaced.
     */
    public void setStopTimer(long second) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock milliseconds, so 60 seconds gives now + 60000, and the
        // alarm may wake the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + second * 1000, timerIntent());
    }

    public void clearTimer() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(timerIntent());
    }

    /**
     * Request code 0 and the same explicit intent make every call yield an equal PendingIntent,
     * which is why set replaces the earlier alarm and cancel finds it.
     */
    private PendingIntent timerIntent() {
        return PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }
}
