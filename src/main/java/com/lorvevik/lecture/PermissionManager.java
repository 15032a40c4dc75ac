/*
 * A headless fragment, created once and attached to Unity's current activity, asks for Android
 * permissions for Unity scripts and reports back through UnitySendMessage. Unity calls GetInstance
 * first, then SetRequestPermission, which turns indices into permission names in the shared static
 * list and calls RequestAllPermission. If every permission is already granted, the callback is
 * sent at once and true is returned. Otherwise a system request starts, false is returned, and
 * onRequestPermissionsResult sends the same callback later. invokeGoName and invokeMethod hold the
 * pending callback, and emptying invokeMethod after sending stops it from firing twice.
 */
package com.lorvevik.lecture;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager extends Fragment {
	
	private static final String TAG = "PermissionMgr";

	private static final boolean DEBUG = false;

	public static final int NONE = 0;

	/**
	 * Shared by every caller. It starts as camera plus write storage, SetRequestPermission
	 * replaces it, and RequestAllPermission reads it.
	 */
	static  String[] permissions = new String[] {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE} ;
	/**
	 * Later calls return the existing instance and ignore goName. On API 17 and up, a destroyed
	 * activity resets Instance to null so a later call can retry. Below API 17 the instance is
	 * returned without being added to the fragment manager.
	 */
	public static PermissionManager GetInstance(String goName)
	{		
		if (Instance == null)
		{
			Instance = new PermissionManager();
			Instance.gameObjectName = goName;
			
			// Activity.isDestroyed() requires API 17
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				if (UnityPlayer.currentActivity.isDestroyed())//如果api >=17,调用isDestroyed()方法。
				{
					Instance = null;
					return null;
				}
				UnityPlayer.currentActivity.getFragmentManager()
										   .beginTransaction()
										   .add(Instance, TAG)
										   .commitAllowingStateLoss(); //add允许丢失数据，正常add的话，如果activity的状态已经保存了，在提交会抛出IllegalStateException	
			}
		}
		return Instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this same object across activity recreation, such as rotation, so the static
		// Instance still points at the fragment that receives permission results.
		setRetainInstance(true);
	}


	/**
	 * The index order is what Unity callers rely on: 0 camera, 1 write storage, 2 contacts, 3
	 * phone state, 4 all-files access.
	 */
	String[] PERMISSIONSET = new String[] 
	{ 
			  Manifest.permission.CAMERA,						//相机
			  Manifest.permission.WRITE_EXTERNAL_STORAGE,    	//写入
			  Manifest.permission.READ_CONTACTS,				//联系人
              Manifest.permission.READ_PHONE_STATE,            //手机状态
			  android.Manifest.permission.MANAGE_EXTERNAL_STORAGE  //所有访问权
	};       
	/**
	 * Each entry indexes PERMISSIONSET, e.g. {0, 1} asks for camera and write storage. Replaces
	 * the static permissions list, then requests it. goName and methodName name the Unity object
	 * and method that are told when the request finishes.
	 */
	public boolean SetRequestPermission( int[] permissionSet, String goName, String methodName)
	{
		invokeGoName = goName;
		invokeMethod = methodName;
		// An empty permissionSet leaves permissions empty, so RequestAllPermission finds nothing
		// missing, sends the callback and returns true. An index outside 0 to 4 throws
		// ArrayIndexOutOfBoundsException from the loop.
		int len = permissionSet.length;
		permissions = new String[len];
		for(int i =0;i<len ; i++)
		{
			permissions[i] = PERMISSIONSET[permissionSet[i]];
		}
		
		return RequestAllPermission();
	}

	//获取权限
	List<String> mPermissionList = new ArrayList<>();
	private final int mRequestCode = 100;//权限请求码
	
	public boolean RequestAllPermission()
	{
		// The list is reused across calls, so entries from an earlier check would otherwise force
		// a request.
		mPermissionList.clear();//清空已经允许的没有通过的权限
		//逐个判断你要的权限是否已经通过
		if(UnityPlayer.currentActivity != null )
		{
			for (int i = 0; i < permissions.length; i++) {
				// All-files access is granted in system settings, not by a runtime request.
				boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permissions[i])
						? Environment.isExternalStorageManager()
						: ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,permissions[i]) == PackageManager.PERMISSION_GRANTED;
				if (!granted) {
					mPermissionList.add(permissions[i]);//添加还未授予的权限到mPermissionList中
				}
			}
			//申请权限
			if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// The whole list is passed, including permissions already granted.
					// Fragment.requestPermissions exists from API 23 and delivers the result to
					// this fragment. It is posted so the add committed in GetInstance has run.
					new Handler(Looper.getMainLooper()).post(() -> requestPermissions( permissions, mRequestCode));
				}else{
					ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissions, mRequestCode);
				}
				// False here means the answer is pending, not that anything was denied.
				return false;//返回消息在 onRequestPermissionsResult
			}else{
				// The payload is always empty. Clearing invokeMethod means a repeat call without a
				// new SetRequestPermission sends nothing.
				if(invokeMethod != null && invokeGoName!=null && !invokeMethod.isEmpty()  )
				{
					UnityPlayer.UnitySendMessage(invokeGoName, invokeMethod, "");
					invokeMethod = "";
				}
			}

		}else{
			// With no activity, nothing is checked and no callback is sent.
			return false;
		}
		//说明权限都已经通过，可以做你想做的事情去
		return true;
	}
	
	AlertDialog mPermissionDialog;
	/**
	 * The dialog is built on the first call and reused afterwards. Its positive button opens this
	 * package's app-details settings screen.
	 */
	private void showPermissionDialog()
	{
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(getActivity())
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();

                            Uri packageURI = Uri.parse("package:" + "com.lorvevik.lecture");
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                        }
                    }).create();
        }
		mPermissionDialog.show();
	}
	
	private void cancelPermissionDialog()
	{
		mPermissionDialog.cancel();
	}
	//请求权限后回调的方法
	//参数： requestCode  是我们自己定义的权限请求码
	//参数： permissions  是我们请求的权限名称数组
	//参数： grantResults 是我们在弹出页面后是否允许权限的标识数组，数组的长度对应的是权限名称数组的长度，数组的数据0表示允许权限，-1表示我们点击了禁止权限
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results with any other request code go only to super.
		if (mRequestCode == requestCode ) {
			boolean hasPermissionDismiss = false;//有权限没有通过
			for (int value : grantResults) {
				if (value == PackageManager.PERMISSION_DENIED) {
					hasPermissionDismiss = true;
					break;
				}
			}
			// The callback is sent whether or not something was denied, so the Unity side must
			// check the state again to learn the outcome.
			if(invokeMethod != null && !invokeMethod.isEmpty() ){
				UnityPlayer.UnitySendMessage(invokeGoName, invokeMethod, "");
				invokeMethod = "";
			}
		}
	}

	private static PermissionManager Instance = null;
	
	/**
	 * Set from the first caller's goName in GetInstance.
	 */
	private String gameObjectName;
	//------------------------------------------
	private String invokeGoName= "";
	private String invokeMethod = "";
}
