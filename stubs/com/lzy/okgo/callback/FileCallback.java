// Stand-in for OkGo 3.x (com.lzy.okgo.callback.FileCallback): saves the reply body to a file.
package com.lzy.okgo.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /** Writes the body to destFileDir/destFileName, making the folder, replacing any old file. */
    @Override
    public File convertResponse(InputStream body) throws IOException {
        File dir = new File(destFileDir);
        dir.mkdirs();
        // A null file name throws here; the library takes a name from the reply instead.
        File file = new File(dir, destFileName);
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = body.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
