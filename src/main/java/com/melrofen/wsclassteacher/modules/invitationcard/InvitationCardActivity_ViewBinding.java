/*
 * Connects InvitationCardActivity's fields and click handlers to its inflated views. The
 * constructor looks up each required view, stores the image view and root layout in the activity,
 * and gives the card and the three buttons debounced listeners that forward to
 * onInvitationCardClick and onButtonsClick. unbind reverses all of this exactly once.
 */
package com.melrofen.wsclassteacher.modules.invitationcard;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melrofen.wsclassteacher.R;

public class InvitationCardActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private InvitationCardActivity target;
    /**
     * These view references are kept only so unbind can remove their click listeners.
     */
    private View invitationCardView;
    private View shareToWeChatContactButton;
    private View shareToWeChatMomentsButton;
    private View saveToDeviceButton;

    public InvitationCardActivity_ViewBinding(final InvitationCardActivity target, View source) {
        this.target = target;
        View view;
        // findRequiredView throws if the id is missing from the layout; the description string
        // names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.imageView_invitationCard, "field 'mInvitationCardImageView' and method 'onInvitationCardClick'");
        target.mInvitationCardImageView = Utils.castView(view, R.id.imageView_invitationCard,
                "field 'mInvitationCardImageView'", ImageView.class);
        invitationCardView = view;
        // The debouncing listener keeps a rapid double tap from firing the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onInvitationCardClick();
            }
        });
        // This view gets no click handler; it is only looked up and cast to ConstraintLayout.
        target.rootConstraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout_root, "field "
                + "'rootConstraintLayout'", ConstraintLayout.class);
        // All three buttons forward the clicked view itself, because onButtonsClick switches on
        // its id.
        view = Utils.findRequiredView(source, R.id.button_shareToWeChatContact, "method 'onButtonsClick'");
        shareToWeChatContactButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonsClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_shareToWeChatMoments, "method " +
                "'onButtonsClick'");
        shareToWeChatMomentsButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonsClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_saveToDevice, "method 'onButtonsClick'");
        saveToDeviceButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonsClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        InvitationCardActivity target = this.target;
        // A second unbind fails here instead of dereferencing already-cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the other fields so any repeated call is caught by the check above.
        this.target = null;

        target.mInvitationCardImageView = null;
        target.rootConstraintLayout = null;

        invitationCardView.setOnClickListener(null);
        invitationCardView = null;
        shareToWeChatContactButton.setOnClickListener(null);
        shareToWeChatContactButton = null;
        shareToWeChatMomentsButton.setOnClickListener(null);
        shareToWeChatMomentsButton = null;
        saveToDeviceButton.setOnClickListener(null);
        saveToDeviceButton = null;
    }
}
