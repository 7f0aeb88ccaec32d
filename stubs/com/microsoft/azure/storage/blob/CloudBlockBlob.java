// Stand-in for the block blob (com.microsoft.azure.storage.blob.CloudBlockBlob); see CloudStorageAccount.
package com.microsoft.azure.storage.blob;

import com.microsoft.azure.storage.StorageException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CloudBlockBlob {

    private final File file;

    CloudBlockBlob(File file) {
        this.file = file;
    }

    /** Whether the blob has been uploaded. */
    public boolean exists() throws StorageException {
        return file.isFile();
    }

    /** Copies the blob to the file at path. */
    public void downloadToFile(String path) throws StorageException, IOException {
        if (!file.isFile()) {
            throw new StorageException("The specified blob does not exist: " + file.getName());
        }
        Files.copy(file.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Stores length bytes of the stream as the blob, creating its container when needed. */
    public void upload(InputStream source, long length) throws StorageException, IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // A length of -1, which the real client takes as unknown, stores an empty blob here.
            for (long left = length; left > 0; ) {
                int read = source.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    throw new StorageException("The stream ended before " + length + " bytes");
                }
                out.write(buffer, 0, read);
                left -= read;
            }
        }
    }
}
