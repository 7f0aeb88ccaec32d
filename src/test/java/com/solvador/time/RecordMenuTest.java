/*
 * Builds one finished trip in the database and opens it from the calendar's per-record menu to
 * check three destinations: the map, the image pager and the speed chart. trip() saves a category,
 * a one-hour record, three track points, start and destination addresses and two JPEG photos, and
 * keeps the placed photo in a field for the map test. fromRecordMenu builds a calendar, selects
 * the record and touches the menu entry with the matching text. field reads private fields by
 * reflection, so the internals of the map and the chart can be checked.
 */
package com.solvador.time;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dravavik.commons.util.AppPreferences;
import com.dravavik.commons.util.RouteOverlay;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeImage;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.entities.WayData;
import com.solvador.time.fragments.SpeedDialogFragment;
import com.dravavik.commons.graph.SpeedChartData;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordMenuTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeDataDao dao = ((TimeApplication) app).getDatabaseHelper();
    /**
     * Set by trip() to the second photo, the only one with coordinates.
     */
    private TimeImage photo;

    /** A finished trip with a three-point track, its addresses and two photos, one of them placed. */
    private long trip() throws Exception {
        Hdt hdt = new Hdt();
        hdt.setTitle("Trip");
        hdt.setParent(0L);
        TimeRecord record = new TimeRecord();
        record.setHdtId(dao.saveHdt(hdt).getPrimeKey());
        // The record runs from 09:00 to 10:00 today.
        record.setStart(new LocalDateTime().withMillisOfDay(0).plusHours(9));
        record.setEnd(record.getStart().plusHours(1));
        long id = dao.saveTimeRecord(record).getPrimeKey();
        for (int i = 0; i < 3; i++) {
            // Latitudes 48.20, 48.21 and 48.22 at one-minute steps from 1000 ms, all at 10; the
            // map test checks the third latitude.
            TimeWay way = new TimeWay(48.2 + i * 0.01, 16.3, 10f, 0, 1000 + i * 60000);
            way.setTimeRecordId(id);
            dao.saveTimeWay(way);
        }
        WayData data = new WayData();
        data.setTimeRecordId(id);
        data.setStartAdress("Ring 1");
        data.setDestinationAdress("Oper");
        dao.saveWayData(data);
        for (int i = 0; i < 2; i++) {
            File file = new File(app.getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A real 40×30 JPEG is written, so the image view has a file it can decode.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            TimeImage image = new TimeImage();
            image.setTimeRecordId(id);
            image.setImageUrl(file.getAbsolutePath());
            if (i == 1) {
                image.setLatitude(48.21);
                image.setLongitude(16.31);
                photo = image;
            }
            dao.saveTimeImage(image);
        }
        return id;
    }

    /** Long-presses the record in the calendar and picks the menu item with the given title. */
    private MultiDayCalendarActivity fromRecordMenu(long id, int item) throws Exception {
        // The theme is set to "0" before the build, as in SettingsJobsTest.calendar.
        AppPreferences.setCalendarTheme(app, "0");
        MultiDayCalendarActivity calendar = Robolectric.buildActivity(MultiDayCalendarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting the record shows its menu as a dialog fragment tagged "a"; every child of that
        // view is treated as a TextView.
        calendar.onRecordSelected(id);
        calendar.getSupportFragmentManager().executePendingTransactions();
        ViewGroup menu = (ViewGroup) ((DialogFragment) calendar.getSupportFragmentManager().findFragmentByTag("a")).getView();
        // Every entry whose text matches gets a touch down and up at (5, 5); the loop does not
        // stop at the first match.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View entry = menu.getChildAt(i);
            if (((TextView) entry).getText().toString().equals(app.getString(item))) {
                long now = SystemClock.uptimeMillis();
                entry.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
                entry.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
            }
        }
        // Idling lets the chosen action start its activity or show its dialog before the caller
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return calendar;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void recordMenuMapShowsTrackAddressesAndAPhotoMarkerThatOpensTheImages() throws Exception {
        long id = trip();
        Activity map = AppHost.open(shadowOf(fromRecordMenu(id, R.string.ctx_TimeRecordMap)).getNextStartedActivity());
        // The map activity's mapRenderer holds the GoogleMap, whose private lists of polylines and
        // markers are read below.
        GoogleMap googleMap = ((RouteOverlay) field(map, "mapRenderer")).map;
        List<PolylineOptions> lines = field(googleMap, "polylines");
        // One polyline with the three track points. The markers come in order: start address,
        // destination, then a single photo marker, since only the placed photo gets one.
        assertEquals(1, lines.size());
        assertEquals(3, lines.get(0).getPoints().size());
        assertEquals(48.22, lines.get(0).getPoints().get(2).latitude, 1e-9);
        List<Marker> markers = field(googleMap, "markers");
        assertEquals(3, markers.size());
        assertEquals("Ring 1", markers.get(0).getTitle());
        assertEquals("Oper", markers.get(1).getTitle());
        Marker photoMarker = markers.get(2);
        // The photo marker's tag is the TimeImage itself, matched by primary key.
        assertEquals(photo.get_primeKey(), ((TimeImage) photoMarker.getTag()).get_primeKey());
        View window = ((GoogleMap.InfoWindowAdapter) field(googleMap, "infoWindowAdapter")).getInfoContents(photoMarker);
        assertEquals(photo.getPositionSummary(), ((TextView) window.findViewById(R.id.tvData)).getText().toString());

        ((GoogleMap.OnInfoWindowClickListener) field(googleMap, "infoWindowClickListener")).onInfoWindowClick(photoMarker);
        Intent images = shadowOf(map).getNextStartedActivity();
        assertEquals(MultiImageDetailActivity.class.getName(), images.getComponent().getClassName());
        ViewPager pager = (ViewPager) ((ViewGroup) AppHost.open(images).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void recordMenuImagesPagesThroughAllPhotosOfTheRecord() throws Exception {
        long id = trip();
        Activity images = AppHost.open(shadowOf(fromRecordMenu(id, R.string.ctx_Images)).getNextStartedActivity());
        assertEquals(MultiImageDetailActivity.class, images.getClass());
        ViewPager pager = (ViewPager) ((ViewGroup) images.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The first page has the position summary text as its first child and an ImageView with a
        // decoded drawable as its second.
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        assertEquals(dao.findTimeImagesByRecordId(id).get(0).getPositionSummary(), ((TextView) page.getChildAt(0)).getText().toString());
        assertNotNull(((android.widget.ImageView) page.getChildAt(1)).getDrawable());
    }

    @Test
    public void recordMenuSpeedChartsTheTrackInMilesPerHourInTheUnitedStates() throws Exception {
        long id = trip(); // three points at 10 m/s: fewer than a segment
        // Seven more points at 20, 2 s apart and 0.0002° of latitude apart, starting 200 s in,
        // after the first three.
        for (int i = 0; i < 7; i++) {
            TimeWay way = new TimeWay(48.3 + i * 0.0002, 16.3, 20f, 0, 200000 + i * 2000);
            way.setTimeRecordId(id);
            dao.saveTimeWay(way);
        }
        SpeedDialogFragment dialog = (SpeedDialogFragment) fromRecordMenu(id, R.string.ctx_speed)
                .getSupportFragmentManager().findFragmentByTag("SPEED_DIALOGFRAGMENT");
        // The test's default locale gives mph, so speeds are charted in miles per hour.
        assertEquals("mph", dialog.speedData.units.getSpeedLabel());
        SpeedChartData chart = field(dialog.getView().findViewById(R.id.timeChart), "data");
        assertEquals(2, chart.points.size());
        // 2.2369363 converts m/s to mph: 14 m/s is about 31.3 mph and 20 m/s about 44.7 mph, below
        // the scale maximum of 50.
        assertEquals(14 * 2.2369363f, chart.points.get(0).speed, 1e-3); // 10, 10, 10, 20, 20 m/s
        assertEquals(20 * 2.2369363f, chart.points.get(1).speed, 1e-3);
        assertEquals(50, chart.scaleMax, 0);
        List<String> labels = field(dialog.getView().findViewById(R.id.timeHeader), "labels");
        assertEquals("5mph", labels.get(1));
    }
}
