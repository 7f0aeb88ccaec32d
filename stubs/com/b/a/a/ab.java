// Stand-in for the blob storage exception (com.microsoft.azure.storage.StorageException). It is unchecked
// here: SyncBackgroundService catches it around getContainerReference, which CloudSync.getContainer calls
// without declaring it.
package com.b.a.a;

public class ab extends RuntimeException {

    public ab(String message) {
        super(message);
    }
}
