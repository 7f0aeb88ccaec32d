// Stand-in for the blob container (com.microsoft.azure.storage.blob.CloudBlobContainer); see CloudStorageAccount.
package com.microsoft.azure.storage.blob;

import com.microsoft.azure.storage.StorageException;

import java.io.File;
import java.net.URISyntaxException;

public class CloudBlobContainer {

    private final File folder;

    CloudBlobContainer(File folder) {
        this.folder = folder;
    }

    /** The blob of that name: a file in the container's folder. */
    public CloudBlockBlob getBlockBlobReference(String blobName) throws URISyntaxException, StorageException {
        return new CloudBlockBlob(new File(folder, blobName));
    }
}
