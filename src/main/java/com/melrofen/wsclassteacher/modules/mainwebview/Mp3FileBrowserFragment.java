package com.melrofen.wsclassteacher.modules.mainwebview;

import android.os.Bundle;
import android.os.Environment;

import com.c.a.e;

import java.io.File;
import java.io.IOException;

public class Mp3FileBrowserFragment extends e {

    private File startDirectory;

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);

        // Set the start directory if specified in the arguments, else use external storage
        Bundle extras = i();
        String startPath = extras.getString("nononsense.intent.START_PATH");
        startDirectory = new File(startPath != null ? startPath : Environment.getExternalStorageDirectory().getAbsolutePath());
        try {
            startDirectory = startDirectory.getCanonicalFile();
        } catch (IOException e) {
            e.printStackTrace();
            startDirectory = startDirectory.getAbsoluteFile();
        }
    }

    /**
     * Navigates up from the current directory.
     * If we're already at the start directory, nothing happens.
     *
     * @return true if we were able to go up, otherwise false.
     */
    public boolean goUpDirectory() {
        File workingDirectory;
        try {
            workingDirectory = ((File)d).getCanonicalFile();
        } catch (IOException e) {
            e.printStackTrace();
            workingDirectory = ((File)d).getAbsoluteFile();
        }
        if (startDirectory.compareTo(workingDirectory) == 0) {
            return false;
        }
        ag();
        return true;
    }

    @Override
    protected boolean e(Object o) {
        return h((File) o);
    }

    @Override
    protected boolean h(File file) {
        boolean accepted = super.h(file);
        // In modes 0 and 2, further restrict accepted files to .mp3
        if (accepted && !c(file) && (c == 0 || c == 2)) {
            return file.getName().toLowerCase().endsWith(".mp3");
        }
        return accepted;
    }
}
