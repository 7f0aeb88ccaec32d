/*
 * A background sync step that moves GPS track files between local storage and a blob container.
 * runSync reads the credentials and server URL from the intent, builds a Basic auth header and
 * opens the gpstracking container. It then walks two lists kept in AppPreferences. Newly imported
 * records get their .gps track downloaded, falling back to the server's Location endpoint, and
 * newly recorded records get their local track uploaded. A record leaves its list only after its
 * transfer succeeds. A progress notification is updated for each record, and any exception
 * escaping runSync becomes an error notification.
 */
package com.solvador.time.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.google.gson.Gson;
import com.solvador.time.MultiDayCalendarActivity;
import com.solvador.time.R;
import com.solvador.time.TimeApplication;
import com.solvador.time.dao.GpsTrackFile;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.sync.model.WayPointModelList;
import com.solvador.time.util.AppPreferences;
import com.dravavik.commons.net.HttpHelper;
import com.dravavik.commons.net.ServiceException;
import com.dravavik.commons.services.base.BaseSyncService;
import com.dravavik.commons.util.CrashReporter;
import com.dravavik.commons.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.util.List;

public class SyncBackgroundService extends BaseSyncService {

    /**
     * Set to this service in runSync and passed to the AppPreferences calls.
     */
    Context context;
    NotificationManager syncNotificationManager;
    private TimeDataDao repository;
    private String email;
    private String password;
    private String serverUrl;
    private String authHeader;
    private CloudStorageAccount storageAccount;
    private CloudBlobContainer container;
    /**
     * Id of the progress notification, kept apart from 1661012, which both the error notification
     * and the foreground config use.
     */
    int notificationId = 1101012;

    private void downloadLocations(TimeRecord tr) throws ServiceException, IOException {

        // Waits one second before each record's network work, spacing the requests out.
        pauseBriefly();

        // A blob named by the remote id plus .gps is tried first. The server is asked for the way
        // points only when that blob is missing or its download fails.
        if (!downloadBlob(tr, this.getContainer(), ".gps"))
        {
            // Load way points from the server
            HttpURLConnection con = HttpHelper.get(serverUrl + "Location/?timeId=" + tr.getRemoteId(), authHeader);
            HttpHelper.checkResponse(con);
            StringBuilder result = HttpHelper.readBody(con);
            Gson gson = new Gson();
            WayPointModelList list = gson.fromJson(result.toString(), WayPointModelList.class);
            GpsTrackFile fileService = new GpsTrackFile(tr.getPrimeKey());
            // The parsed list goes into the record's local track file, which is keyed by the local
            // primary key, not the remote id.
            fileService.writeTimeWays(list);
        }
    }

    private void showErrorNotification(Exception ex) {

        if (syncNotificationManager != null) {
            notificationBuilder.setSmallIcon(R.drawable.ic_sync);
            // The error notification shows the whole stack trace as its text.
            notificationBuilder.setContentText(CrashReporter.stackTraceToString(ex));
            syncNotificationManager.notify(1661012, notificationBuilder.build());
        }

    }

