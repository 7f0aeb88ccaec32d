// Stand-in for the AppCoins proof-of-attention starter (com.appcoins.util). The app calls it only when
// WalletUtils finds a wallet, which the stand-in never does; it logs the request.
package com.appcoins;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class util {

    public static void startPOA(Application application, Activity activity) {
        Log.i("AppCoins", "proof of attention requested by " + activity.getClass().getName());
    }
}
