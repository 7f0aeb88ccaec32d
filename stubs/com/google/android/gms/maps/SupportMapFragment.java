// Stand-in for Play services' map fragment (com.google.android.gms.maps.SupportMapFragment): a support-library
// Fragment whose view is a stand-in MapView.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getActivity(), new GoogleMapOptions());
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Fails before onCreateView, unlike Play services, which waits for the view.
        mapView.getMapAsync(callback);
    }
}
