/*
 * Hosts the live-class LiveFragment in a window that keeps the screen on and uses immersive full
 * screen. onCreate reuses a fragment the FragmentManager has already restored or adds a new one,
 * then always attaches a fresh LivePresenter to it. Answers chosen in the mark-answers dialog are
 * passed on to the fragment, and the Back key is handed to the fragment's onEmptyAction instead of
 * closing the activity.
 */
package com.melrofen.wsclassteacher.modules.live;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.modules.live.presenter.LivePresenter;
import com.melrofen.wsclassteacher.modules.live.ui.MarkAnswersDialogFragment;
import com.melrofen.wsclassteacher.modules.live.views.LiveFragment;

/**
 * Implements the dialog's listener so the chosen answers reach this activity, which passes them to
 * the fragment.
 */
public class LiveActivity extends AppCompatActivity implements MarkAnswersDialogFragment.AnswersListener {

    private View decorView;
    private LiveFragment liveFragment;

    @Override
    public void onAnswersSelected(String answers) {
        // Looks up the fragment in the container each time rather than using the cached field, and
        // does nothing if none is attached.
        LiveFragment fragment = (LiveFragment) getSupportFragmentManager().findFragmentById(R.id.frameLayout_fragmentContainer);
        if (fragment != null) {
            fragment.onAnswersSelected(answers);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        // Disable screen lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        decorView = getWindow().getDecorView();

        // After a configuration change the FragmentManager has already restored the fragment, so
        // checking first avoids adding a second copy.
        liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentById(R.id.frameLayout_fragmentContainer);
        if (liveFragment == null) {
            liveFragment = LiveFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frameLayout_fragmentContainer, liveFragment)
                    .commit();
        }
        // A new presenter is built on every onCreate, including when the fragment was restored.
        LivePresenter presenter = new LivePresenter(liveFragment);
        liveFragment.setPresenter(presenter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back and returning true stops the default finish, so leaving the screen is up
        // to the fragment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            liveFragment.onEmptyAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are applied on the decor view's next message-loop pass rather than during the
        // focus callback.
        getWindow().getDecorView().post(() -> {
            // IMMERSIVE_STICKY exists only from KitKat on, and the flags are reapplied only when
            // the window gains focus.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

}
