/*
 * Keeps one flag in the private APP_STATE preferences file that records whether the cloud
 * migration has finished. It reads false until finishCloudMigration sets it to true.
 */
package br.com.quadalin.services;

import android.content.Context;
import android.content.SharedPreferences;

public class AppStateServices {
    private static String APP_STATE = "APP_STATE";
    private static String MIGRATED_TO_CLOUD = "MIGRATED_TO_CLOUD";
    private Context mContext;

    public AppStateServices(Context context) {
        mContext = context;
    }

    public boolean isMigratedToCloud() {
        SharedPreferences settings = mContext.getSharedPreferences(APP_STATE, Context.MODE_PRIVATE);
        return settings.getBoolean(MIGRATED_TO_CLOUD, false);
    }

    public void finishCloudMigration() {
        SharedPreferences settings = mContext.getSharedPreferences(APP_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(MIGRATED_TO_CLOUD, true);
        // apply writes to disk in the background, but a read made right after it already sees
        // true.
        editor.apply();
    }
}
