/*
 * Attaches one retained, view-less fragment to the current Unity activity and uses it to switch
 * the window's system bars. GetInstance creates and queues the fragment once, and SetState turns
 * one of five numbered states into window flags and decor-view visibility bits on the UI thread.
 * Both results go through setters that remember the last value written and skip identical writes.
 * The dim and color statics are only read here, so at their defaults the low-profile and
 * bar-background bits stay off.
 */
package com.lorvevik.lecture;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class BarTools extends Fragment {
    private static final String TAG = "MyPlugin3";
    private static BarTools Instance;

    private static boolean _isStatusBarTranslucent;
    private static boolean _dimmed;
    private String gameObjectName;
    private static int DEFAULT_BACKGROUND_COLOR = Color.BLACK;
    private static int _navigationBarColor = DEFAULT_BACKGROUND_COLOR;
    private static int _statusBarColor = DEFAULT_BACKGROUND_COLOR;

    /**
     * Later calls return the same object and ignore message. If the activity is already destroyed,
     * Instance is reset and null is returned, so the next call tries again.
     */
    public static BarTools GetInstance(String message) {
        if (Instance == null) {
            Instance = new BarTools();
            Instance.gameObjectName = message;
            if  (UnityPlayer.currentActivity.isDestroyed()) {
                Instance = null;
                return null;
            }
            // commitAllowingStateLoss does not throw if the activity state is already saved; the
            // add runs later, so the window is reached through UnityPlayer.currentActivity.
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(Instance, TAG).commitAllowingStateLoss();
        }
        return Instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
    public void HideNavigationBar(){
        // Writes the decor view directly without touching systemUiVisibilityValue, so a later
        // SetState whose result equals that cached value will not rewrite it.
        UnityPlayer.currentActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);//设置全屏

    }
    public void ShowNavigationBar(){
        UnityPlayer.currentActivity.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE);

    }
    private int flagsValue;
    private void setFlags(int value)
    {
        // The cache starts at 0, so a first computed value of 0 is never written.
        if (flagsValue != value)
        {
            flagsValue = value;
            // The all-ones mask replaces every window flag, so any flag SetState did not compute
            // is cleared.
            UnityPlayer.currentActivity.getWindow().setFlags(flagsValue, 0xffffffff);
        }
    }
    private int systemUiVisibilityValue;
    private void setSystemUiVisibility(int value)
    {
        if (systemUiVisibilityValue != value)
        {
            systemUiVisibilityValue = value;
            UnityPlayer.currentActivity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibilityValue);
        }
    }

    public void SetState(int newState) {
        // Window changes must happen on the UI thread, so the whole computation is posted there.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int systemUiVisibility = 0;

                if (_dimmed) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }

                int flags = 0;

                if (_navigationBarColor != DEFAULT_BACKGROUND_COLOR || _statusBarColor != DEFAULT_BACKGROUND_COLOR) {
                    flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
                }

                // Values other than 1 to 4 act like 0. Example: state 2 with default statics
                // yields flags FORCE_NOT_FULLSCREEN | LAYOUT_IN_SCREEN and visibility
                // LAYOUT_FULLSCREEN.
                switch (newState) {
                    case 0: { // Unknown
                        break;
                    }
                    case 1: { // Visible
                        _isStatusBarTranslucent = false;
                        flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                        break;
                    }
                    case 2: { // VisibleOverContent
                        _isStatusBarTranslucent = false;
                        flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                        flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                        break;
                    }
                    case 3: { // TranslucentOverContent
                        _isStatusBarTranslucent = true;
                        flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                        flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                        flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                        systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        break;
                    }
                    case 4: { // Hidden
                        flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                        // _isStatusBarTranslucent keeps what the last state 1, 2 or 3 left, so
                        // hiding after state 3 keeps the translucent status flag.
                        if (_isStatusBarTranslucent)
                            flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                        break;
                    }
                }

                setFlags(flags);
                setSystemUiVisibility(systemUiVisibility);
            }
        });
    }
}
