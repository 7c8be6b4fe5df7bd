/*
 * Connects UploadManagementActivity to its layout: it finds the required list and passes the
 * switch's checked changes to onToggleShowFinished. unbind clears the list field and the switch
 * listener, and may run only once.
 */
package com.melrofen.wsclassteacher.modules.uploadmanagement;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melrofen.wsclassteacher.R;

public class UploadManagementActivity_ViewBinding implements Unbinder {
    private UploadManagementActivity target;
    private View switchView;

    public UploadManagementActivity_ViewBinding(UploadManagementActivity target, View rootView) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(rootView, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // The switch is not stored in the activity; this binding keeps it so unbind can remove the
        // listener.
        View switchView = Utils.findRequiredView(rootView, R.id.switch_showFinished, "method 'onToggleShowFinished'");
        this.switchView = switchView;
        ((CompoundButton) switchView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                target.onToggleShowFinished(isChecked);
            }
        });
    }

    @Override public void unbind() {
        UploadManagementActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;

        ((CompoundButton) switchView).setOnCheckedChangeListener(null);
        switchView = null;
    }
}
