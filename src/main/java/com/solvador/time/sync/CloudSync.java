/*
 * Syncs categories, time records and their images both ways between the local database and a web
 * service, with image files stored as blobs in an Azure storage container. startSync must run
 * first. It sets the date range and the Basic auth header, downloads the remote category tree and
 * merges it into the database, and pushes local categories and records that are new or changed
 * since their last sync. It then downloads missing images and uploads local ones. Local and remote
 * copies are linked by each entity's remoteId and compared by version against
 * _dataVersionSinceLastSync. Progress messages go to the optional listener, and each message and
 * each record request first waits one second.
 */
package com.solvador.time.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.solvador.time.dao.DatabaseHelper;
import com.solvador.time.dao.TimeDataDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeImage;
import com.solvador.time.entities.TimeLocation;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.sync.model.DateFormatter;
import com.solvador.time.sync.model.ImageModel;
import com.solvador.time.sync.model.ImageModelList;
import com.solvador.time.sync.model.ProjectModel;
import com.solvador.time.sync.model.ProjectModelList;
import com.solvador.time.sync.model.RecordModel;
import com.solvador.time.util.AppPreferences;
import com.dravavik.commons.net.HttpHelper;
import com.dravavik.commons.net.ServiceException;

import com.dravavik.commons.util.BitmapUtils;
import com.dravavik.commons.util.CrashReporter;
import com.dravavik.commons.util.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.joda.time.LocalDateTime;

public class CloudSync {

    /**
     * Created on first use by getContainer and reused for every later blob call.
     */
    CloudBlobContainer container = null;

    /**
     * Every local category keyed by its remote id, loaded once in the constructor; categories not
     * yet uploaded all share the null key, so only the last of them is kept.
     */
    private HashMap<Long, Hdt> hdtByRemoteId;
    /**
     * Same mapping for records, with the same single null entry for records that were never
     * uploaded.
     */
    private HashMap<Long, TimeRecord> recordByRemoteId;
    private List<TimeRecord> records = null;
    private Context context;
    private final RuntimeExceptionDao<TimeRecord, Long> recordDao;
    private final RuntimeExceptionDao<Hdt, Long> categoryDao;
    private LocalDateTime endDate;
    private LocalDateTime startDate;
    private DatabaseHelper dbHelper;
    private TimeDataDao dataStore;
    private String baseUrl;
    private String userName;
    private String password;
    private String authHeader;

    // progress messages passed to the listener
    public String categoryUploadMessage = "Uploading category";
    public String categoryUpdateMessage = "Updating category";
    public String tripUploadMessage = "Uploading trip";
    public String recordUploadMessage = "Uploading trip";
    public String importMessage = "Importing times";

    public interface ProgressListener {
        void onProgress(String message);
    }

    public ProgressListener listener;

    /**
     * The maps are built here from whole tables; rows created later during the sync are not added
     * to them.
     */
    public CloudSync(TimeDataDao dataStore, Context context, String baseUrl) {
        this.baseUrl = baseUrl;

        this.context = context;
        this.dbHelper = dataStore.getDbHelper();
        this.dataStore = dataStore;

        hdtByRemoteId = loadCategoryMap();
        recordByRemoteId = loadRecordMap();

        recordDao = dbHelper.getTimeRecordDao();
        categoryDao = dbHelper.getHdtDao();
    }


