/*
 * Shows an MP3-only file browser that cannot be navigated above the folder it was opened in.
 * onCreate fixes the starting folder, goUpDirectory compares the current folder with it, and
 * isItemVisible hides any file whose name does not end in .mp3.
 */
package com.melrofen.wsclassteacher.modules.mainwebview;

import android.os.Bundle;
import android.os.Environment;

import com.nononsenseapps.filepicker.FilePickerFragment;

import java.io.File;
import java.io.IOException;

public class Mp3FileBrowserFragment extends FilePickerFragment {

    /**
     * Lowest folder goUpDirectory will return to. It is set once in onCreate and kept in canonical
     * form where possible, so that it compares correctly with the current path.
     */
    private File startDirectory;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Set the start directory if specified in the arguments, else use external storage
        Bundle extras = getArguments();
        // Reads the start path under the key the picker activity uses for its start-path extra.
        // With no start path, the browser starts at the root of external storage.
        String startPath = extras.getString("nononsense.intent.START_PATH");
        startDirectory = new File(startPath != null ? startPath : Environment.getExternalStorageDirectory().getAbsolutePath());
        try {
            // Canonical form resolves ".." parts and links, so the same folder reached two
            // different ways still matches in goUpDirectory. If that fails, the absolute path is
            // kept instead.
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
            // The current path gets the same canonical or absolute treatment as startDirectory, so
            // both sides of the comparison below have the same form.
            workingDirectory = mCurrentPath.getCanonicalFile();
        } catch (IOException e) {
            e.printStackTrace();
            workingDirectory = mCurrentPath.getAbsoluteFile();
        }
        // A result of zero means the current folder is the start folder, so going up is refused.
        if (startDirectory.compareTo(workingDirectory) == 0) {
            return false;
        }
        goUp();
        return true;
    }

    @Override
    protected boolean isItemVisible(File file) {
        boolean accepted = super.isItemVisible(file);
        // In modes 0 and 2, further restrict accepted files to .mp3
        if (accepted && !isDir(file) && (mode == MODE_FILE || mode == MODE_FILE_AND_DIR)) {
            return file.getName().toLowerCase().endsWith(".mp3");
        }
        return accepted;
    }
}
