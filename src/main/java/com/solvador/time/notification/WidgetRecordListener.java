/*
 * Handles a stopped timer for the widget. It runs RecordSplitter over the record and opens the
 * calendar activity when the splitter produced splits or the record's category is the unassigned
 * one. The activity is launched through a one-shot PendingIntent with action
 * WIDGET_SPEZIAL_CREATED and the record key in "timeId". The other two callbacks do nothing.
 */
package com.solvador.time.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.split.RecordSplitter;

public class WidgetRecordListener implements TimerListener {

    Context context;
    TimeDataDao dao;

    public WidgetRecordListener(Context context, TimeDataDao dao) {
        this.context = context;
        this.dao = dao;
    }

    @Override
    public void onRecordStopped(TimeRecord record) {
        boolean show = false;
        RecordSplitter splitter = new RecordSplitter(context, dao);
        splitter.split(record);

        if (splitter.hasSplits()) {
            show = true;
        } else {
            String unassignedCategory = context.getResources().getString(R.string.category_unassigned);
            // The comparison uses the same localized string that
            // TimerController.getOrCreateCategory uses, so records moved there by the fallback
            // always open the activity.
            if (dao.findHdtById(record.getHdtId()).getTitle().equals(unassignedCategory)) {
                show = true;
            }
        }

        if (show) {
            Intent intent = new Intent(context, MultiDayCalendarActivity.class);
            intent.setAction("WIDGET_SPEZIAL_CREATED");
            // CLEAR_TOP finishes any activities above an existing calendar instance, so the intent
            // reaches that instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("timeId", record.getPrimeKey());
            sendPendingIntent(intent);
        }
    }

    /**
     * The activity is started through a PendingIntent sent right away. If the intent was
     * cancelled, the failure is only printed and no activity opens.
     */
    private void sendPendingIntent(Intent intent) {
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCategoryCreated(Long id) {

    }

    @Override
    public void onRecordDeleted(TimeRecord record) {

    }
}
