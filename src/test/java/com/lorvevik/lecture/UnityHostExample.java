package com.lorvevik.lecture;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

/**
 * Example, not part of the test run: does the game's part as its C# would, on the launcher
 * activity. Run it with `mvn -q test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false`.
 */
public class UnityHostExample extends ToolHost {
    @Test
    public void run() {
        // Each tool is a fragment that attaches when the main looper runs, as between Unity's frames.
        BarTools.GetInstance("Main");
        NewBarTools.GetInstance("Main");
        MarketTool.GetInstance("Main");
        ShockTools.GetInstance("Main");
        idle();

        BarTools.GetInstance("Main").SetState(3);
        NewBarTools.GetInstance("Main").SetDarkBar();
        int markets = MarketTool.GetInstance("Main").hasAnyMarketInstalled();
        ShockTools.GetInstance("Main").StartShock(new long[] {0, 200, 100, 200}, -1);
        idle();

        System.out.println("window flags: 0x" + Integer.toHexString(tool.getWindow().getAttributes().flags));
        System.out.println("system UI visibility: 0x" + Integer.toHexString(tool.getWindow().getDecorView().getSystemUiVisibility()));
        System.out.println("markets installed: " + markets);
        System.out.println("messages to Unity: " + UnityPlayer.messages);
    }
}
