// Stand-in for the blob client (com.microsoft.azure.storage.blob.CloudBlobClient); see com.b.a.a.c.
package com.b.a.a.a;

import com.b.a.a.ab;

import java.io.File;
import java.net.URISyntaxException;

public class n {

    private final File folder;

    public n(File folder) {
        this.folder = folder;
    }

    /** The container of that name: a sub-folder of the account's folder. */
    public o a(String containerName) throws URISyntaxException, ab {
        return new o(new File(folder, containerName));
    }
}
