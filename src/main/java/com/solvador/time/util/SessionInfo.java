/*
 * Gives session details for the current app. The token comes from casting the application context
 * to BackupHost and reading its export name, so the application class must implement BackupHost or
 * a ClassCastException follows. The email and payload getters return fixed strings.
 */
package com.solvador.time.util;

import android.content.Context;

import com.dravavik.commons.activity.BackupHost;

/**
 * Class for accessing the information for the current session
 *
 */
public class SessionInfo {

    public static String getSessionToken(Context context) {
        BackupHost app = (BackupHost) context.getApplicationContext();
        String token = app.getExportName();
        return token;
    }

    public static String getUserEmail(Context context) {
        return "mu.getEmail()";
    }

    public static String getPayload(Context context) {
        return "PreferencesUtility.getPayLoad(context)";
    }
	
	
}
