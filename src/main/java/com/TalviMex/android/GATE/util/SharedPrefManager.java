/*
 * Reads and writes typed values in the app's private "settings" preference file through static
 * helpers. The getters fall back to "", 0 or false when the context or key is null, the key is
 * absent or the read throws, so callers never see an exception; getLongPrefVal returns null for an
 * absent key. logOut relies on these defaults to read selected keys, wipe the file, write those
 * keys back and then delete local user rows and cancel notifications.
 */
package com.TalviMex.android.GATE.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.TalviMex.android.GATE.database.DBHelper;

public class SharedPrefManager {



    /**
     * Every helper goes through this one file name in private mode, so all keys share one
     * namespace.
     */
    public static SharedPreferences getSharedPref(Context mContext) {
        return mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * A null key makes the call do nothing, without any error; commit writes the change before
     * returning.
     */
    public static void setPrefVal(Context mContext, String key_Name, String val) {
        if(key_Name!= null){
            SharedPreferences.Editor shared_Pref = getSharedPref(mContext).edit();
            shared_Pref.putString(key_Name, val);
            shared_Pref.commit();
        }

    }

    public static void setIntPrefVal(Context mContext, String key_Name, int val) {
        if(key_Name!= null){
            SharedPreferences.Editor shared_Pref = getSharedPref(mContext).edit();
            shared_Pref.putInt(key_Name, val);
            shared_Pref.commit();
        }

    }
    public static void setLongPrefVal(Context mContext, String key_Name, Long val) {

        if(key_Name!= null){
            SharedPreferences.Editor shared_Pref = getSharedPref(mContext).edit();
            shared_Pref.putLong(key_Name, val);
            shared_Pref.commit();
        }
    }

    public static void setBooleanPrefVal(Context mContext, String key_Name, boolean val) {

        if(key_Name!= null){
            SharedPreferences.Editor shared_Pref = getSharedPref(mContext).edit();
            shared_Pref.putBoolean(key_Name, val);
            shared_Pref.commit();
        }
    }

    /**
     * Checking contains first means an absent key yields "" without reading it; a value stored
     * under the same key with another type makes getString throw, which is caught, and "" is
     * returned.
     */
    public static String getPrefVal(Context mContext, String key_Name) {
        String str_value = "";

        if(mContext != null && key_Name != null){
            SharedPreferences shared_Pref = getSharedPref(mContext);
            try {
                if (shared_Pref.contains(key_Name))
                    str_value = shared_Pref.getString(key_Name, "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return str_value;
    }

    public static int getIntPrefVal(Context mContext, String key_Name) {
        int str_value = 0;
        if(mContext != null && key_Name != null){
            SharedPreferences shared_Pref = getSharedPref(mContext);
            try {
                if (shared_Pref.contains(key_Name))
                    str_value = shared_Pref.getInt(key_Name, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return str_value;
    }


    /**
     * Returns null when the key is absent or the read throws, but 0L when the context or key is
     * null, so callers can tell "never stored" apart only when both arguments are non-null.
     */
    public static Long getLongPrefVal(Context mContext, String key_Name) {
        Long str_value = null;
        if(mContext != null && key_Name != null){
            SharedPreferences shared_Pref = getSharedPref(mContext);
            try {
                if (shared_Pref.contains(key_Name))
                    str_value = shared_Pref.getLong(key_Name, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }else
            str_value = 0L;
        return str_value;
    }


    public static boolean getBooleanPrefVal(Context mContext, String key_Name) {

        boolean bool = false;
        if(mContext != null && key_Name != null){
            SharedPreferences sharedPreferences = getSharedPref(mContext);
            try {
                if (sharedPreferences.contains(key_Name)) {
                    bool = sharedPreferences.getBoolean(key_Name, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return bool;
    }

    public static boolean containkey(Context mContext, String key_Name) {
        if(mContext != null && key_Name != null){
            SharedPreferences shared_Pref = getSharedPref (mContext);
            return shared_Pref.contains(key_Name);
        }
        return false;
    }

    /**
     * Writes under the given key without the null-key check that setPrefVal performs.
     */
    public static void saveTestScreens(Context mContext,String key, String value){

        SharedPreferences.Editor shared_Pref = getSharedPref(mContext).edit();
        shared_Pref.putString(key, value);
        shared_Pref.commit();

    }

    /**
     * Needs a non-null context, because getSharedPref is called on it without a check.
     */
    public static String getTestScreens(Context mContext, String key) {
        String objcontent = "";
        SharedPreferences shared_Pref = getSharedPref(mContext);
        if (shared_Pref.contains(key))
            objcontent = shared_Pref.getString(key, "");

        return objcontent;
    }

    /**
     * Keeps device-level settings across a logout: each listed key is read, the whole file is
     * cleared, and the values are written back before the user rows are deleted and notifications
     * are cancelled.
     */
    public static void logOut(Context mContext) {
        try{
            DBHelper dbLogout = CommonUtilities.getDBObject(mContext);
        /* Store Shared Preference Values*/

            String gcmToken = getPrefVal(mContext,"gcmToken");
            String user_id = getPrefVal(mContext,"id");
            String hidesocial = getPrefVal(mContext,Constants.SOCIAL_LOGIN_SHOW);
            String hidesignup = getPrefVal(mContext,Constants.SIGNUP_SHOW);
            String client_logo = getPrefVal(mContext,Constants.CLIENT_LOGO_NEW);
            String domain1 = getPrefVal(mContext,"domain1");
            String domain2 = getPrefVal(mContext,"domain2");
            String domain3 = getPrefVal(mContext,"domain3");
            String domain4 = getPrefVal(mContext,"domain4");
            String wallet_link = getPrefVal(mContext,"wallet_link");
            int isBannerShow = getIntPrefVal(mContext,"isBannerShow");
            int cur_app_version = getIntPrefVal(mContext,"version_key");
            boolean login_first = getBooleanPrefVal(mContext,"login_first_tym");
            boolean isStateDialogShow = getBooleanPrefVal(mContext,"isStateDialogShow");
            Long entered_date = getLongPrefVal(mContext,"entered_date");

            // The clear is committed on its own before any restore, and each later setter commits
            // separately, so the file is emptied first and then refilled key by key.
            SharedPreferences.Editor shared_Pref = getSharedPref(mContext).edit();

        /* Clear Shared Preference Values*/

            shared_Pref.clear();
            shared_Pref.commit();

            // A key that was absent before logout is written back as "", 0 or false, so afterwards
            // containkey returns true for it; for example, with no "domain1", getPrefVal gives ""
            // and setPrefVal then stores "".
            setPrefVal(mContext,"id",user_id);
            setPrefVal(mContext,"gcmToken",gcmToken);
            setPrefVal(mContext,Constants.SOCIAL_LOGIN_SHOW,hidesocial);
            setPrefVal(mContext,Constants.SIGNUP_SHOW,hidesignup);
            setPrefVal(mContext,Constants.CLIENT_LOGO_NEW,client_logo);
            setBooleanPrefVal(mContext,"login_first_tym",login_first);
            setBooleanPrefVal(mContext,"isStateDialogShow",isStateDialogShow);
            // entered_date is null when it was never stored
            if (entered_date != null)
                setLongPrefVal(mContext,"entered_date",entered_date);
            setIntPrefVal(mContext,"version_key",cur_app_version);
            setIntPrefVal(mContext,"isBannerShow",isBannerShow);
            setPrefVal(mContext,"domain1",domain1);
            setPrefVal(mContext,"domain2",domain2);
            setPrefVal(mContext,"domain3",domain3);
            setPrefVal(mContext,"domain4",domain4);
            setPrefVal(mContext,"wallet_link",wallet_link);
            dbLogout.deleteRecords("user_detail","",null);
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // getSystemService may return null, so the cancel is skipped in that case.
            if(notificationManager != null){
                notificationManager.cancelAll();
            }
        }catch (Exception ex){
            // Any exception is logged and swallowed, and steps already done remain applied: the
            // file may be cleared while only some keys have been restored.
            CommonUtilities._Log(CommonUtilities.logs.e,"SharedPrefManager "," Exception " + ex.toString());
        }


    }
}
