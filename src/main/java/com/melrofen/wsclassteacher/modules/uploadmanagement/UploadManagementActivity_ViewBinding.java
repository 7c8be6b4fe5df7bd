package com.melrofen.wsclassteacher.modules.uploadmanagement;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.melrofen.wsclassteacher.R;

public class UploadManagementActivity_ViewBinding implements Unbinder {
    private UploadManagementActivity target;
    private View switchView;

    public UploadManagementActivity_ViewBinding(UploadManagementActivity target, View rootView) {
        this.target = target;

        target.recyclerView = b_2.a(rootView, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        View switchView = b_2.a(rootView, R.id.switch_showFinished, "method 'onToggleShowFinished'");
        this.switchView = switchView;
        ((CompoundButton) switchView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                target.onToggleShowFinished(isChecked);
            }
        });
    }
}
