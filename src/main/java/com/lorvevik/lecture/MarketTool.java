/*
 * Keeps one retained, view-less fragment on the Unity activity and uses it to start other apps: a
 * view intent for a given URI, a count of apps that answer market links, and launches of two fixed
 * packages. The two launch methods catch every exception, so a failed launch is silent.
 */
package com.lorvevik.lecture;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class MarketTool extends Fragment {
    private static final String TAG = "MarketTool";
    private static MarketTool Instance;
    private String gameObjectName;

    public static MarketTool GetInstance(String message) {
        if (Instance == null) {
            Instance = new MarketTool();
            Instance.gameObjectName = message;
            if  (UnityPlayer.currentActivity.isDestroyed()) {
                return null;
            }
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(Instance, TAG).commitAllowingStateLoss();
        }
        return Instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
    /**
     * An empty packageName leaves any matching app free to handle the URI; otherwise only that
     * package is asked. Nothing starts once the activity is destroyed.
     */
    public void  OpenMarket(String uri,String packageName){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if(!packageName.isEmpty())
            intent.setPackage(packageName);
        if  (!UnityPlayer.currentActivity.isDestroyed()) {
            UnityPlayer.currentActivity.startActivity(intent);
        }
    }
    /**
     * Returns how many activities resolve a market details URI with MATCH_DEFAULT_ONLY; 0 means
     * none can open such links.
     */
    public int hasAnyMarketInstalled() {
        Intent  i  =  new  Intent();
        i.setData(Uri.parse( "market://details?id=android.browser" ));
        List<ResolveInfo> rs  =  UnityPlayer.currentActivity.getApplicationContext().getPackageManager().queryIntentActivities(i,  PackageManager.MATCH_DEFAULT_ONLY) ;
        return  rs.size() ;
    }
    public void OpenWeChat(){
        try {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            // Goes through the fragment's startActivity, which needs the fragment attached to an
            // activity.
            startActivity(intent);
        } catch (Exception e) {
        }
    }
    public void OpenQQ(){
        try {
            // getLaunchIntentForPackage returns null when the package has no launch entry; the
            // failure that follows is caught below.
            Intent intent = UnityPlayer.currentActivity.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
            startActivity(intent);
        } catch (Exception e) {
        }

    }
}
