/*
 * Sync setup screen whose reset detaches all local data from the remote side. resetSyncData clears
 * the remote id and zeroes both version counters on every Hdt and every time record, saving each
 * one back through the DAO one at a time.
 */
package com.solvador.time;

import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.dao.TrackingDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.dravavik.commons.activity.BaseSyncSetupActivity;

public class SyncSetup extends BaseSyncSetupActivity {
	
	public static void resetSyncData(TrackingDao dataManager) {
		for (Hdt hdt : dataManager.listAllHdts()) {
			hdt.setRemoteId(null);
			hdt._dataVersionSinceLastSync = 0L;
			hdt._version = 0L;
			dataManager.saveHdt(hdt);
		}

		for (TimeRecord record : dataManager.listAllRecords()) {
			record.setRemoteId(null);
			record._dataVersionSinceLastSync = 0L;
			record._version = 0L;
			dataManager.saveTimeRecord(record);
		}
	}

	@Override
	protected void resetSync() {
		resetSyncData(getDatabaseHelper());
	}

    private TimeDataDao getDatabaseHelper() {
        return ((TimeApplication)getApplication()).getDatabaseHelper();
    }
}
