// Stand-in for the blob client (com.microsoft.azure.storage.blob.CloudBlobClient); see CloudStorageAccount.
package com.microsoft.azure.storage.blob;

import com.microsoft.azure.storage.StorageException;

import java.io.File;
import java.net.URISyntaxException;

public class CloudBlobClient {

    private final File folder;

    public CloudBlobClient(File folder) {
        this.folder = folder;
    }

    /** The container of that name: a sub-folder of the account's folder. */
    public CloudBlobContainer getContainerReference(String containerName) throws URISyntaxException, StorageException {
        return new CloudBlobContainer(new File(folder, containerName));
    }
}
