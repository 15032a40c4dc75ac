/*
 * Reacts to a broadcast by stopping the shared music player and then, when endType is 1 and param
 * holds a non-empty path, playing that file once and vibrating for 3000 ms.
 */
package com.lorvevik.lecture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

public class AlarmReceiver extends BroadcastReceiver {
     /**
      * Both statics are written by MyMusicTool.SetTimer.
      */
     public static String param;   // 定时结束后播放的音乐路径
     public static int endType;   // 结束类型，1 为播放音乐并振动
    @Override
    public void onReceive(Context context, Intent intent) {
        MyMusicTool.GetInstance().StopMusic();
        endAction();
    }
    void endAction(){
        if(endType==1&&param!=null&&!param.isEmpty()){
            MyMusicTool.GetInstance().SetMusicPath(param);
            MyMusicTool.GetInstance().SetMusicLoop(false);
            MyMusicTool.GetInstance().PlayMusic();
            Vibrator vibrator = (Vibrator)Tool.toolActivity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(3000);
        }
    }
}
