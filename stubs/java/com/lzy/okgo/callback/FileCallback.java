/* Stand-in (OkGo replacement): writes the answer's body to the file name in the folder dir. */
package com.lzy.okgo.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class FileCallback extends Callback<File> {

    private final String dir;
    private final String name;

    public FileCallback(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws IOException {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot make " + folder);
        }
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // The whole body is read at once with no progress reports; OkGo streams it with
            // progress callbacks.
            out.write(response.body().bytes());
        }
        return file;
    }
}
