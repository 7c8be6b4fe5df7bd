/*
 * Runs the file-picker library's activity with an Mp3FileBrowserFragment as its browser and lets
 * the back key climb directories before leaving.
 */
package com.melrofen.wsclassteacher.modules.mainwebview;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.nononsenseapps.filepicker.AbstractFilePickerActivity;
import com.nononsenseapps.filepicker.AbstractFilePickerFragment;

import java.io.File;

public class Mp3PickerActivity extends AbstractFilePickerActivity<File> {
  @Override
  protected AbstractFilePickerFragment<File> getFragment(String startPath, int mode, boolean limited, boolean loadsFiles, boolean showHiddenFiles, boolean singleChoice) {
    Mp3FileBrowserFragment fragment = new Mp3FileBrowserFragment();
    // With no start path, browsing starts at external storage's root; every other picker option is
    // passed through unchanged.
    fragment.setArgs(
        startPath == null ? Environment.getExternalStorageDirectory().getPath() : startPath
        , mode, limited, loadsFiles, showHiddenFiles, singleChoice
    );
    return fragment;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
    // Back first asks the browser to go up a directory and is consumed only if that succeeds; at
    // the top, or with no browser fragment, the default handling runs.
    boolean canGoUp = keyCode == KeyEvent.KEYCODE_BACK && fragment != null && fragment instanceof Mp3FileBrowserFragment;
    if (canGoUp && ((Mp3FileBrowserFragment) fragment).goUpDirectory())
      return true;
    else return super.onKeyDown(keyCode, event);
  }
}
