/*
 * Setup screen that picks one of two layouts at creation: checkboxes for notification-listener
 * access and the overlay permission, or, once both are granted, a single button that toggles the
 * switch stored in FunctionConfig. onCreate makes the choice through checkConfig and keeps it in
 * ViewString. onStart refreshes whichever view was built from the current state. onStop turns the
 * switch on when the setup screen is left with both permissions granted. The overlay checkbox is
 * hidden, and its click does nothing, unless a MIUI version name is read from system properties;
 * in that case it opens the MIUI permission editor.
 */
package com.jaltezo.supershow.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.jaltezo.supershow.R;
import com.jaltezo.supershow.configdata.FunctionConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class MainActivity extends Activity {
    private CheckBox NotificationCheckBox;
    private CheckBox SuspendCheckBox;
    private Button mButton;
	private static final String TAG="MainActivity";
	private Context context=null;
	private WindowManager wm=null;
	private FunctionConfig functionConfig=null;
	private String ViewString=null;
	/**
	 * Flips the stored switch and sets the button's text and background to match the new state;
	 * the labels read on and off.
	 */
	class OnSwithcClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Resources resources=getResources();
			if(functionConfig.getConfigState()==false){
				functionConfig.setConfigState(true);
				mButton.setText("已开启");
				mButton.setBackground(resources.getDrawable(R.drawable.on_button));
			}else{
				functionConfig.setConfigState(false);
				mButton.setText("已关闭");
				mButton.setBackground(resources.getDrawable(R.drawable.off_button));
			}
		}
	}
    class onNotificationClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			openNotificationAccess();
		}
	}
    class onSuspendClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Does nothing on devices where no MIUI version name is found.
			String CurrentVersion=getSystemType();
			if(!"ROM_DEFAULT".equals(CurrentVersion)){
				openFolatWindowAccess(getMiuiSystemVersion());
			}
		}
	}

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context=getApplicationContext();
		// If this is the first getInstanse call in the process, it resets the stored switch to
		// off.
		functionConfig=FunctionConfig.getInstanse(getApplicationContext());
		wm=(WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// checkConfig runs only here, so granting both permissions later does not swap layouts
		// until the activity is created again.
		ViewString=checkConfig();
		View view=null;
		if("SWITCH_VIEW".equals(ViewString)){
			view=buildSwitchView();
		}else{
			view=buildConfigView();
		}
        setContentView(view);
    }
    @Override
	protected void onStart(){
    	super.onStart();
    	// The refresh must follow ViewString because only one view was built: mButton is null on
    	// the setup screen and the checkboxes are null on the switch screen.
    	if("SWITCH_VIEW".equals(ViewString)){
			recoverSwitchView();
		}else{
			recoverConfigView();
		}
    			
    }
	private void recoverSwitchView(){
		Resources resources=getResources();
		if(functionConfig.getConfigState()==true){
			mButton.setText("已开启");
			mButton.setBackground(resources.getDrawable(R.drawable.on_button));
		}else{
			mButton.setText("已关闭");
			mButton.setBackground(resources.getDrawable(R.drawable.off_button));
		}
	}
    private void recoverConfigView(){
    	// The checkboxes mirror the real grants each time the activity becomes visible, so
    	// returning from a settings page updates them.
    	Boolean isFloatWindowAccessState = isFloatWindowOpAllowed(context);
		if (isFloatWindowAccessState) {
			SuspendCheckBox.setChecked(true);
		} else {
			SuspendCheckBox.setChecked(false);
		}
		Boolean isNotificationAccessState = getNotificationAccessState();
		if (isNotificationAccessState) {
			NotificationCheckBox.setChecked(true);
		} else {
			NotificationCheckBox.setChecked(false);
		}
		String CurrentVersion = getSystemType();
		if ("ROM_DEFAULT".equals(CurrentVersion)) {
			SuspendCheckBox.setVisibility(View.INVISIBLE);
		}
    }
	public String getSystemType(){
		String miuiVersion = getMiuiSystemVersion();
		// A null or empty property value is mapped to ROM_DEFAULT, which the callers treat as not
		// MIUI.
		if(miuiVersion==null||"".equals(miuiVersion)){
			miuiVersion="ROM_DEFAULT";
		}
		return miuiVersion;
	}

    @Override
    protected void onStop() {
        super.onStop();
        // Only from the setup screen: when both grants are present on leaving, the feature is
        // switched on so the listener starts showing tickers without a press of the switch button.
        if(ViewString.equals("CONFIG_VIEW")){
            if(getNotificationAccessState()&&isFloatWindowOpAllowed(context)){
                functionConfig.setConfigState(true);
            }
        }
    }
	
	public String checkConfig(){
		String ViewString=null;
		if(getNotificationAccessState()&&isFloatWindowOpAllowed(context)){
			ViewString="SWITCH_VIEW";
		}else{
			ViewString="CONFIG_VIEW";
		}
		return ViewString;
	}
	
	private View buildConfigView(){
		View view=getLayoutInflater().inflate(R.layout.activity_config_main, null);
		NotificationCheckBox = (CheckBox) view.findViewById(R.id.NotificationCheckBox);
		NotificationCheckBox.setOnClickListener(new onNotificationClick());
		SuspendCheckBox = (CheckBox) view.findViewById(R.id.SuspendCheckBox);
		SuspendCheckBox.setOnClickListener(new onSuspendClick());
		return view;
	}
	private View buildSwitchView(){
		View view=getLayoutInflater().inflate(R.layout.activity_swithc_main, null);
		mButton = (Button) view.findViewById(R.id.buton);
		mButton.setOnClickListener(new OnSwithcClickListener());
		return view;
	}
	// 打开通知栏权限的方法
	private void openNotificationAccess() {
		// Opens the system page where the user grants notification-listener access; the state is
		// read back in onStart.
		startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
	}

	// 支持的通知权限状态判断方法
	private boolean getNotificationAccessState() {
		String pkgName = getPackageName();
		// The secure setting holds colon-separated flattened component names of the enabled
		// listeners; access counts as granted when any entry names a component in this package.
		final String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
		if (!TextUtils.isEmpty(flat)) {
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				final ComponentName cn = ComponentName.unflattenFromString(names[i]);
				// unflattenFromString gives null for an entry it cannot parse, and such entries
				// are skipped.
				if (cn != null) {
					if (TextUtils.equals(pkgName, cn.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/*
	 * 获取miui系统类型要抛出异常，要谨慎处理
	 */
	private String getMiuiSystemVersion() {
		BufferedReader reader = null;
		try {
			// Only the first line of the getprop output is returned; null or empty results are
			// mapped to ROM_DEFAULT by getSystemType.
			Process p = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
			reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			return reader.readLine();
		} catch (IOException e) {
			// After an IOException, null is returned once the finally block has closed the reader.
			Log.e(TAG, e.getMessage());
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/*
	 * 打开MIUI的权限管理页面，以便授予悬浮窗权限
	 */
	private void openFolatWindowAccess(String CurrentVersion) {
		PackageManager pm = context.getPackageManager();
		// The component is set only for V5, V6 and V7; for any other version name the intent
		// carries only the action.
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		try {
			pm.getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// V5 needs this app's own uid.
		if ("V5".equals(CurrentVersion)) {
			PackageInfo pInfo = null;
			try {
				pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			} catch (NameNotFoundException e) {
				Log.e(TAG, e.getMessage());
			}
			intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
			intent.putExtra("extra_package_uid", pInfo.applicationInfo.uid);
		} else if ("V6".equals(CurrentVersion)||"V7".equals(CurrentVersion)) {
			intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
			intent.putExtra("extra_pkgname", context.getPackageName());
		}
		// Any failure to start the editor, such as no matching activity, shows a short error toast
		// instead of ending the activity.
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "权限打开控制异常！", Toast.LENGTH_SHORT).show();
		}
	}
	

	/*
	 * 判断悬浮窗权限是否已授予，API 19及以上通过AppOpsManager反射判断
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static boolean isFloatWindowOpAllowed(Context context) {
		final int version = Build.VERSION.SDK_INT;
		// On API 19 and above the answer comes from AppOps; below that it tests one bit of the
		// application flags.
		if (version >= Build.VERSION_CODES.KITKAT) {
			return checkOp(context, 24); // 24 是AppOpsManager.OP_SYSTEM_ALERT_WINDOW的值
		} else {
			// True only when bit 27 of the application info flags is set.
			if ((context.getApplicationInfo().flags & 1 << 27) == 1 << 27) {
				return true;
			} else {
				return false;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static boolean checkOp(Context context, int op) {
		// Repeats the caller's version check so the method also works when called on its own;
		// below API 19 it logs and returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			try {
				Class c = AppOpsManager.class;
				Class[] paramsTypes = new Class[] { Integer.TYPE, Integer.TYPE, String.class };
				// Called outside a binder transaction, Binder.getCallingUid gives this process's
				// own uid, so the op is checked for this app.
				Object[] params = new Object[] { op, Binder.getCallingUid(), context.getPackageName() };
				Method method = c.getMethod("checkOp", paramsTypes);
				// The op is granted only when checkOp returns MODE_ALLOWED. Reflection failures
				// count as not granted.
				return (Integer) method.invoke(manager, params) == AppOpsManager.MODE_ALLOWED;
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		} else {
			Log.e(TAG, "Below API 19 cannot invoke!");
		}
		return false;
	}
}
