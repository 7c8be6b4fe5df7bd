package com.melrofen.wsclassteacher.modules.mainwebview;

import android.os.Environment;
import android.support.v4.a.i;
import android.view.KeyEvent;

import java.io.File;

public class Mp3PickerActivity extends com.c.a.a_2<File> {
  @Override
  protected com.c.a.b_2<File> a(String startPath, int mode, boolean limited, boolean loadsFiles, boolean showHiddenFiles, boolean singleChoice) {
    Mp3FileBrowserFragment fragment = new Mp3FileBrowserFragment();
    fragment.a(
        startPath == null ? Environment.getExternalStorageDirectory().getPath() : startPath
        , mode, limited, loadsFiles, showHiddenFiles, singleChoice
    );
    return fragment;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    i fragment = f().a("filepicker_fragment");
    boolean canGoUp = keyCode == KeyEvent.KEYCODE_BACK && fragment != null && fragment instanceof Mp3FileBrowserFragment;
    if (canGoUp && ((Mp3FileBrowserFragment) fragment).goUpDirectory())
      return true;
    else return super.onKeyDown(keyCode, event);
  }
}
