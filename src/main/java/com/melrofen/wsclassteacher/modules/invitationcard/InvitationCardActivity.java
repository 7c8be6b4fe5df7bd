/*
 * Shows an invitation card image, loaded from the URL passed in the "URL" intent extra, and lets
 * the user share it to a WeChat chat, share it to WeChat Moments, or save it as a JPEG in the
 * public Pictures directory. Picasso loads the image into the card view, and all three buttons do
 * nothing until its success callback sets isImageLoaded. Tapping the card slides the bottom button
 * pane off screen or back, and onResume always brings it back. Saving checks the storage
 * permission first; if it is missing, the request is made with code 1 and saving continues in
 * onRequestPermissionsResult.
 */
package com.melrofen.wsclassteacher.modules.invitationcard;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.repository.impl.WeChatApi;
import com.melrofen.wsclassteacher.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class InvitationCardActivity extends AppCompatActivity {

    /**
     * Injected by ButterKnife.bind in onCreate; its current drawable is the source bitmap for both
     * sharing and saving.
     */
    @BindView(R.id.imageView_invitationCard)
    ImageView mInvitationCardImageView;

    @BindView(R.id.constraintLayout_root)
    ConstraintLayout rootConstraintLayout;

    /**
     * Set only by showBottomPane and hideBottomPane, so the card tap always toggles from the
     * pane's real position.
     */
    private boolean isBottomPaneShown;
    private boolean isImageLoaded;

    /**
     * All three buttons share this handler and tell each other apart by view id.
     */
    @OnClick({R.id.button_shareToWeChatContact, R.id.button_shareToWeChatMoments, R.id.button_saveToDevice})
    void onButtonsClick(View v) {
        switch (v.getId()) {
            case R.id.button_shareToWeChatContact:
                if (isImageLoaded) {
                    shareToWeChat(true);
                }
                break;
            case R.id.button_shareToWeChatMoments:
                if (isImageLoaded) {
                    shareToWeChat(false);
                }
                break;
            case R.id.button_saveToDevice:
                if (isImageLoaded) {
                    // Without permission the click only asks for it and breaks out; the save
                    // itself happens later in onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Request code 1 must match the case in onRequestPermissionsResult.
                            // Below Android M no runtime request exists, so this click does
                            // nothing there.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                        break;
                    }
                    saveToDevice();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty grantResults array means the request was interrupted, so length is
                // checked before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveToDevice();
                }
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.imageView_invitationCard)
    void onInvitationCardClick() {
        if (isBottomPaneShown) {
            hideBottomPane();
        } else {
            showBottomPane();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home/up button closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_card);
        ButterKnife.bind(this, this);

        // The flag becomes true only from callback onSuccess() below. onError() leaves it false, so the buttons
        // stay inert.
        isImageLoaded = false;
        // The URL comes only from the launching intent; nothing here checks it before Picasso
        // loads it.
        String url = getIntent().getStringExtra("URL");

        Picasso.with(this)
                .load(url)
                .into(findViewById(R.id.imageView_invitationCard), new Callback() {
                    @Override
                    public void onSuccess() {
                        isImageLoaded = true;
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start after onCreate and on every later resume, so the pane is visible
        // whenever the user comes back to this screen.
        showBottomPane();
    }

    /**
     * Sends the full card as a WeChat image message with a small JPEG preview. When toContact is
     * true the target is a chat session (WXSceneSession); when it is false the target is Moments
     * (WXSceneTimeline).
     */
    private void shareToWeChat(boolean toContact) {
        Bitmap bitmap = ImageUtils.drawableToBitmap(mInvitationCardImageView.getDrawable());
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;
        // Scales to exactly 90x160 pixels whatever the source aspect ratio; the preview is then
        // compressed to JPEG at quality 80 and sent as thumbData.
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 90, 160, true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        message.thumbData = stream.toByteArray();

        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // Uses the current time in milliseconds as the request's transaction id, so each share
        // gets its own id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = message;
        request.scene = toContact ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        WeChatApi.getApi().sendReq(request);
    }

    /**
     * Writes the card bitmap to Pictures/<current millis>.jpg, for example 1500000000000.jpg, at
     * JPEG quality 80, then asks the media scanner to index the file so galleries can see it.
     */
    private void saveToDevice() {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), System.currentTimeMillis() +
                ".jpg");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            ((BitmapDrawable) mInvitationCardImageView.getDrawable()).getBitmap().compress(
                    Bitmap.CompressFormat.JPEG, 80, outputStream);
            // The scan-complete callback does not run on the main thread, so the Toast showing the
            // saved path is posted through a main-looper Handler.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath
                            ()},
                    null, (path, uri) -> new Handler(Looper.getMainLooper()).post(() ->
                            Toast.makeText(InvitationCardActivity.this,
                                    getString(R.string.save_to_file,
                                            file.getAbsolutePath()),
                                    Toast.LENGTH_SHORT).show()));
        } catch (FileNotFoundException e) {
            // A file that cannot be opened is only logged; the user gets no message in that case.
            e.printStackTrace();
        } finally {
            // Closes the stream on both success and failure; it stays null if the FileOutputStream
            // constructor threw.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Detaches the pane's bottom from the parent and pins its top to the parent's bottom, which
     * moves it just below the visible area.
     */
    private void hideBottomPane() {
        // Must come before applyTo so the constraint change is animated rather than applied at
        // once.
        TransitionManager.beginDelayedTransition(rootConstraintLayout);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootConstraintLayout);
        constraintSet.clear(R.id.constraintLayout_bottomPane, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.constraintLayout_bottomPane, ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.applyTo(rootConstraintLayout);
        isBottomPaneShown = false;
    }

    /**
     * The reverse of hideBottomPane: it drops the top anchor and pins the pane's bottom to the
     * parent's bottom, so the pane slides back into view.
     */
    private void showBottomPane() {
        TransitionManager.beginDelayedTransition(rootConstraintLayout);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootConstraintLayout);
        constraintSet.clear(R.id.constraintLayout_bottomPane, ConstraintSet.TOP);
        constraintSet.connect(R.id.constraintLayout_bottomPane, ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.applyTo(rootConstraintLayout);
        isBottomPaneShown = true;
    }

}
