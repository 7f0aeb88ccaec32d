/*
 * Exercises the calendar's startup prompts: the rate dialog, the offer to remove ads with the
 * billing path behind it, and the update check, each gated by a date stored in preferences. Each
 * test moves those dates into the past through the preference setters, builds a fresh calendar so
 * that its startup checks run again, and then looks for the dialogs by tag. IabHelper's test
 * purchases are static state shared by all tests, so the After hook empties them.
 */
package com.solvador.time;

import static com.solvador.time.SettingsJobsTest.calendar;
import static com.solvador.time.SettingsJobsTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import com.dravavik.commons.iab.IabHelper;
import com.dravavik.commons.iab.Purchase;
import com.solvador.time.fragments.RateDialogFragment;
import com.solvador.time.fragments.UpdateDialogFragment;
import com.solvador.time.util.AppPreferences;
import com.solvador.time.util.SessionInfo;
import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rate prompt, the no-ads offer and purchase, the update check; and their timers. */
@RunWith(RobolectricTestRunner.class)
public class PromptJobsTest {

    final Context app = RuntimeEnvironment.getApplication();

    @After
    public void clearPurchases() {
        // Called with no arguments, so a purchase set by one test does not carry over into the
        // next.
        IabHelper.setTestPurchases();
    }

    /**
     * Runs pending transactions and idles the main looper before the lookup, since a dialog shown
     * at startup may not be attached yet. Returns null when no fragment has the tag.
     */
    static Fragment shown(MultiDayCalendarActivity calendar, String tag) {
        calendar.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return calendar.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void click(Fragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when time is at most maxMinutes before now. With maxMinutes 1, a date stamped by a
     * click just before passes, while one left at two days ago fails, which tells whether the
     * click or the startup wrote the date.
     */
    boolean minutesAgo(LocalDateTime time, int maxMinutes) {
        return !time.isBefore(new LocalDateTime().minusMinutes(maxMinutes));
    }

    @Test
    public void ratePromptAfterTwoDaysWithLaterAndNever() {
        // Three days back is past the two-day wait, so the rate dialog shows under the PROMO tag.
        AppPreferences.setRateLater(app, new DateTime().minusDays(3));
        MultiDayCalendarActivity calendar = calendar();
        Fragment rate = shown(calendar, "PROMO");
        click(rate, R.id.m_btLater);
        // Later stamps the current time, so the next calendar shows no prompt.
        assertTrue(minutesAgo(AppPreferences.getRateLater(app), 1));
        assertNull(shown(calendar(), "PROMO"));

        AppPreferences.setRateLater(app, new DateTime().minusDays(3));
        click(shown(calendar(), "PROMO"), R.id.m_btNever);
        assertTrue(AppPreferences.isNeverRate(app));
        assertNull(shown(calendar(), "PROMO"));

        // Never is reset and the date moved back again, so that Rate now can be checked: it opens
        // this app's store listing and also stamps the later date.
        AppPreferences.setNeverRate(app, false);
        AppPreferences.setRateLater(app, new DateTime().minusDays(3));
        calendar = calendar();
        click(shown(calendar, "PROMO"), R.id.btRateNow);
        Intent market = shadowOf(calendar).getNextStartedActivity();
        assertEquals("market://details?id=com.solvador.time", market.getDataString());
        assertTrue(minutesAgo(AppPreferences.getRateLater(app), 1));
    }

    @Test
    public void rateMenuItemOnlyWithoutAds() {
        // A remove_ads purchase carrying the payload from SessionInfo counts as paid; the second
        // calendar built afterwards has no ad view.
        IabHelper.setTestPurchases(new Purchase("remove_ads", SessionInfo.getPayload(app)));
        calendar();
        calendar = calendar();
        assertNull(calendar.findViewById(R.id.adAdView));
        menu(calendar, R.string.cal_submenu_rate);
        assertEquals("market://details?id=com.solvador.time", shadowOf(calendar).getNextStartedActivity().getDataString());
    }

    /**
     * Shared by the tests that rebuild the calendar; each assignment replaces the activity the
     * test goes on working with.
     */
    private MultiDayCalendarActivity calendar;

    @Test
    public void noAdsOfferAndPurchaseGoThroughBilling() {
        calendar = calendar();
        // first run: the offer date is set five days ahead
        assertTrue(com.dravavik.commons.util.AppPreferences.getNoAdSubscriptionLater(app).isAfter(new LocalDateTime().plusDays(4)));
        com.dravavik.commons.util.AppPreferences.setNoAdSubscriptionLater(app, new DateTime().minusDays(3));
        calendar = calendar();
        Fragment offer = shown(calendar, "HtmlAdsDialogFragment");
        // While the offer is shown, the stopwatch dialog is not.
        assertNull(shown(calendar, "STOPWATCH_DIALOG"));
        click(offer, R.id.btGrabLater);
        assertTrue(minutesAgo(com.dravavik.commons.util.AppPreferences.getNoAdSubscriptionLater(app), 1));
        assertNull(shown(calendar(), "HtmlAdsDialogFragment"));

        // accepted, but the store answers unpaid: the ads stay
        com.dravavik.commons.util.AppPreferences.setNoAdSubscriptionLater(app, new DateTime().minusDays(3));
        calendar = calendar();
        click(shown(calendar, "HtmlAdsDialogFragment"), R.id.btGrabIt);
        // The failed purchase is reported by a toast starting "Error purchasing", and
        // isRestoreOnly stays false, also after the no-ads menu item is used.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
        assertFalse(((TimeApplication) app).isRestoreOnly());
        menu(calendar, R.string.no_ads);
        assertFalse(((TimeApplication) app).isRestoreOnly());
        assertNotNull(calendar().findViewById(R.id.adAdView));

        // the test's own purchase through the menu removes the ads
        IabHelper.setTestPurchases(new Purchase("remove_ads", SessionInfo.getPayload(app)));
        menu(calendar, R.string.no_ads);
        // After the menu purchase isRestoreOnly is true; even with the offer date in the past, a
        // new calendar shows neither ads nor the offer.
        assertTrue(((TimeApplication) app).isRestoreOnly());
        com.dravavik.commons.util.AppPreferences.setNoAdSubscriptionLater(app, new DateTime().minusDays(3));
        calendar = calendar();
        assertNull(calendar.findViewById(R.id.adAdView));
        assertNull(shown(calendar, "HtmlAdsDialogFragment"));
        // a purchase with another payload does not count
        IabHelper.setTestPurchases(new Purchase("remove_ads", "other"));
        calendar();
        assertFalse(((TimeApplication) app).isRestoreOnly());
    }

    @Test
    public void updateCheckRunsAtMostEveryThreeDays() {
        // The first build stamps the check date. At two days back no check runs and the date stays
        // old, so the 60-minute test fails; at four days back the three-day limit has passed and
        // the date is stamped again, with no update dialog shown.
        calendar();
        assertTrue(minutesAgo(AppPreferences.getUpdateCheckDate(app), 1));
        AppPreferences.setUpdateCheckDate(app, new DateTime().minusDays(2));
        calendar();
        assertFalse(minutesAgo(AppPreferences.getUpdateCheckDate(app), 60));
        AppPreferences.setUpdateCheckDate(app, new DateTime().minusDays(4));
        MultiDayCalendarActivity calendar = calendar();
        assertTrue(minutesAgo(AppPreferences.getUpdateCheckDate(app), 1));
        assertNull(shown(calendar, "UpdateDialogTag"));
    }

    @Test
    public void updateAndRateOpenThisAppsListingAndOnlyCloseWithoutAStoreApp() {
        MultiDayCalendarActivity calendar = calendar();
        UpdateDialogFragment.newInstance().show(calendar.getSupportFragmentManager(), "UpdateDialogTag");
        // The update button opens this app's store listing, as Rate now does.
        click(shown(calendar, "UpdateDialogTag"), R.id.btUpdate);
        assertEquals("market://details?id=com.solvador.time", shadowOf(calendar).getNextStartedActivity().getDataString());

        // From here on, Robolectric makes a start fail when no activity resolves the intent; in
        // that case both the update and the rate button leave their dialog closed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        UpdateDialogFragment.newInstance().show(calendar.getSupportFragmentManager(), "UpdateDialogTag");
        click(shown(calendar, "UpdateDialogTag"), R.id.btUpdate);
        assertNull(shown(calendar, "UpdateDialogTag"));
        RateDialogFragment.newInstance().show(calendar.getSupportFragmentManager(), "PROMO");
        click(shown(calendar, "PROMO"), R.id.btRateNow);
        assertNull(shown(calendar, "PROMO"));
    }

    @Test
    public void promptTimersOpenAfterTheirWaitingTimes() {
        // the offer comes before the rate prompt; neither comes before its time is up
        AppPreferences.setRateLater(app, new DateTime().minusHours(47));
        com.dravavik.commons.util.AppPreferences.setNoAdSubscriptionLater(app, new DateTime().minusHours(47));
        MultiDayCalendarActivity calendar = calendar();
        assertNull(shown(calendar, "PROMO"));
        assertNull(shown(calendar, "HtmlAdsDialogFragment"));
        assertNotNull(shown(calendar, "STOPWATCH_DIALOG"));

        // At 49 hours both are due: the offer shows first, the rate prompt appears only after the
        // offer is put off, and then the stopwatch dialog is not shown.
        AppPreferences.setRateLater(app, new DateTime().minusHours(49));
        com.dravavik.commons.util.AppPreferences.setNoAdSubscriptionLater(app, new DateTime().minusHours(49));
        calendar = calendar();
        assertNotNull(shown(calendar, "HtmlAdsDialogFragment"));
        assertNull(shown(calendar, "PROMO"));
        click(shown(calendar, "HtmlAdsDialogFragment"), R.id.btGrabLater);
        calendar = calendar();
        assertNotNull(shown(calendar, "PROMO"));
        assertNull(shown(calendar, "STOPWATCH_DIALOG"));
    }
}