    /**
     * Only sets the flag; pushCategories checks it on entry, so it takes effect at the next
     * category list, and downloads and image transfers do not check it.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean cancelled;

    /**
     * A failing request or parse throws out of this method, while every row already created or
     * updated stays saved, since each is written as soon as it is processed.
     */
    public void startSync(String username, String password, LocalDateTime startDate, LocalDateTime endDate) throws StorageException, ServiceException, IOException, URISyntaxException, InvalidKeyException {
        //api call to download data in the given range
        this.startDate = startDate;
        this.endDate = endDate;

        userName = username;
        this.password = password;
        // Basic authentication: the base64 of "user:password" without line breaks, so user a with
        // password b gives "Basic YTpi".
        authHeader = "Basic " + android.util.Base64.encodeToString(String.format("%s:%s", userName, this.password).getBytes(), Base64.NO_WRAP);

        CrashReporter.log("startSync");

        notifyProgress(importMessage);

        // The range is sent as start and end query parameters, and the response lists categories
        // with their TimeRecords and nested Children, which mergeRemoteCategories walks.
        HttpURLConnection conn = HttpHelper.get(baseUrl + "TimeTracker?start=" + DateFormatter.format(startDate) + "&end=" + DateFormatter.format(endDate), authHeader);
        HttpHelper.checkResponse(conn);

        StringBuilder responseString = HttpHelper.readBody(conn);
        ProjectModelList cList = new Gson().fromJson(responseString.toString(), ProjectModelList.class);
        List<Hdt> categoryList = ProjectModel.toEntityList(cList);

        // Merging runs before the push, so categories and records just created from the server
        // already carry a remote id and are not posted back as new.
        mergeRemoteCategories(categoryList);

        //api call to upload local changes
        pushCategories(dataStore.hdtsWithRecordsInRange(startDate, endDate));

        // Images come last, after the push has given newly uploaded records the remote id that
        // image uploads require.
        pullImages();
    }

    private void pullImages() throws StorageException, ServiceException, IOException, URISyntaxException, InvalidKeyException {
        // Read before any download, so the upload loop below sees only images that existed locally
        // when the sync began.
        List<TimeImage> localImages = dataStore.getAllTimeImages();

        HttpURLConnection conn = HttpHelper.get(baseUrl + "images", authHeader);
        HttpHelper.checkResponse(conn);

        StringBuilder responseString = HttpHelper.readBody(conn);
        ImageModelList cList = new Gson().fromJson(responseString.toString(), ImageModelList.class);

        for (ImageModel iModel : cList) {

            // Remote images whose key is already stored as a local remoteId are skipped; the rest
            // are fetched if their record exists locally.
            TimeImage image = dataStore.findTimeImageByRemoteId(iModel.primeKey);

            // iModel.localId is matched against record remote ids, the same value uploadImage puts
            // in localId.
            if (image == null) {
                //we haven't downloaded this yet
                TimeRecord record = dataStore.findTimeRecordByRemoteId(iModel.localId);
                // The owning record lies outside the synced range: a later sync that brings it fetches the image.
                if (record == null) continue;
                image = ImageModel.toTimeImage(iModel);
                image.setRemoteId(iModel.primeKey);
                // downloadImage returns null on any failure; the image is then not saved, so a later
                // sync tries again.
                image.setImageUrl(downloadImage(iModel.caption));
                if (image.getImageUrl() == null) continue;

                // The image is tied to the record's local key, not to the remote one used for the
                // lookup.
                image.setTimeRecordId(record.getPrimeKey());

                dataStore.saveTimeImage(image);

            }
        }

        // A local image is uploaded only while it has no remote id, its file still exists and its
        // record has already been synced.
        for (TimeImage image : localImages) {
            if (image.getRemoteId() == null) {
                File file = new File(image.getImageUrl());
                if (file.exists() && dataStore.findRecordById(image.getTimeRecordId()).getRemoteId() != null) {
                    uploadImage(image);
                }
            }
        }

    }

