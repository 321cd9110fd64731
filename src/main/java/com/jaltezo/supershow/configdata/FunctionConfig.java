/*
 * Keeps the feature's on/off switch and the last queued ticker text in one private preferences
 * file, reached through a lazily created shared instance. Constructing that instance writes the
 * switch back to off, so the first getInstanse call in a process clears any saved state. Later
 * calls reuse the instance and ignore the context they pass. Every setter commits synchronously,
 * so a getter called right after sees the new value.
 */
package com.jaltezo.supershow.configdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class FunctionConfig {
    public static final String APP_PROPERTY_CONFIG="APP_PROPERTY_CONFIG";
    public static final String SWITHC_STATE_CONFIG="SWITHC_STATE_CONFIG";
    public static final String VIEW_CONFIG="VIEW_CONFIG";
    private static FunctionConfig functionConfig=null;
    private SharedPreferences sharedPreferences=null;
    private Context context;
    private final static String OLDVALUE="OLDVALUE";
    private final static String TAG="FunctionConfig";
    private FunctionConfig(Context context){
        this.context=context;
        sharedPreferences=context.getApplicationContext().getSharedPreferences(APP_PROPERTY_CONFIG, Context.MODE_PRIVATE);
        setConfigState(false);
    }
    public static FunctionConfig getInstanse(Context context){
        if(functionConfig==null){
            functionConfig=new FunctionConfig(context);
        }
        return functionConfig;
    }
    public Boolean getConfigState(){
        // Reads false when the switch was never written.
        return sharedPreferences.getBoolean(SWITHC_STATE_CONFIG, false);
    }
    public void setConfigState(Boolean b){
        Editor editor=sharedPreferences.edit();
        editor.putBoolean(SWITHC_STATE_CONFIG, b);
        editor.commit();
    }
    public void setOldValue(String value){
        Editor editor=sharedPreferences.edit();
        editor.putString(OLDVALUE, value);
        editor.commit();
    }
    public String getOldValue(){
        return sharedPreferences.getString(OLDVALUE,"");
    }
}
