// Stand-in for the block blob (com.microsoft.azure.storage.blob.CloudBlockBlob); see com.b.a.a.c.
package com.b.a.a.a;

import com.b.a.a.ab;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class p {

    private final File file;

    p(File file) {
        this.file = file;
    }

    /** Whether the blob has been uploaded. */
    public boolean c() throws ab {
        return file.isFile();
    }

    /** Copies the blob to the file at path. */
    public void a(String path) throws ab, IOException {
        if (!file.isFile()) {
            throw new ab("The specified blob does not exist: " + file.getName());
        }
        Files.copy(file.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Stores length bytes of the stream as the blob, creating its container when needed. */
    public void a(InputStream source, long length) throws ab, IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (long left = length; left > 0; ) {
                int read = source.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    throw new ab("The stream ended before " + length + " bytes");
                }
                out.write(buffer, 0, read);
                left -= read;
            }
        }
    }
}
