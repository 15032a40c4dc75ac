/*
 * Keeps a model of status-bar and navigation-bar state, dimming and colors for the current Unity
 * activity and turns it into window flags and decor-view visibility bits. Each public setter
 * stores a changed value and recomputes everything in applyUIStatesAndroid, which merges both bar
 * states, messages the named Unity object, and hands the results to two cached setters that post
 * the real window calls to the UI thread. Colors are posted separately. GetInstance creates,
 * queues and initialises one retained fragment, and the preset methods chain setters to reach
 * common layouts.
 */
package com.lorvevik.lecture;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class NewBarTools extends Fragment
{
    public enum States
    {
        Unknown,
        Visible,
        VisibleOverContent,
        TranslucentOverContent,
        Hidden,
        DarkThem,
    }
    private static final String TAG = "MyPlugin3";
    private static NewBarTools Instance;
    public static int FLAG_KEEP_SCREEN_ON = 0x00000080;
    /**
     * Plain bit values used instead of the platform constants; the window and visibility sets are
     * separate, so equal numbers in both, like 0x800, do not clash.
     */
    private static int VIEW_SYSTEM_UI_FLAG_VISIBLE = 0x00000000;
    private static int VIEW_SYSTEM_UI_FLAG_LOW_PROFILE = 0x00000001;
    private static int VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION = 0x00000002;
    private static int VIEW_SYSTEM_UI_FLAG_FULLSCREEN = 0x00000004;
    private static int VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE = 0x00000100;
    private static int VIEW_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = 0x00000200;
    private static int VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 0x00000400;
    private static int VIEW_SYSTEM_UI_FLAG_IMMERSIVE = 0x00000800;
    private static int VIEW_SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 0x00001000;
    private static int SYSTEM_UI_FLAG_LIGHT_STATUS_BAR = 0x00002000;

    private static int WINDOW_FLAG_FORCE_NOT_FULLSCREEN = 0x00000800;
    private static int WINDOW_FLAG_FULLSCREEN = 0x00000400;
    private static int WINDOW_FLAG_LAYOUT_IN_SCREEN = 0x00000100;
    private static int WINDOW_FLAG_TRANSLUCENT_STATUS = 0x04000000;
    private static int WINDOW_FLAG_TRANSLUCENT_NAVIGATION = 0x08000000;
    /**
     * This is the int sign bit, so any flags value holding it is negative; setFlags only compares
     * for equality.
     */
    private static int WINDOW_FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = 0x80000000;

    /**
     * Both start as Visible, which init applies once on first creation.
     */
    private States _statusBarState = States.Visible;
    private States _navigationBarState = States.Visible;

    private int DEFAULT_BACKGROUND_COLOR = Color.BLACK;
    private int _statusBarColor;
    /**
     * Initializers run in order, so DEFAULT_BACKGROUND_COLOR is already set and this chain gives
     * both colors black.
     */
    private int _navigationBarColor = _statusBarColor = DEFAULT_BACKGROUND_COLOR;

    private boolean _isStatusBarTranslucent;
    private boolean _isNavigationBarTranslucent;

    private boolean _dimmed;

    private String gameObjectName;

    /**
     * Only the first call runs init. With defaults it computes flags FORCE_NOT_FULLSCREEN and
     * visibility 0; the flags differ from the cached 0 and are posted, while the visibility equals
     * it and is skipped.
     */
    public static NewBarTools GetInstance(String message) {
        if (Instance == null) {
            Instance = new NewBarTools();
            Instance.gameObjectName = message;
            if  (UnityPlayer.currentActivity.isDestroyed()) {
                Instance = null;
                return null;
            }
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(Instance, TAG).commitAllowingStateLoss();
            Instance.init();
        }
        return Instance;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

    }
    public void init() {
        applyUIStates();
        applyUIColors();
    }
    private void applyUIStates() {
        applyUIStatesAndroid();
    }
    private void applyUIColors() {
        applyUIColorsAndroid();
    }
    private void applyUIStatesAndroid() {
        int systemUiVisibility = VIEW_SYSTEM_UI_FLAG_VISIBLE;

        if (_dimmed) {
            systemUiVisibility |= VIEW_SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        int flags = 0;

        // Any non-black color turns on bar-background drawing; color 0 (transparent) counts, since
        // it differs from Color.BLACK.
        if (_navigationBarColor != DEFAULT_BACKGROUND_COLOR|| _statusBarColor != DEFAULT_BACKGROUND_COLOR) {
            flags |= WINDOW_FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        }

        // The status state sets the base bits; the navigation switch below only adds to them.
        switch (_statusBarState) {
            case Unknown:
                break;
            case Visible:
            {
                _isStatusBarTranslucent = false;

                flags |= WINDOW_FLAG_FORCE_NOT_FULLSCREEN;
                break;
            }
            case VisibleOverContent:
            {
                _isStatusBarTranslucent = false;

                flags |= WINDOW_FLAG_FORCE_NOT_FULLSCREEN | WINDOW_FLAG_LAYOUT_IN_SCREEN;
                systemUiVisibility |= VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                break;
            }
            case TranslucentOverContent:
            {
                _isStatusBarTranslucent = true;

                flags |= WINDOW_FLAG_FORCE_NOT_FULLSCREEN | WINDOW_FLAG_LAYOUT_IN_SCREEN | WINDOW_FLAG_TRANSLUCENT_STATUS| FLAG_KEEP_SCREEN_ON;
                systemUiVisibility |= VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                break;
            }
            // Same bits as TranslucentOverContent plus the light-status-bar visibility bit.
            case DarkThem:
            {
                _isStatusBarTranslucent = true;

                flags |= WINDOW_FLAG_FORCE_NOT_FULLSCREEN | WINDOW_FLAG_LAYOUT_IN_SCREEN | WINDOW_FLAG_TRANSLUCENT_STATUS | FLAG_KEEP_SCREEN_ON;
                systemUiVisibility |= VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

                break;
            }
            // _isStatusBarTranslucent is left as the last Visible, VisibleOverContent,
            // TranslucentOverContent or DarkThem status set it.
            case Hidden:
            {
                flags |= WINDOW_FLAG_FULLSCREEN | WINDOW_FLAG_LAYOUT_IN_SCREEN | FLAG_KEEP_SCREEN_ON;

                if (_isStatusBarTranslucent)
                    flags |= WINDOW_FLAG_TRANSLUCENT_STATUS;

                break;
            }
        }

        // DarkThem has no case here and, like Unknown, adds nothing.
        switch (_navigationBarState)
        {
            case Unknown:
                break;
            case Visible:
            {
                _isNavigationBarTranslucent = false;

                break;
            }
            case VisibleOverContent:
            {
                _isNavigationBarTranslucent = false;

                systemUiVisibility |= VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                break;
            }
            case TranslucentOverContent:
            {
                _isNavigationBarTranslucent = true;

                flags |= WINDOW_FLAG_TRANSLUCENT_NAVIGATION;
                systemUiVisibility |= VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                break;
            }
            // Hiding the navigation bar also forces fullscreen, whatever the status state.
            case Hidden:
            {
                flags |= WINDOW_FLAG_FULLSCREEN | WINDOW_FLAG_LAYOUT_IN_SCREEN | FLAG_KEEP_SCREEN_ON;
                if (_isStatusBarTranslucent)
                    flags |= WINDOW_FLAG_TRANSLUCENT_STATUS;
                systemUiVisibility |= VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                break;
            }
        }

        // Sent on every recompute, even when neither cached setter writes anything.
        UnityPlayer.UnitySendMessage(gameObjectName, "ForceSetNotFullScreen", "");
        setFlags(flags);
        setSystemUiVisibility(systemUiVisibility);
    }
    private int systemUiVisibilityValue;
    private void setSystemUiVisibility(int value)
    {
        // The cache starts at 0 and is updated before posting, so the posted run always reads the
        // latest value.
        if (systemUiVisibilityValue != value)
        {
            systemUiVisibilityValue = value;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    NewBarTools.this.setSystemUiVisibilityInThread();
                }
            });
        }
    }
    private void setSystemUiVisibilityInThread()
    {
        // The post runs later, when the fragment may be detached or the activity gone.
        if (getActivity() != null && !getActivity().isDestroyed())
        {
            // Writing 0 first makes the second call a change from the view's current value, so the
            // target bits are sent again even if the view already holds them.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(VIEW_SYSTEM_UI_FLAG_VISIBLE);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(systemUiVisibilityValue);
        }
    }
    private int flagsValue;
    private void setFlags(int value)
    {
        if (flagsValue != value)
        {
            flagsValue = value;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    NewBarTools.this.setFlagsInThread();
                }
            });
        }
    }
    private void setFlagsInThread()
    {
        if (getActivity() != null && !getActivity().isDestroyed()) {
            // The all-ones mask replaces every window flag with the computed set.
            getActivity().getWindow().setFlags(flagsValue, 0xffffffff);
        }
    }
    private void applyUIColorsAndroid() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyUIColorsAndroidInThread();
            }
        });
    }
    private void applyUIColorsAndroidInThread() {
        // Status and navigation bar colors need API 21; below it the values are kept but not
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UnityPlayer.currentActivity.getWindow().setStatusBarColor(_statusBarColor);
            UnityPlayer.currentActivity.getWindow().setNavigationBarColor(_navigationBarColor);
        }
    }

    public States GetNavigationBarState()
    {
        return _navigationBarState;
    }

    public void SetNavigationBarState(States value)
    {
        if (_navigationBarState != value)
        {
            _navigationBarState = value;
            applyUIStates();
        }
    }

    public States GetStatusBarState()
    {
        return _statusBarState;
    }

    public void SetStatusBarState(States value)
    {
        if (_statusBarState != value)
        {
            _statusBarState = value;
            applyUIStates();
        }
    }

    public boolean IsDimmmed()
    {
        return _dimmed;
    }

    public void SetDimmed(boolean value)
    {
        if (_dimmed != value)
        {
            _dimmed = value;
            applyUIStates();
        }
    }

    public int GetStatusBarColor()
    {
        return _statusBarColor;
    }

    /**
     * Colors are applied before states because the bar-background flag depends on them.
     */
    public void SetStatusBarColor(int value)
    {
        if (_statusBarColor != value)
        {
            _statusBarColor = value;
            applyUIColors();
            applyUIStates();
        }
    }

    public int GetNavigationBarColor()
    {
        return _navigationBarColor;
    }

    public void SetNavigationBarColor(int value)
    {
        if (_navigationBarColor != value)
        {
            _navigationBarColor = value;
            applyUIColors();
            applyUIStates();
        }
    }
    /**
     * Each setter recomputes at once. Final result: flags DRAWS_SYSTEM_BAR_BACKGROUNDS |
     * FORCE_NOT_FULLSCREEN | LAYOUT_IN_SCREEN | TRANSLUCENT_STATUS | FLAG_KEEP_SCREEN_ON =
     * 0x84000980, visibility LAYOUT_FULLSCREEN | LIGHT_STATUS_BAR = 0x2400.
     */
    public  void SetDarkBar(){
        SetStatusBarState(States.DarkThem);
        SetNavigationBarState(States.Visible);
        SetStatusBarColor(0);
    }
    public  void SetLightBar(){
        SetStatusBarState(States.TranslucentOverContent);
        SetNavigationBarState(States.Visible);
        SetStatusBarColor(0);
    }
    /**
     * If the status bar was last translucent, both Hidden cases add TRANSLUCENT_STATUS.
     */
    public void SetHiddenBar(){
        SetStatusBarState(States.Hidden);
        SetNavigationBarState(States.Hidden);
    }
    /**
     * Each step that changes a state recomputes; the end state matches SetLightBar apart from the
     * color, which is left as it was.
     */
    public void SetVisibleBar(){
        SetStatusBarState(States.Visible);
        SetNavigationBarState(States.Visible);

        SetStatusBarState(States.VisibleOverContent);
        SetStatusBarState(States.TranslucentOverContent);
    }
    /**
     * The Visible step first clears _isStatusBarTranslucent, so the final hidden status gets no
     * TRANSLUCENT_STATUS flag while navigation stays visible.
     */
    public void StatuBarHideNavBarShow(){
        SetStatusBarState(States.Visible);
        SetNavigationBarState(States.Visible);
        SetStatusBarState(States.Hidden);
    }
}
