/*
 * Keeps the app's version numbers, display names, sizes, MD5 strings, agent and client identifiers
 * and yes/no flags as strings in one shared preferences file named "Cocos2dxPrefsFile". Every
 * public getter and setter goes through getStringForKey or setStringForKey. These open the file
 * again from the Activity passed in on each call. Flags are stored as the strings "1" and "0".
 */
package com.zalvidor.shentu.db;

import android.app.Activity;
import android.content.SharedPreferences;

public class SharedPreference {

    /**
     * Created on the first getInstance call and reused after that; it holds no data of its own, so
     * each read goes to the preferences file.
     */
    private static SharedPreference instance = null;

    /**
     * Private so that callers must go through getInstance.
     */
    private SharedPreference() {

    }

    public static SharedPreference getInstance() {
        if (instance == null) {
            instance = new SharedPreference();
        }
        return instance;
    }

	/*
	 * key 为 so_version 对应的value为so版本号 key 为 so_name 对应的value为so版本显示的名字
	 * key 为 res_version 对应的value为res版本号
	 */

    public String getSoVersion(Activity activity) {
        // Returns "0" when the key was never written, which is the default for the version, name,
        // size and MD5 keys; agent_id and client_version default to an empty string.
        return getStringForKey(activity, "so_version", "0");
    }

    public void setSoVersion(Activity activity, String value) {
        setStringForKey(activity, "so_version", value);
    }

    public String getSoName(Activity activity) {
        return getStringForKey(activity, "so_name", "0");
    }

    public void setSoName(Activity activity, String value) {
        setStringForKey(activity, "so_name", value);
    }

    public String getTestSoVersion(Activity activity) {
        return getStringForKey(activity, "test_so_version", "0");
    }

    public void setTestSoVersion(Activity activity, String value) {
        setStringForKey(activity, "test_so_version", value);
    }

    public String getTestSoName(Activity activity) {
        return getStringForKey(activity, "test_so_name", "0");
    }

    public void setTestSoName(Activity activity, String value) {
        setStringForKey(activity, "test_so_name", value);
    }

    public String getResVersion(Activity activity) {
        return getStringForKey(activity, "res_version", "0");
    }

    public void setResVersion(Activity activity, String value) {
        setStringForKey(activity, "res_version", value);
    }

    public String getAgentID(Activity activity) {
        return getStringForKey(activity, "agent_id", "");
    }

    public void setAgentID(Activity activity, String value) {
        setStringForKey(activity, "agent_id", value);
    }

    public String getClientVersion(Activity activity) {
        return getStringForKey(activity, "client_version", "");
    }

    public void setClientVersion(Activity activity, String value) {
        setStringForKey(activity, "client_version", value);
    }

    public boolean isDownresUnzip(Activity activity) {
        // True only when the stored string is exactly "1"; a missing key falls back to "0" and any
        // other stored text, such as "true", also reads as false.
        return getStringForKey(activity, "downres_unzip", "0").equals("1");
    }

    /**
     * Only ever writes "1" or "0", the two values isDownresUnzip tells apart.
     */
    public void setDownresIsUnzip(Activity activity, boolean isUnzip) {
        if (isUnzip) {
            setStringForKey(activity, "downres_unzip", "1");
        } else {
            setStringForKey(activity, "downres_unzip", "0");
        }
    }

    public boolean isResUnzip(Activity activity) {
        return getStringForKey(activity, "res_unzip", "0").equals("1");
    }

    public void setResIsUnzip(Activity activity, boolean isUnzip) {
        if (isUnzip) {
            setStringForKey(activity, "res_unzip", "1");
        } else {
            setStringForKey(activity, "res_unzip", "0");
        }
    }

    private String getStringForKey(Activity activity, String key,
                                   String defaultValue) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        SharedPreferences settings = activity.getSharedPreferences(
                "Cocos2dxPrefsFile", 0);
        return settings.getString(key, defaultValue);
    }

    private void setStringForKey(Activity activity, String key,
                                 String value) {
        SharedPreferences settings = activity.getSharedPreferences(
                "Cocos2dxPrefsFile", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes the change synchronously before returning, so a later getStringForKey in
        // the same process sees the new value.
        editor.commit();
    }

    public String getSoSize(Activity activity) {
        return getStringForKey(activity, "so_size", "0");
    }

    public void setSoSize(Activity activity, String value) {
        setStringForKey(activity, "so_size", value);
    }

    public String getSoMD5(Activity activity) {
        return getStringForKey(activity, "so_md5", "0");
    }

    public void setSoMD5(Activity activity, String value) {
        setStringForKey(activity, "so_md5", value);
    }

    public boolean getAccptUserProtocol( Activity activity ) {
        // Same rule as the unzip flags: only the exact string "1" counts as accepted, and a
        // missing key means not accepted.
        return getStringForKey( activity, "user_protocol", "0" ).equals("1");
    }

    public void setAcceptUserProtocol( Activity activity, boolean acceptUserProtocol) {
        if( acceptUserProtocol ) {
            setStringForKey( activity, "user_protocol", "1" );
        } else {
            setStringForKey( activity, "user_protocol", "0" );
        }
    }

    /**
     * The key is chosen by the caller and shares this file with the fixed keys above, so a key
     * such as "so_md5" would overwrite that entry.
     */
    public void setEditionMD5(Activity activity, String key, String value) {
        setStringForKey(activity, key, value);
    }

    /**
     * Gives "0" for a key that setEditionMD5 has never stored.
     */
    public String getEditionMd5(Activity activity, String key) {
        return getStringForKey(activity, key, "0");
    }
}