    /**
     * Uploads a thumbnail blob first, then posts the metadata with the blob name in caption and
     * the record's remote id in localId. The returned primeKey and recordKey are saved, so the
     * next sync skips this image.
     */
    private void uploadImage(TimeImage image) throws StorageException, ServiceException, IOException, URISyntaxException, InvalidKeyException {
        Gson gson = new Gson();

        ImageModel imageModel = ImageModel.fromTimeImage(image);
        imageModel.caption = uploadLocalImage(image.getImageUrl());
        imageModel.localId = dataStore.findRecordById(image.getTimeRecordId()).getRemoteId();

        HttpURLConnection conn = HttpHelper.post(baseUrl + "Images", imageModel, authHeader);
        HttpHelper.checkResponse(conn);

        ImageModel iModel = gson.fromJson(HttpHelper.readBody(conn).toString(), ImageModel.class);

        image.setRemoteId(iModel.primeKey);
        image._dataVersionSinceLastSync = iModel.recordKey;
        dataStore.saveTimeImage(image);
    }

    /**
     * Saves the blob named guid into a new file under the images directory and returns its path;
     * any exception is logged and gives null.
     */
    private String downloadImage(String guid) {
        String path = null;
        try {
            CloudBlockBlob blob = getContainer().getBlockBlobReference(guid);

            File newImage = createImageFile("images");

            path = newImage.getAbsolutePath();

            blob.downloadToFile(path);
        } catch (Exception ex) {
            ex.printStackTrace();
            CrashReporter.logException(ex);
            path = null;
        }
        return path;
    }

