/*
 * Connects an activity to SyncService so it can start, follow and stop a sync, and sends the
 * service's callbacks to a SyncDialogFragment and to refreshUi. onSyncRequested starts the service
 * with dates and credentials and then binds to it. onResume binds again when a sync is still
 * running, and reopens the dialog if none is showing. onPause clears the callback, unbinds and
 * dismisses the dialog. The serviceBound flag and the syncService field are shared by the
 * connection callbacks and these lifecycle methods, and they keep binding and unbinding paired.
 */
package com.solvador.time;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.solvador.time.service.SyncService;
import com.dravavik.commons.dialog.SyncDialogFragment;
import com.dravavik.commons.util.AppPreferences;
import com.dravavik.commons.util.TextPair;

import org.joda.time.LocalDateTime;

public abstract class BaseSyncActivity extends com.solvador.time.BaseActivity implements SyncDialogFragment.SyncListener {

    /**
     * Set from the result of bindService and by the connection callbacks; it prevents a second
     * bind in rebindRunningSync and an unbind when nothing is bound.
     */
    private boolean serviceBound = false;
    /**
     * Reloaded on every onResume; null means no stored credentials, so startSync opens SyncSetup
     * instead of the dialog.
     */
    private TextPair syncAccount;

    private SyncService syncService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to SyncService: cast the IBinder and get the service instance
            SyncService.LocalBinder binder = (SyncService.LocalBinder) service;
            syncService = binder.getService();
            // This callback is replaced on each connection and set to null in unbindSyncService,
            // so the service only reports to the activity that is currently bound.
            syncService.callback = new SyncService.SyncCallback() {
                @Override
                public void onFinished() {

                    onSyncEnded(null);
                }

                @Override
                public void onProgress(String message) {
                    // Only the first SyncDialogFragment found gets the progress text; if no dialog
                    // is showing, the message is dropped.
                    for (Fragment f : getSupportFragmentManager().getFragments()) {
                        if (f instanceof SyncDialogFragment){
                            ((SyncDialogFragment) f).showInfo(message);
                            break;
                        }
                    }

                }

                @Override
                public void onFailure(String message) {
                    onSyncEnded(message);
                }

                @Override
                public void onAuthFailure(String message) {
                    onSyncEnded(message);
                }
            };


            serviceBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            syncService = null;
        }
    };

    /**
     * Used for finish, failure and auth failure alike. A failure message goes to the sync dialog, and the UI refresh
     * is posted to the main thread because service callbacks may arrive on another thread.
     */
    private void onSyncEnded(String message) {
        SyncDialogFragment syncDialogFragment = null;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SyncDialogFragment) {
                syncDialogFragment = (SyncDialogFragment)fragment;
                break;
            }
        }
        if (syncDialogFragment != null && message != null) syncDialogFragment.showInfo(message);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUi();
            }
        });


    }

    private void unbindSyncService() {
        if (serviceBound && serviceConnection != null) {
            // After a rebind the service gets no onUnbind call, so the callback is dropped here.
            if (syncService != null) syncService.callback = null;
            unbindService(serviceConnection);
            serviceBound = false;
        }

        // The dialog is dismissed even when nothing was bound, so pausing always closes it;
        // onResume reopens it if the sync is still running.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof SyncDialogFragment) {
                ((SyncDialogFragment) f).dismiss();
                break;
            }
        }
    }

    public abstract void refreshUi();


    private void rebindRunningSync(){
        // Binding with flags 0 leaves out BIND_AUTO_CREATE, so this only attaches to a service
        // that already exists and never starts one.
        if (!serviceBound && SyncService.isRunning) {
            Intent intent = new Intent(this, SyncService.class);
            serviceBound = bindService(intent, serviceConnection, 0);
            boolean syncDialog = false;
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof SyncDialogFragment) {
                    syncDialog = true;
                    break;
                }
            }
            // A fresh dialog is created only when none survived, using the stored credentials;
            // with no credentials the bind still happens but no dialog is shown.
            if (!syncDialog) {
                TextPair sc = AppPreferences.getSyncCredentials(this);
                if (sc != null) {
                    showSyncDialog(sc);
                }
            }
        }
    }


    /**
     * No account opens setup; an account with sync enabled opens the dialog; otherwise sync is
     * configured first.
     */
    public void startSync() {
        if (syncAccount == null) {
            startActivity(new Intent(this, SyncSetup.class));
        } else if (((TrackingApplication) getApplication()).isSyncEnabled()) {
            showSyncDialog(syncAccount);
        } else {
            SyncUtils.configureSync();
        }
    }

    @Override
    public void onStopRequested() {
        // Stopping is sent as a start command with a STOP extra rather than through the binding,
        // so it works even while unbound.
        Intent intent = new Intent(this, SyncService.class);
        intent.putExtra("STOP", true);
        startService(intent);
    }

    @Override
    public boolean canStop() {
        return SyncService.isRunning;
    }

    protected void showSyncDialog(TextPair sc) {
        SyncDialogFragment sf = SyncDialogFragment.newInstance(sc.getLabel(), "www.hourlog.example");
        sf.show(getSupportFragmentManager(), "SYNC_DIALOG");
    }


    @Override
    public void onSyncRequested(LocalDateTime performRefreshFrom, LocalDateTime performRefreshTo) {
        // Credentials are read again from preferences rather than taken from syncAccount.
        TextPair sc = AppPreferences.getSyncCredentials(this);

        Intent intent = new Intent(this, SyncService.class);
        intent.putExtra("START_DATE", performRefreshFrom.toString());
        intent.putExtra("END_DATE", performRefreshTo.toString());
        intent.putExtra("EMAIL", sc.getLabel());
        // The stored sync URL is used, with the string resource as the fallback.
        intent.putExtra("SERVER_URL", AppPreferences.getSyncUrl(this, getString(R.string.server_url)));
        intent.putExtra("PASSWORD", sc.getValue());


        // From Android O, a service started from the app must be started with
        // startForegroundService.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }


        // The service was just started, so this bind with flags 0 attaches to it and its callbacks
        // reach this activity.
        intent = new Intent(this, SyncService.class);
        serviceBound = bindService(intent, serviceConnection, 0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        unbindSyncService();
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed before rebinding so that startSync sees the current credentials.
        syncAccount = AppPreferences.getSyncCredentials(this);
        rebindRunningSync();


    }


}
