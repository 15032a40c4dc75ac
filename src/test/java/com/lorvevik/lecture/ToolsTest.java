/*
 * Robolectric checks of the tools that the game calls on the live Tool activity. Window tools are
 * judged by the window's flags and the decor view's system UI visibility, each masked to the bits
 * the tool is expected to set. The other tools are judged by started intents, messages to Unity,
 * returned values and the vibrator's state. Several tests idle the main looper after GetInstance
 * so queued work finishes before the calls.
 */
package com.lorvevik.lecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Arrays;
import java.util.List;

/** The start and the tools that the game calls on the running activity. */
public class ToolsTest extends ToolHost {
    private int flags() {
        return tool.getWindow().getAttributes().flags;
    }

    private int visibility() {
        return tool.getWindow().getDecorView().getSystemUiVisibility();
    }

    @Test
    public void launcherActivityIsTheUnityHost() {
        assertSame(tool, Tool.toolActivity);
        assertSame(tool, UnityPlayer.currentActivity);
    }

    @Test
    public void barToolsStatesAndNavigationBar() {
        BarTools bar = BarTools.GetInstance("Main");
        bar.HideNavigationBar();
        // HideNavigationBar acts at once, before any idle.
        assertEquals(0x6, visibility());
        idle();
        bar.SetState(3);
        // Masking limits the check to the flag bits that state 3 sets, whatever else the window
        // carries.
        assertEquals(0x04000900, flags() & 0x04000900);
        assertEquals(0x2400, visibility());
        bar.ShowNavigationBar();
        // ShowNavigationBar clears every visibility bit.
        assertEquals(0, visibility());
    }

    @Test
    public void newBarToolsDarkPreset() {
        NewBarTools bar = NewBarTools.GetInstance("Main");
        idle();
        bar.SetDarkBar();
        // The dark preset also asks Unity to leave full screen.
        assertTrue(UnityPlayer.messages.contains("Main.ForceSetNotFullScreen()"));
        assertEquals(0x84000980, flags() & 0x84000980);
        assertEquals(0x2400, visibility());
        // The status bar colour is 0, and the tool reports DarkThem as its state.
        assertEquals(0, tool.getWindow().getStatusBarColor());
        assertEquals(NewBarTools.States.DarkThem, bar.GetStatusBarState());
    }

    @Test
    public void newBarToolsHiddenKeepsTranslucencyOnlyAfterATranslucentState() {
        NewBarTools bar = NewBarTools.GetInstance("Main");
        idle();
        bar.SetHiddenBar();
        // A first hidden call sets these window flags and the 0x2 visibility bit, but not
        // 0x04000000.
        assertEquals(0x580, flags() & 0x580);
        assertEquals(0x2, visibility() & 0x2);
        assertEquals(0, flags() & 0x04000000);
        bar.SetDarkBar();
        bar.SetHiddenBar();
        // After the dark preset, which sets 0x04000000, a hidden call keeps that bit.
        assertEquals(0x04000580, flags() & 0x04000580);
    }

    @Test
    public void marketToolOpensAndCountsMarkets() {
        MarketTool market = MarketTool.GetInstance("Main");
        idle();
        market.OpenMarket("market://details?id=x", "com.x");
        Intent started = shadowOf(tool).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // A package narrows the view intent to that app; an empty package leaves it unset.
        assertEquals("com.x", started.getPackage());
        market.OpenMarket("market://details?id=x", "");
        assertNull(shadowOf(tool).getNextStartedActivity().getPackage());

        // No activity resolves a market details URI yet.
        assertEquals(0, market.hasAnyMarketInstalled());
        ResolveInfo resolver = new ResolveInfo();
        resolver.activityInfo = new ActivityInfo();
        resolver.activityInfo.packageName = "com.market";
        resolver.activityInfo.name = "Details";
        // The resolver is registered for an intent that carries only that data URI, and the count
        // becomes 1.
        shadowOf(tool.getPackageManager()).addResolveInfoForIntent(
                new Intent().setData(Uri.parse("market://details?id=android.browser")), resolver);
        assertEquals(1, market.hasAnyMarketInstalled());
    }

    @Test
    public void marketToolOpensWeChatAndIgnoresAbsentQQ() {
        MarketTool market = MarketTool.GetInstance("Main");
        idle();
        market.OpenWeChat();
        // The first opener starts an explicit component.
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(tool).getNextStartedActivity().getComponent().getClassName());
        market.OpenQQ();
        // The second opener starts nothing, since its app is absent here.
        assertNull(shadowOf(tool).getNextStartedActivity());
    }

    @Test
    public void permissionManagerTellsUnityAtOnceWhenGranted() {
        // With the camera granted, external storage present and manage-external-storage allowed,
        // nothing is left to ask, so SetRequestPermission returns true and calls back at once.
        shadowOf(tool.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(tool.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), tool.getPackageName(), AppOpsManager.MODE_ALLOWED);
        PermissionManager manager = PermissionManager.GetInstance("Main");
        idle();
        assertTrue(manager.SetRequestPermission(new int[] {0, 4}, "Main", "OnPerm"));
        assertEquals(List.of("Main.OnPerm()"), UnityPlayer.messages);
    }

    @Test
    public void permissionManagerRequestsAndTellsUnityAfterTheResult() {
        PermissionManager manager = PermissionManager.GetInstance("Main");
        // With the camera permission missing, it returns false and starts the permission dialog,
        // asking only for CAMERA.
        assertFalse(manager.SetRequestPermission(new int[] {0}, "Main", "OnPerm"));
        idle();
        Intent request = shadowOf(tool).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        assertTrue(UnityPlayer.messages.isEmpty());
        // A denied result (-1) under code 100 still sends the callback message, so Unity is told
        // after the answer, not only when the permission is granted.
        manager.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA}, new int[] {-1});
        assertEquals(List.of("Main.OnPerm()"), UnityPlayer.messages);
    }

    @Test
    public void shockToolsVibratesStopsAndCancelsOnStop() {
        ShockTools shock = ShockTools.GetInstance("Main");
        idle();
        ShadowVibrator vibrator = shadowOf((Vibrator) tool.getSystemService(Context.VIBRATOR_SERVICE));
        long[] pattern = {0, 200, 100, 200};
        shock.StartShock(pattern, -1);
        assertTrue(vibrator.isVibrating());
        assertTrue(Arrays.equals(pattern, vibrator.getPattern()));
        // A null pattern leaves the previous pattern in place.
        shock.StartShock(null, 0);
        assertTrue(Arrays.equals(pattern, vibrator.getPattern()));
        shock.StopShock();
        assertFalse(vibrator.isVibrating());

        shock.StartShock(pattern, 1);
        assertTrue(vibrator.isVibrating());
        // Pausing and stopping the activity cancels a repeating vibration.
        controller.pause().stop();
        assertFalse(vibrator.isVibrating());
    }
}