    /**
     * The name prefix is jpg- plus the current local time as yyyyMMdd_HHmmss; createTempFile adds
     * a unique part, so two calls in the same second do not collide.
     */
    public static File createImageFile(String storageDir) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "jpg-" + timeStamp + "_";
        File image = File.createTempFile(imageFileName, ".jpg", StorageUtils.getExternalDir(storageDir));
        return image;
    }

    /**
     * Builds the container reference once from the connection string and caches it in container.
     */
    private CloudBlobContainer getContainer() throws URISyntaxException, InvalidKeyException {
        if (container != null)
            return container;
        String storageConnectionString =
                "DefaultEndpointsProtocol=https;" +
                        "AccountName=examplestorage;" +
                        "AccountKey=<STORAGE_ACCOUNT_KEY>;" +
                        "EndpointSuffix=core.windows.net";

        // Retrieve storage account from connection-string, create the blob client
        // and retrieve reference to the "images" container.
        container = CloudStorageAccount.parse(storageConnectionString).createCloudBlobClient().getContainerReference("images");
        return container;

    }

    private String uploadLocalImage(String path) throws StorageException, IOException, URISyntaxException, InvalidKeyException {

        // A random UUID plus .jpg gives every upload a new blob name, so earlier blobs are not
        // overwritten.
        String remoteGuid = UUID.randomUUID().toString() + ".jpg";
        CloudBlobContainer container = getContainer();

        uploadThumbnail(remoteGuid, path, container);

        return remoteGuid;


    }

    /**
     * Uploads a reduced copy rather than the original. decodeSampled is asked for 400 by 300, the
     * result is written as a JPEG scratch file beside the source, and that file's bytes become the
     * blob. Nothing is uploaded when decoding returns null.
     */
    private void uploadThumbnail(String guid, String path, CloudBlobContainer container) throws StorageException, IOException, URISyntaxException {

        Bitmap thumb = BitmapUtils.decodeSampled(path, 400, 300);

        if (thumb != null) {

            // The scratch name is fixed, so each upload from the same directory overwrites the
            // previous scratch file.
            File jpg = new File(new File(path).getParent() + "/" + "tempForAzure.jpg");

            saveBitmapAsJpeg(thumb, jpg);

            // Retrieve reference to the blob named by guid
            CloudBlockBlob blob = container.getBlockBlobReference(guid);
            FileInputStream stream = new FileInputStream(jpg);

            blob.upload(stream, jpg.length());
        }
    }

    /**
     * Writes at JPEG quality 100 through an 8 KB buffer; I/O errors are printed and not passed on,
     * so the caller continues as if the file was written.
     */
    public static void saveBitmapAsJpeg(Bitmap bmp, File file) {
        FileOutputStream fos = null;
        try {
            file.createNewFile();

            fos = new FileOutputStream(file);
            BufferedOutputStream out = new BufferedOutputStream(fos, 8192);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            out.close();
            fos.close();
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Walks the remote tree depth first: each category is linked to its local row by remote id and
     * created or updated by version, then come its records, then its children. The children get
     * this category as parentCategory before the recursive call.
     */
    private void mergeRemoteCategories(List<Hdt> categoryList) {
        for (Hdt category : categoryList) {
            //the server key becomes the remote id; the local key is looked up by remote id
            category.setRemoteId(category.getPrimeKey());
            // Cleared so that a category with no local match stays null and goes to the create
            // branch.
            category.setPrimeKey(null);
            if (hdtByRemoteId.containsKey(category.getRemoteId())) {
                category.setPrimeKey(hdtByRemoteId.get(category.getRemoteId()).getPrimeKey());
            }

            if (category.getParentCategory() != null) {
                // The parent was merged just before this call, so its primeKey is already the
                // local key.
                category.setParent(category.getParentCategory().getPrimeKey());
            }

            if (category.getPrimeKey() == null) {
                //create new category in local db since it is brand new here
                category._dataVersionSinceLastSync = category.getVersion();

                // Storing the remote version as the synced version keeps pushCategories from
                // treating the new row as a local change.
                categoryDao.create(category);
            } else {
                Hdt localVersion = dataStore.findHdtById(category.getPrimeKey());
                // The remote copy wins only when its version is newer than the one last synced:
                // remote 5 against synced 4 updates, 4 against 4 keeps the local row.
                if (category._version > localVersion._dataVersionSinceLastSync) {
                    //update local category with changes from remote

                    category._dataVersionSinceLastSync = category._version;
                    categoryDao.update(category);

                    // localVersion was read before the update, so this tests the deletion flag the
                    // local row had before the remote copy replaced it.
                    if (localVersion._isDeleted) {
                        List<TimeRecord> toDelete = dataStore.findRecordsByHdtId(localVersion.getPrimeKey());

                        for (TimeRecord tr : toDelete) {
                            dataStore.markRecordDeleted(tr);
                        }
                    }
                }
            }

            // Records take the category's local key, whether that came from the map or from
            // create.
            for (TimeRecord record : category.TimeRecords) {
                //now we update child records
                record.setHdtId(category.getPrimeKey());
                record.setRemoteId(record.getPrimeKey());
                record.setPrimeKey(null);
                if (recordByRemoteId.containsKey(record.getRemoteId())) {
                    TimeRecord local = recordByRemoteId.get(record.getRemoteId());
                    if (local != null) {
                        record.setPrimeKey(local.getPrimeKey());
                    }
                }

                if (record.getPrimeKey() == null) {
                    //create new record
                    record._dataVersionSinceLastSync = record.getVersion();

                    // create gives the record its local key, which the waypoint, location and
                    // WayData rows below are saved against, so they must come after it.
                    recordDao.create(record);

                    for (TimeWay way : record.getWayPoints()) {
                        way.setTimeRecordId(record.getPrimeKey());
                        dataStore.saveTimeWay(way);
                    }

                    if (record.getLocation() != null) {
                        TimeLocation location = new TimeLocation();
                        location.setLatitude(record.getLocation().getLatitude());
                        location.setLongitude(record.getLocation().getLongitude());
                        location.setAddressLine(record.getLocation().getAddressLine());
                        location.setTimeRecordId(record.getPrimeKey());
                        dataStore.saveTimeLocation(location);
                    }

                    if (record.WayData != null) {
                        record.WayData.setTimeRecordId(record.getPrimeKey());
                        dataStore.saveWayData(record.WayData);
                    }

                    // The new record's key is added to the imported list kept in app preferences.
                    AppPreferences.addNewImportedRecord(record.getPrimeKey(), context);

                } else {
                    TimeRecord localRecord = dataStore.findRecordById(record.getPrimeKey());
                    // localRecord can be null if the row was removed after the map was loaded;
                    // then nothing is written.
                    if (localRecord != null && record._version > localRecord._dataVersionSinceLastSync) {
                        //update with remote version
                        record._dataVersionSinceLastSync = record._version;
                        recordDao.update(record);

                        // Only an existing location row is updated; none is created here, and
                        // waypoints and WayData are left as they are on updates.
                        if (record.getLocation() != null) {
                            TimeLocation localLocation = dataStore.findTimeLocationByRecordId(localRecord.getPrimeKey());
                            if (localLocation != null) {
                                localLocation.setLatitude(record.getLocation().getLatitude());
                                localLocation.setLongitude(record.getLocation().getLongitude());
                                localLocation.setAddressLine(record.getLocation().getAddressLine());
                                dataStore.saveTimeLocation(localLocation);
                            }
                        }
                    }
                }
            }

            for (Hdt child : category.Children) {
                child.setParentCategory(category);
            }

            // Recursion ends at categories whose Children list is empty.
            mergeRemoteCategories(category.Children);
        }
    }

    /**
     * Every call costs one second through throttle, even when there is no listener.
     */
    private void notifyProgress(String message) {
        if (listener != null) {
            listener.onProgress(message);
        }
        throttle();
    }

    //throttle api requests
    private void throttle() {
        // An interrupt only prints the trace, and the sync carries on.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pushes each category before its records, because sendRecord reads the owner's remote id,
     * then recurses into the category's children.
     */
    private void pushCategories(List<Hdt> categories) throws ServiceException, IOException {

        if (cancelled) return;


        for (Hdt category : categories) {

            // No remote id means the category was never uploaded: POST it, then store the returned
            // key and version.
            if (category.getRemoteId() == null) {

                notifyProgress(categoryUploadMessage);

                //set category remote id and version and then continue
                Gson gson = new Gson();
                ProjectModel projectModel = ProjectModel.fromEntity(category, category.getParentCategory(), false);
                HttpURLConnection conn = HttpHelper.post(baseUrl + "Categories", projectModel, authHeader);
                HttpHelper.checkResponse(conn);

                String responseString = HttpHelper.readBody(conn).toString();
                ProjectModel response = gson.fromJson(responseString, ProjectModel.class);

                category.setRemoteId(response.primeKey);
                category._dataVersionSinceLastSync = response.version;
                categoryDao.update(category);

            } else if (category.getVersion() != null && category.getVersion().compareTo(category._dataVersionSinceLastSync) > 0) {
                //this category has been updated locally since it was synced with the server last

                notifyProgress(categoryUpdateMessage);

                Gson gson = new Gson();
                ProjectModel projectModel = ProjectModel.fromEntity(category, category.getParentCategory(), false);
                // An existing category whose version is newer than the last synced one is sent
                // with PUT, and only its synced version is refreshed.
                HttpURLConnection conn = HttpHelper.put(baseUrl + "Categories", projectModel, authHeader);
                HttpHelper.checkResponse(conn);

                String responseString = HttpHelper.readBody(conn).toString();
                ProjectModel response = gson.fromJson(responseString, ProjectModel.class);

                category._dataVersionSinceLastSync = response.version;
                categoryDao.update(category);
            }

            //now do same for each record
            for (TimeRecord record : category.TimeRecords) {

                // Read for each record, so a recording that starts during the sync is skipped from
                // then on.
                Long recordingId = AppPreferences.getRecordingTimeRecordId(context);

                if (record.getPrimeKey().equals(recordingId)) {
                    // record currently being recorded? dont upload that one
                    continue;
                }
                
                // isDone stops a record that was just created or forced through an update from
                // being sent a second time by the version check below.
                boolean isDone = false;
                if (record.getRemoteId() == null) {
                    notifyProgress(tripUploadMessage);
                    //we need to do an insert
                    pushRecordCreate(record, category);

                    isDone = true;
                } else if (record.getRemoteId().equals(-1l) || record.getRemoteId().equals(0l)) {
                    // remote id -1 or 0: send as update
                    notifyProgress(recordUploadMessage);
                    // A remote id of -1 or 0 is always sent as an update, whatever the versions
                    // are.
                    pushRecordUpdate(record, category);

                    isDone = true;
                }

                // Otherwise a record is sent only if its version is newer than the one last
                // synced; a null version never triggers an update.
                if (!isDone && (
                    record.getVersion() != null && 
                    record.getVersion().compareTo(record._dataVersionSinceLastSync) > 0)
                ) {
                    //update
                    pushRecordUpdate(record, category);
                }
            }

            // Child categories are handled here, after all of the parent's records.
            if (!category.Children.isEmpty()) {
                //recurse until all children have been pushed
                pushCategories(category.Children);
            }
        }
    }

    /**
     * Saves the new remote key and version locally and adds the record to the uploaded list in
     * preferences; without the saved key, a later sync would post the record again.
     */
    private void pushRecordCreate(TimeRecord record, Hdt projectOwner) throws ServiceException, IOException {
        RecordModel rm = sendRecord(record, projectOwner, 1, false);
        record.setRemoteId(rm.primeKey);
        record._dataVersionSinceLastSync = rm.version;
        recordDao.update(record);

        AppPreferences.addNewUploadedRecord(record.getPrimeKey(), context);
    }

    /**
     * Keeps the existing remote id and stores only the returned version.
     */
    private void pushRecordUpdate(TimeRecord record, Hdt projectOwner) throws ServiceException, IOException {
        RecordModel rm = sendRecord(record, projectOwner, 2, false);
        record._dataVersionSinceLastSync = rm.version;
        recordDao.update(record);
    }

    // requestType 1 posts a new record, any other value puts an update
    private RecordModel sendRecord(TimeRecord record, Hdt projectOwner, int requestType, boolean includeCoordinates) throws ServiceException, IOException {
        // Waits a second before every record request, in addition to any progress delay.
        throttle();

        Gson gson = new Gson();

        RecordModel recordModel = RecordModel.fromTimeRecord(record, includeCoordinates);
        // Null for a create; for an update, the existing remote id, including -1 or 0.
        recordModel.primeKey = record.getRemoteId();
        // The owner category needs a remote id here, which pushCategories arranges by handling the
        // category before its records.
        recordModel.hdtId = projectOwner.getRemoteId();

        String url = baseUrl + "TimeRecord";
        HttpURLConnection conn = null;

        if (requestType == 1) {
            conn = HttpHelper.post(url, recordModel, authHeader);
        } else {
            conn = HttpHelper.put(url, recordModel, authHeader);
        }
        HttpHelper.checkResponse(conn);
        String responseString = HttpHelper.readBody(conn).toString();
        // The parsed response carries the server's primeKey and version, which both callers store.
        RecordModel response = gson.fromJson(responseString, RecordModel.class);
        return response;
    }

    /**
     * Queries through dbHelper because the constructor calls this before categoryDao is assigned.
     */
    private HashMap<Long, Hdt> loadCategoryMap() {
        List<Hdt> categoryList = dbHelper.getHdtDao().queryForAll();

        HashMap<Long, Hdt> map = new HashMap<Long, Hdt>();

        for (Hdt c : categoryList) {
            map.put(c.getRemoteId(), c);
        }

        return map;
    }

    /**
     * Like loadCategoryMap, it goes through dbHelper because recordDao is not yet assigned when
     * the constructor calls it.
     */
    private HashMap<Long, TimeRecord> loadRecordMap() {
        List<TimeRecord> recordList = dbHelper.getTimeRecordDao().queryForAll();

        HashMap<Long, TimeRecord> map = new HashMap<Long, TimeRecord>();

        for (TimeRecord r : recordList) {
            map.put(r.getRemoteId(), r);
        }

        return map;
    }

}
