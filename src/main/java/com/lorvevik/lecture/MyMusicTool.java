/*
 * Single shared front for the bound MyService that forwards playback, volume, seek and timer
 * calls. BindService must run first, with Tool.toolActivity set; until onServiceConnected stores
 * the service, every forwarding call does nothing and GetLength returns 0. SetTimer also leaves
 * the end action in AlarmReceiver's statics for the receiver to read.
 */
package com.lorvevik.lecture;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MyMusicTool {

    private static MyMusicTool Instance;
    private MyService musicService;
    public static MyMusicTool GetInstance(){
        if(Instance==null){
            Instance=new MyMusicTool();
        }
        return Instance;
    }
    public void BindService(){
        Intent intent = new Intent(Tool.toolActivity,MyService.class);
        // Starting as well as binding keeps the service alive apart from this binding;
        // UnBindService undoes both.
        Tool.toolActivity.bindService(intent, serviceConnection,Context.BIND_AUTO_CREATE);
        Tool.toolActivity.startService(intent);
    }
    public void UnBindService(){
        // Playback and timer are stopped first, while musicService is still usable.
        StopMusic();
        ClearTimer();
        Tool.toolActivity.unbindService(serviceConnection);
        Intent intent = new Intent(Tool.toolActivity,MyService.class);
        Tool.toolActivity.stopService(intent);
    }
    public void SetMusicPath(String path){
        if(musicService!=null)
            musicService.setMusicPath(path);
    }
    public void PlayMusic(){
        if(musicService!=null){
            musicService.play();
        }
    }
    public void PauseMusic(){
        if(musicService!=null){
            musicService.pause();
        }
    }
    public void StopMusic(){
        if(musicService!=null)
            musicService.stop();
    }
    public void SetMusicLoop(boolean value){
        if(musicService!=null)
            musicService.setLooping(value);
    }
    public void SetVolume(float value){
        if(musicService!=null)
            musicService.setVolume(value);
    }
    public int GetLength(){
        if(musicService!=null)
            return musicService.getLength();
        return 0;
    }
    public void SeekToPosition(int value){
        if(musicService!=null)
            musicService.seekToPosition(value);
    }
    public void ClearTimer(){
        if(musicService!=null)
            musicService.clearTimer();
    }
    /**
     * The end settings are stored only when connected, so a call before connection leaves the
     * previous AlarmReceiver values in place.
     */
    public void SetTimer(long second,int stype,String param){
        if(musicService!=null) {
            AlarmReceiver.endType=stype;
            AlarmReceiver.param=param;
            musicService.setStopTimer(second);
        }
    }
    /**
     * Its callbacks are the only writers of musicService, which is null until connection and again
     * after the connection is lost.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MyService.MyBinder myBinder=(MyService.MyBinder) service;
            musicService = myBinder.getService(); //获取service,调用里面的自定义方法
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };
}
