package prisavel.net.mapsv3_java;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * Copies the bundled map-gh asset folder (map file, routing graph) into files/maps/map-gh: every
 * file when isForced is true, else only the files that are missing. An asset that cannot be read or
 * a file that cannot be written ends the task with that exception.
 */
public class AssetCopyingTask implements Callable<Boolean> {
    private static final String MAP_FOLDER = "map-gh";
    private final Context context;
    private final boolean isForced;

    public AssetCopyingTask(Context context, boolean isForced) {
        this.context = context;
        this.isForced = isForced;
    }

    @Override
    public Boolean call() throws IOException {
        AssetManager assetManager = context.getAssets();
        File targetFolder = new File(context.getFilesDir(), "maps/" + MAP_FOLDER);
        if (!targetFolder.isDirectory() && !targetFolder.mkdirs()) {
            throw new IOException("Cannot create " + targetFolder);
        }
        for (String fileName : assetManager.list(MAP_FOLDER)) {
            File targetFile = new File(targetFolder, fileName);
            if (!isForced && targetFile.exists()) {
                continue;
            }
            try (InputStream in = assetManager.open(MAP_FOLDER + "/" + fileName);
                 OutputStream out = new FileOutputStream(targetFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
        }
        return true;
    }
}
