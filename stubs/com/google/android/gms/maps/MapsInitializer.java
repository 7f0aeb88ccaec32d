// Stand-in for Play services' maps initializer (com.google.android.gms.maps.MapsInitializer): the stand-in
// maps need no renderer to be loaded, so there is nothing to initialize.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    public static void initialize(Context context) {
    }
}
