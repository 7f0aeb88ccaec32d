// Stand-in for the AppCoins billing SDK's wallet helper (com.appcoins.sdk.billing.helpers.WalletUtils).
// There is no wallet behind this stand-in, so no wallet is ever installed.
package com.appcoins.sdk.billing.helpers;

import android.content.Context;

public class WalletUtils {

    private static Context context;

    public static void setContext(Context context) {
        WalletUtils.context = context;
    }

    public static boolean hasWalletInstalled() {
        return false;
    }
}
