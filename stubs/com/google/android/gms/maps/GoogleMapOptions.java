// Stand-in for Play services' map options (com.google.android.gms.maps.GoogleMapOptions); the code sets none.
package com.google.android.gms.maps;

public class GoogleMapOptions {
}
