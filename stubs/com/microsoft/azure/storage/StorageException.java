// Stand-in for the blob storage exception (com.microsoft.azure.storage.StorageException). It is unchecked
// here: SyncBackgroundService catches it around getContainerReference, which CloudSync.getContainer calls
// without declaring it.
package com.microsoft.azure.storage;

public class StorageException extends RuntimeException {

    public StorageException(String message) {
        super(message);
    }
}