    private void showProgressNotification(Integer imported, Integer importTotal, Integer currentUpload, Integer uploadTotal) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle(getString(R.string.detail_sync_title)).setContentText(getString(R.string.detail_sync_message)).setSmallIcon(R.drawable.ic_sync);
        // Fills the localized template by replacing its **…** placeholders. For example, imported
        // 2 of 5 and upload 0 of 3 put 2, 5, 0 and 3 into the text.
        String replacedText = getString(R.string.detail_sync_progress).replace("**imported**", imported.toString()).replace("**importTotal**", importTotal.toString()).replace("**currentUpload**", currentUpload.toString()).replace("**uploadTotal**", uploadTotal.toString());
        builder.setContentText(replacedText);
        // Every call reuses the same id, so only the latest progress is shown.
        syncNotificationManager.notify(notificationId, builder.build());
    }

    /**
     * Returns true only when the blob exists and was downloaded. Any exception is printed and
     * yields false, so the caller then falls back to the server.
     */
    private boolean downloadBlob(TimeRecord record, CloudBlobContainer container, String fileExtension) {

        boolean result = false;

        try {
            CloudBlockBlob blob = container.getBlockBlobReference(record.getRemoteId() + fileExtension);

            // Local files live under myTime/Tracking and are named by the local primary key, while
            // blobs are named by the remote id.
            File file = new File(StorageUtils.getExternalDir("myTime/Tracking"), record.getPrimeKey() + fileExtension);

            if (blob.exists()) {
                blob.downloadToFile(file.getPath());
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void uploadLocations(TimeRecord tr) throws StorageException, IOException, URISyntaxException {

        pauseBriefly();

        uploadFile(tr, this.getContainer(), ".gps");
    }

    private void uploadFile(TimeRecord tr, CloudBlobContainer container, String fileExtension) throws StorageException, IOException, URISyntaxException {
        File file = new File(StorageUtils.getExternalDir("myTime/Tracking"), tr.getPrimeKey() + fileExtension);

        // A record with no local track file uploads nothing, raises no exception and is therefore
        // removed from the upload list.
        if (file.exists())
       {
           CloudBlockBlob blob = container.getBlockBlobReference(tr.getRemoteId() + fileExtension);
           FileInputStream stream = new FileInputStream(file);
           // Uploads exactly file.length() bytes read from the stream.
           blob.upload(stream, file.length());
        }
    }

    private void pauseBriefly() {
        try {
            // An interruption is printed and the sync carries on.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private CloudBlobContainer getContainer() {
        return container;
    }

    @Override
    protected NotificationConfig getNotificationConfig() {
        NotificationConfig config = new NotificationConfig(MultiDayCalendarActivity.class, getText(R.string.detail_sync_title).toString(), 1661012, "SYNC", R.drawable.ic_sync);
        return config;
    }

    @Override
    protected void setRunning(Boolean running) {

    }
    @Override
    protected Boolean isRunning() {
        return null;
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // Any exception escaping runSync ends this run and is shown as an error notification
        // instead of propagating.
        try {
            runSync(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            showErrorNotification(ex);
        }

    }

    protected void runSync(Intent intent) {

        // These fields are set again for each intent, here, before any helper uses them.
        context = this;
        TimeApplication app = (TimeApplication) getApplication();
        repository = app.getDatabaseHelper();
        syncNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        email = intent.getStringExtra("EMAIL");
        password = intent.getStringExtra("PASSWORD");
        serverUrl = intent.getStringExtra("SERVER_URL");
        // The Basic auth header is built from email:password in Base64, on one line.
        authHeader = "Basic " + Base64.encodeToString(String.format("%s:%s", email, password).getBytes(), Base64.NO_WRAP);

        try {
            // Retrieve storage account from connection-string.
            storageAccount = CloudStorageAccount.parse("DefaultEndpointsProtocol=https;AccountName=YOUR_ACCOUNT_NAME;AccountKey=YOUR_ACCOUNT_KEY;EndpointSuffix=core.windows.net");
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        } catch (InvalidKeyException e1) {
            e1.printStackTrace();
        }

        // Create the blob client.
        CloudBlobClient blobClient = storageAccount.createCloudBlobClient();

        try {
            // Get a reference to a container.
            // The container name must be lower case
            container = blobClient.getContainerReference("gpstracking");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (StorageException e) {
            e.printStackTrace();
        }

        // Both lists are read up front, and all imports are handled before any upload.
        List<TimeRecord> importRecords = AppPreferences.getNewImportedRecords(context, repository);
        List<TimeRecord> uploadRecords = AppPreferences.getNewUploadedRecords(context, repository);
        // The progress notification is cancelled at the end only when it was shown, that is, when
        // either list had entries.
        boolean cancelNotification = (!uploadRecords.isEmpty() || !importRecords.isEmpty());

        // Iterate over the newly imported records
        for (int i = 0; i < importRecords.size(); i++) {
            // The upload counter stays at 0 during imports. With 2 imports and 3 uploads, for
            // example, the first step shows 1 of 2 and 0 of 3.
            showProgressNotification(i + 1, importRecords.size(), 0, uploadRecords.size());
            TimeRecord tr = importRecords.get(i);

            try {
                downloadLocations(tr);
                AppPreferences.removeNewImportedRecord(tr.getPrimeKey(), context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Iterate over the newly recorded records
        for (int i = 0; i < uploadRecords.size(); i++) {
            // The import counter stays at its total while uploads run.
            showProgressNotification(importRecords.size(), importRecords.size(), i + 1, uploadRecords.size());
            TimeRecord tr = uploadRecords.get(i);
            // Load way points of this timerecord
            List<TimeWay> waypoints = repository.findTimeWaysByRecordId(tr.getPrimeKey());
            tr.setWayPoints(waypoints);

            try {
                uploadLocations(tr);
                AppPreferences.removeNewUploadedRecord(tr.getPrimeKey(), context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if(cancelNotification)
            syncNotificationManager.cancel(notificationId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        return super.onStartCommand(intent, flags, startId);
    }
}
