/*
 * Shows the route of one time record on a map. The record id comes from the "primeKey" extra, and
 * once the map is ready a RouteOverlay draws start and destination labels and the recorded way
 * points. Every image of the record that has coordinates and a path then gets an azure marker. The
 * TimeImage stored as the marker tag drives a custom info window with its summary and picture, and
 * tapping that window opens the multi-image detail screen for the image.
 */
package com.solvador.time;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solvador.time.entities.TimeImage;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.entities.WayData;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.AppPreferences;
import com.dravavik.commons.util.BitmapUtils;
import com.dravavik.commons.util.RouteOverlay;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TimeMapActivity extends BaseActivity {

	/**
	 * -1 when the intent carries no "primeKey" extra.
	 */
	long recordId;

	/**
	 * Must run after mapRenderer is set in onMapReady, since it adds markers to that renderer's
	 * map. Images lacking a latitude, a longitude or a path are skipped.
	 */
	private void addImageMarkers(List<TimeImage> images) {
		for (TimeImage image : images) {
			if (image.getLatitude() != null && image.getLongitude() != null
					&& image.getImageUrl() != null) {
				MarkerOptions imageMarkerOptions = new MarkerOptions()
						.position(new LatLng(image.getLatitude(), image.getLongitude()));

				imageMarkerOptions.title("image");

				imageMarkerOptions.anchor(0.5f, 0.5f);

				Marker imageMarker = mapRenderer.map.addMarker(imageMarkerOptions);

                imageMarker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

				// The tag lets the info window adapter and the click listener tell image markers
				// from any other marker.
				imageMarker.setTag(image);
			}
		}
	}

	private RouteOverlay mapRenderer;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyStatusBarColor() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(AppTheme.getCurrent(this).getPrimaryColor()));
        }
    }

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppTheme.applyTheme(this);

        applyStatusBarColor();

		setContentView(R.layout.activity_time_map_new);

		recordId = getIntent().getLongExtra("primeKey", -1);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mMap);
		// All drawing waits for this callback because the map is not available until it is ready.
		mapFragment.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(GoogleMap map) {
				mapRenderer = new RouteOverlay(map, TimeMapActivity.this,
						AppPreferences.getMapType(TimeMapActivity.this));

				String de_start = null, de_destination = null;

				WayData wayData = getDataManager().findWayDataByRecordId(recordId);

				// Without way data both labels stay null; with it, a missing address falls back to
				// the generic start or destination string.
				if (wayData != null) {

					if (wayData.getStartAdress() != null) {
						de_start = wayData.getStartAdress();
					} else {
                        de_start = getResources().getString(R.string.map_start);
					}

					if (wayData.getDestinationAdress() != null) {
						de_destination = wayData.getDestinationAdress();
					} else {
                        de_destination = getResources().getString(
                                R.string.map_destination);
					}
				}

				List<TimeWay> ways = getDataManager()
						.findTimeWaysByRecordId(recordId);

				double latitudes[] = null, longitudes[] = null;
				long time[] = null;
				Float speed[] = null;

				// The four arrays share index i for the same point, and they stay null when the
				// DAO returns null.
				if (ways != null) {
					latitudes = new double[ways.size()];
					longitudes = new double[ways.size()];
					time = new long[ways.size()];
					speed = new Float[ways.size()];

					for (int i = 0; i < ways.size(); i++) {
						latitudes[i] = ways.get(i).getLatitude();
						longitudes[i] = ways.get(i).getLongitude();
						time[i] = ways.get(i).getTime();
						speed[i] = ways.get(i).getSpeed();
					}
				}

				mapRenderer.draw(de_start, de_destination, latitudes,
						longitudes, time, speed);

				addImageMarkers(getDataManager().findTimeImagesByRecordId(recordId));

				mapRenderer.map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

					@Override
					public View getInfoWindow(Marker marker) {
						// Returning null here keeps the default frame and asks getInfoContents for
						// the inside; the null that getInfoContents returns for untagged markers
						// gives the default content.
						return null;
					}

					@Override
					public View getInfoContents(Marker marker) {
						View v = null;
						if (marker.getTag() != null) {
							v = getLayoutInflater().inflate(
									R.layout.map_info_window, null);

							ImageView ivImage = (ImageView) v
									.findViewById(R.id.ivImage);

							TimeImage tImage = (TimeImage) marker.getTag();

							TextView tv = (TextView) v.findViewById(R.id.tvData);
							tv.setText(tImage.getPositionSummary());

							String imgPath = tImage.getImageUrl();
							File image = new File(imgPath);

							// A missing file leaves only the summary text; here
							// BitmapUtils.decodeFile is used rather than the sampled decode of the
							// detail screen.
							if (image.exists()) {
								Bitmap realImage = BitmapUtils
										.decodeFile(image.getAbsolutePath());

								int orientation;
								try {
									orientation = new ExifInterface(imgPath)
											.getAttributeInt(
													ExifInterface.TAG_ORIENTATION,
													-1);
								} catch (IOException e) {
									e.printStackTrace();
									orientation = -1;
								}
								// -1 means either no orientation tag or a failed read, and the
								// bitmap is then shown as decoded.
								if (orientation != -1) {
									ivImage.setImageBitmap(BitmapUtils
											.rotateByExif(realImage, orientation));
								} else {
									ivImage.setImageBitmap(realImage);
								}
							}
						}
						return v;
					}

				});

				mapRenderer.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(Marker marker) {
						if (marker.getTag() != null) {
							TimeImage image = (TimeImage) marker.getTag();

							Intent intent = new Intent(TimeMapActivity.this,
									MultiImageDetailActivity.class);

						    // The detail screen gets the image's primary key and the id of its
						    // time record.
						    intent.putExtra("IMAGE_ID", image.get_primeKey());
							intent.putExtra("TIME_RECORD_ID", image.getTimeRecordId());

							startActivity(intent);
						}
					}
				});
			}
		});

	}
}
