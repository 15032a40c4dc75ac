/*
 * A retained headless fragment, attached once to Unity's current activity, plays vibration
 * patterns for Unity scripts. Unity calls GetInstance, then StartShock. The Vibrator fetched there
 * is kept in a field so StopShock or onStop can cancel it.
 */
package com.lorvevik.lecture;

import android.app.Fragment;
import android.app.Service;
import android.os.Bundle;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

public class ShockTools extends Fragment {

	private static final String TAG = "ShockTool";

	private static ShockTools Instance;
	
	public static ShockTools GetInstance(String goName)
	{
		if (Instance == null)
		{
			Instance = new ShockTools();
			Instance.gameObjectName = goName;

			if (UnityPlayer.currentActivity.isDestroyed())
			{
				Instance = null;
				return null;
			}
			UnityPlayer.currentActivity.getFragmentManager()
				.beginTransaction()
				.add(Instance, TAG)
				.commitAllowingStateLoss();
		}
		return Instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	Vibrator vibrator = null;

	/**
	 * Uses the Vibrator pattern form. For example, {0, 200, 100, 200} waits 0 ms, vibrates 200,
	 * pauses 100 and vibrates 200. repeat is the index to loop from, and -1 plays the pattern
	 * once.
	 */
	public void StartShock(long[] pattern, int repeat )
	{
		//震动需要 获取权限  <uses-permission android:name="android.permission.VIBRATE"/>
		if (UnityPlayer.currentActivity.isDestroyed())
		{
			return;
		}
		vibrator = (Vibrator)UnityPlayer.currentActivity.getSystemService(Service.VIBRATOR_SERVICE);
		// A null or empty pattern plays nothing, but the vibrator field is still set.
		if( pattern!=null && pattern.length>0 )
		{
			vibrator.vibrate(pattern, repeat);
		}
				
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops vibration when the activity leaves the foreground.
		if (vibrator != null)
		{
			vibrator.cancel();
		}
	}

	public void StopShock()
	{
		if (vibrator != null)
		{
			vibrator.cancel();
		}
	}

	private String gameObjectName;
	
}
