// Stand-in for RxPermissions (unserved library): asks Android's permission API and emits whether all are granted.
package com.e.a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class b_2 {
    private static final String FRAGMENT_TAG = "com.e.a.b_2";
    private final Activity activity;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    /** Emits true once if every permission is granted, asking the user for the missing ones first. */
    public Observable<Boolean> b(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        // The permission request starts here, when b is called, whereas RxPermissions asks only
        // once the returned Observable is subscribed; each call also adds a new fragment under the
        // same tag, where RxPermissions keeps one.
        RequestFragment fragment = new RequestFragment();
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitNow();
        fragment.requestPermissions(missing.toArray(new String[0]), RequestFragment.REQUEST_CODE);
        return fragment.result;
    }

    /** A view-less fragment that receives the answer to the request. */
    public static class RequestFragment extends Fragment {
        static final int REQUEST_CODE = 42;
        final AsyncSubject<Boolean> result = AsyncSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = grantResults.length == permissions.length;
            for (int grantResult : grantResults) {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(granted);
            result.onComplete();
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
