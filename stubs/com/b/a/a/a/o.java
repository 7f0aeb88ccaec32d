// Stand-in for the blob container (com.microsoft.azure.storage.blob.CloudBlobContainer); see com.b.a.a.c.
package com.b.a.a.a;

import com.b.a.a.ab;

import java.io.File;
import java.net.URISyntaxException;

public class o {

    private final File folder;

    o(File folder) {
        this.folder = folder;
    }

    /** The blob of that name: a file in the container's folder. */
    public p a(String blobName) throws URISyntaxException, ab {
        return new p(new File(folder, blobName));
    }
}
