// Stand-in for the blob storage account (com.microsoft.azure.storage.CloudStorageAccount) that CloudSync and
// SyncBackgroundService use. No cloud service is reachable here: the blobs are files under the folder that the
// system property "blob.storage.dir" names (default: blob-storage in java.io.tmpdir), one sub-folder per account.
package com.microsoft.azure.storage;

import com.microsoft.azure.storage.blob.CloudBlobClient;

import java.io.File;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;

public class CloudStorageAccount {

    private final File folder;

    private CloudStorageAccount(File folder) {
        this.folder = folder;
    }

    /** The account named by AccountName= in the connection string. */
    public static CloudStorageAccount parse(String connectionString) throws URISyntaxException, InvalidKeyException {
        File folder = new File(System.getProperty("blob.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "blob-storage").getPath()));
        // Every other setting, the key too, is ignored; the real parse rejects invalid strings.
        for (String setting : connectionString.split(";")) {
            if (setting.startsWith("AccountName=")) {
                folder = new File(folder, setting.substring("AccountName=".length()));
            }
        }
        return new CloudStorageAccount(folder);
    }

    /** The blob client of this account. */
    public CloudBlobClient createCloudBlobClient() {
        return new CloudBlobClient(folder);
    }
}
