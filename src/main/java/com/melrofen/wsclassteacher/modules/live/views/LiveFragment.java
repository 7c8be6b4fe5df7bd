/*
 * Drives the teacher-side screen of a live class: it shows keynote pages with a drawing layer over
 * them, a tool strip, a live comment list and status text, and it turns user actions into calls on
 * an injected presenter. The presenter must be set through setPresenter before the view is
 * created, because onViewCreated hands it the room data from the activity intent and the lifecycle
 * callbacks start, stop and destroy it. The presenter reports back through the LiveView callbacks.
 * These callbacks set each tool's state, resize the canvas, and open dialogs or toasts. Tools are
 * addressed by fixed integer ids, and their states are 0 disabled, 1 inactive and 2 active.
 */
package com.melrofen.wsclassteacher.modules.live.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mikepenz.ws_class_app_icons_typeface_library.MelroFenAppIcons;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.modules.live.contract.LiveContract;
import com.melrofen.wsclassteacher.util.DimensionUtils;
import com.melrofen.wsclassteacher.util.IconHelper;
import com.melrofen.wsclassteacher.util.NetworkUtils;
import com.melrofen.wsclassteacher.data.models.Keynote;
import com.melrofen.wsclassteacher.data.models.LiveComment;
import com.melrofen.wsclassteacher.data.models.jobs.Progress;
import com.melrofen.wsclassteacher.modules.live.ui.LiveCommentsRecyclerAdapter;
import com.melrofen.wsclassteacher.modules.live.ui.LiveToolsRecyclerAdapter;
import com.melrofen.wsclassteacher.modules.live.ui.MarkAnswersDialogFragment;
import com.melrofen.wsclassteacher.modules.live.ui.MicLevelStatusView;
import com.melrofen.wsclassteacher.modules.live.ui.NewPaintView;
import com.melrofen.wsclassteacher.modules.live.ui.PaintEventSource;

import java.util.Set;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.WscWebSocketPackage;

public class LiveFragment
		extends Fragment
		implements LiveContract.LiveView, LiveToolsRecyclerAdapter.ToolClickListener,
		           MarkAnswersDialogFragment.AnswersListener {

	/**
	 * Takes no arguments; the caller must still inject a presenter with setPresenter before the
	 * fragment's view is created.
	 */
	public static LiveFragment newInstance() {
		return new LiveFragment();
	}

	/**
	 * Injected from outside and used by almost every callback; it is never null-checked here.
	 */
	private LiveContract.LivePresenter presenter;

	/**
	 * Created in onCreate before any view exists, so setupTools and the state callbacks can rely
	 * on it being present.
	 */
	private LiveToolsRecyclerAdapter toolsAdapter;

	/**
	 * Tracks whether the tool strip is pulled up into view; onToggleToolsButtonClick flips it and
	 * updateToolsToggle moves the strip to match.
	 */
	private boolean toolsExpanded;

	/**
	 * When false, the comment list is hidden and the toggle text shows the comment count instead.
	 */
	private boolean commentsExpanded;

	/**
	 * Non-null only while the preparing dialog is showing; hidePreparingDialog nulls it so a
	 * repeated hide does nothing.
	 */
	private ProgressDialog prepareDialog;

	private ProgressDialog terminateDialog;

	private LiveCommentsRecyclerAdapter commentsAdapter;

	/**
	 * Base address of the keynote page on screen; loadKeynoteImage reads it again when the retry
	 * button is pressed.
	 */
	private String keynoteUrl;

	@BindView(R.id.constraintLayout_root)
	ConstraintLayout mRootLayout;

	@BindView(R.id.imageView_keynote)
	ImageView mKeynoteImageView;

	@BindView(R.id.textView_recordedTime)
	TextView mRecordedTimeTextView;

	@BindView(R.id.textView_keynotePage)
	TextView mKeynotePageTextView;

	@BindView(R.id.recyclerView_tools)
	RecyclerView mLiveToolsRecyclerView;

	@BindView(R.id.textView_connectivity)
	TextView mConnectivityTextView;

	@BindView(R.id.recyclerView_liveComments)
	RecyclerView mLiveCommentsRecyclerView;

	@BindView(R.id.textViewButton_liveCommentsToggle)
	TextView mLiveCommentsToggleTextView;

	@BindView(R.id.imageButton_toggleTools)
	ImageButton mToggleToolsImageButton;

	@BindView(R.id.paintView)
	NewPaintView mPaintView;

	@BindView(R.id.button_retryKeynote)
	Button retryKeynoteButton;

	@BindView(R.id.progressBar)
	ProgressBar loadingProgressRing;

	@BindView(R.id.textView_onlinePeopleCount)
	TextView onlinePeopleCountTextView;

	@BindView(R.id.micLevelStatusView)
	MicLevelStatusView micLevelStatusView;

	@BindView(R.id.textView_uploadProgress)
	TextView uploadProgressTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_live, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toolsExpanded = false;
		commentsExpanded = false;

		commentsAdapter = new LiveCommentsRecyclerAdapter();
		// Tapping a comment opens a moderation dialog for that comment's author, identified by the
		// author's union id.
		commentsAdapter.setListener(liveComment -> {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View dialogView = View.inflate(getActivity(), R.layout.dialog_live_banalert, null);
			builder.setView(dialogView);
			builder.setCancelable(true);
			LinearLayout leaveRoom = dialogView.findViewById(R.id.ban_leaveRoom);
			LinearLayout sendMessage = dialogView.findViewById(R.id.ban_sendMsg);
			TextView nameText = dialogView.findViewById(R.id.textView1);
			nameText.setText(liveComment.getAuthor());
			AlertDialog dialog = builder.create();
			leaveRoom.setOnClickListener(v -> {
				String unionId = liveComment.getAuthorUnionId();
				// Banning from the room also removes the author's comments already in the list;
				// the send-message ban below leaves them in place.
				presenter.banUser(unionId, WscWebSocketPackage.TYPE_BAN_AUDIENCE);
				commentsAdapter.removeCommentsByAuthorUnionId(unionId);
				dialog.dismiss();
				Toast.makeText(getActivity(), R.string.ban_rejectRoom_alert, Toast.LENGTH_LONG).show();
			});
			sendMessage.setOnClickListener(v -> {
				String unionId = liveComment.getAuthorUnionId();
				presenter.banUser(unionId, WscWebSocketPackage.TYPE_DISABLE_SENDMSG);
				dialog.dismiss();
				Toast.makeText(getActivity(), R.string.ban_sendMsg_alert, Toast.LENGTH_LONG).show();
			});
			dialog.show();
			// The size is set after show(), once the dialog window exists, giving a fixed 350 by
			// 150 dp dialog.
			dialog.getWindow().setLayout(DimensionUtils.dpToPx(getActivity(), 350.0F), DimensionUtils.dpToPx(getActivity(), 150.0F));
		});

		toolsAdapter = new LiveToolsRecyclerAdapter();
		toolsAdapter.setListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The bind must come before anything below touches the @BindView fields, including
		// presenter callbacks that initialize may trigger.
		ButterKnife.bind(this, view);

		Intent intent = getActivity().getIntent();
		String userId = intent.getStringExtra("USER_ID");
		String roomId = intent.getStringExtra("ROOM_ID");
		// Missing extras fall back to room mode 0 and replay disabled.
		int roomMode = intent.getIntExtra("ROOM_MODE", 0);
		boolean isReplayEnabled = intent.getBooleanExtra("REPLAY_ENABLED", false);

		presenter.initialize(userId, roomId, roomMode, isReplayEnabled);

	}

	@Override
	public void onDisabledToolClick() {
		// Called when a disabled tool is tapped; the toast text depends only on whether the
		// presenter reports that recording is in progress.
		Toast.makeText(getActivity(),
		               presenter.isRecording() ? R.string.tool_closeMicrophone : R.string.tool_openMicrophone,
		               Toast.LENGTH_LONG)
		     .show();
	}

	@OnClick
	void onSwitchKeynoteClick(View view) {
		// Both keynote arrows share this handler; any other view id is ignored.
		switch( view.getId() ) {
			case R.id.imageButton_nextKeynote:
				presenter.nextKeynote();
				break;
			case R.id.imageButton_preKeynote:
				presenter.previousKeynote();
				break;
		}
	}

	@OnClick
	void onToggleToolsButtonClick() {
		toolsExpanded = !toolsExpanded;
		updateToolsToggle(toolsExpanded);
	}

	@OnClick
	void onLiveCommentsToggleClick() {
		commentsExpanded = !commentsExpanded;
		updateCommentsVisibility();
	}

	@OnClick
	void onRetryKeynoteButtonClick() {
		loadKeynoteImage();
	}

	/**
	 * Keeps the toggle text in step with the list: when expanded it offers to collapse and scrolls
	 * to the newest comment, and when collapsed it shows the current count.
	 */
	private void updateCommentsVisibility() {
		if( commentsExpanded ) {
			final int itemCount = commentsAdapter.getItemCount();
			mLiveCommentsRecyclerView.setVisibility(View.VISIBLE);
			// The guard keeps an empty adapter from scrolling to position -1.
			if( itemCount > 0 ) {
				mLiveCommentsRecyclerView.scrollToPosition(itemCount - 1);
			}
			mLiveCommentsToggleTextView.setText(R.string.collapse_comments);
		} else {
			mLiveCommentsRecyclerView.setVisibility(View.GONE);
			mLiveCommentsToggleTextView.setText(getString(R.string.display_ph_comments,
			                                                   commentsAdapter.getItemCount()));
		}
	}

	/**
	 * The progress ring and the retry button are never visible together; a failed load swaps the
	 * ring for the retry button.
	 */
	private void setKeynoteLoading(boolean loading) {
		loadingProgressRing.setVisibility(loading ? View.VISIBLE : View.GONE);
		retryKeynoteButton.setVisibility(!loading ? View.VISIBLE : View.GONE);
	}

	private void loadKeynoteImage() {
		setKeynoteLoading(true);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The screen width in pixels is the value passed as the h_ resize parameter below.
		int h = displayMetrics.widthPixels;
		// For example, with a screen 1080 pixels wide the request becomes keynoteUrl followed by
		// ?x-oss-process=image/resize,h_1080, and the whole string is then path-encoded.
		String url = keynoteUrl + "?x-oss-process=image/resize,h_" + String.valueOf(h);
		Picasso.with(getActivity())
		 .load(NetworkUtils.encodeUrlPath(url))
		 .into(mKeynoteImageView, new Callback() {
			 @Override
			 public void onSuccess() {
				 // The ring goes; the retry button stays hidden over a loaded keynote.
				 loadingProgressRing.setVisibility(View.GONE);
				 Drawable drawable = mKeynoteImageView.getDrawable();
				 int intrinsicWidth = drawable.getIntrinsicWidth();
				 int intrinsicHeight = drawable.getIntrinsicHeight();
				 int boundsWidth = mRootLayout.getWidth();
				 int boundsHeight = mRootLayout.getHeight();
				 // Fit the paint view to the keynote's aspect ratio inside the root layout
				 int scaledWidth = intrinsicWidth * boundsHeight;
				 int scaledHeight = intrinsicHeight * boundsWidth;
				 int paintWidth, paintHeight;
				 // Here the image is relatively taller than the root. A 900x1600 image in a
				 // 1000x800 root gives 720,000 <= 1,600,000, so the height fills 800 and the width
				 // is 720,000/1600 = 450.
				 if( scaledWidth <= scaledHeight ) {
					 paintWidth = scaledWidth / intrinsicHeight;
					 paintHeight = boundsHeight;
				 } else {
					 paintHeight = scaledHeight / intrinsicWidth;
					 paintWidth = boundsWidth;
				 }
				 ConstraintSet constraintSet = new ConstraintSet();
				 constraintSet.clone(mRootLayout);
				 // Sizing the paint view to the same box as the visible keynote lets strokes line
				 // up with the page.
				 constraintSet.constrainWidth(R.id.paintView, paintWidth);
				 constraintSet.constrainHeight(R.id.paintView, paintHeight);
				 constraintSet.applyTo(mRootLayout);
				 // This overrides the measured size that setupTools posted earlier, so the
				 // presenter works with the fitted canvas size.
				 presenter.setCanvasSize(paintWidth, paintHeight);

				 Log.d("CanvasSize", "onBitmapLoaded: " + paintWidth + ", " + paintHeight);
			 }

			 @Override
			 public void onError() {
				 // Passing false here only shows the retry button; pressing it runs
				 // loadKeynoteImage again with the same keynoteUrl.
				 setKeynoteLoading(false);
			 }
		 });
	}

	@Override
	public void preloadKeynote(Keynote keynote) {
		final String url = keynote.getUrl();
		Picasso.with(getActivity())
		 .load(url)
		 .into(new Target() {
			 @Override
			 public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				 Log.d("Picasso", "onBitmapLoaded: Preloaded image from url" + url);
			 }

			 @Override
			 public void onBitmapFailed(Drawable drawable) {}

			 @Override
			 public void onPrepareLoad(Drawable drawable) {}
		 });
	}

	@Override
	public void showKeynote(Keynote keynote, int page, int numberOfPages) {
		final String url = keynote.getUrl();
		keynoteUrl = url;

		loadKeynoteImage();

		mKeynotePageTextView.setText(getString(R.string.keynote_page, page, numberOfPages));

		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(mRootLayout);
		// On the first page the previous button's right edge is attached to the anchor's left
		// edge, which places it outside the anchor. On any other page its left edge is attached to
		// the anchor's left edge instead. The opposite side is cleared each time so the two
		// constraints never conflict.
		if( page == 1 ) {
			constraintSet.connect(R.id.imageButton_preKeynote, ConstraintSet.RIGHT,
			                                  R.id.view_parentAnchor, ConstraintSet.LEFT);
			constraintSet.clear(R.id.imageButton_preKeynote, ConstraintSet.LEFT);
		} else {
			constraintSet.connect(R.id.imageButton_preKeynote, ConstraintSet.LEFT,
			                                  R.id.view_parentAnchor, ConstraintSet.LEFT);
			constraintSet.clear(R.id.imageButton_preKeynote, ConstraintSet.RIGHT);
		}
		// The same rule mirrored for the next button on the last page. With a single page, both
		// buttons are moved out of the anchor.
		if( page == numberOfPages ) {
			constraintSet.connect(R.id.imageButton_nextKeynote, ConstraintSet.LEFT,
			                                  R.id.view_parentAnchor, ConstraintSet.RIGHT);
			constraintSet.clear(R.id.imageButton_nextKeynote, ConstraintSet.RIGHT);
		} else {
			constraintSet.connect(R.id.imageButton_nextKeynote, ConstraintSet.RIGHT,
			                                  R.id.view_parentAnchor, ConstraintSet.RIGHT);
			constraintSet.clear(R.id.imageButton_nextKeynote, ConstraintSet.LEFT);
		}
		constraintSet.applyTo(mRootLayout);
	}

	/**
	 * When expanded, the strip's bottom is pinned to the parent's bottom so it sits inside the
	 * screen. When collapsed, its top is pinned to the parent's bottom, which leaves it just below
	 * the visible area. Clearing the other edge first stops the old and new constraints from
	 * fighting.
	 */
	private void updateToolsToggle(boolean expanded) {
		mToggleToolsImageButton
				.setImageDrawable(IconHelper.createToolbarIcon(getActivity(),
				                                               expanded ? MelroFenAppIcons.Glyph.wsc_unfold
				                                                        : MelroFenAppIcons.Glyph.wsc_shrink));
		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(mRootLayout);
		constraintSet.clear(R.id.recyclerView_tools, expanded ? ConstraintSet.TOP : ConstraintSet.BOTTOM);
		constraintSet.connect(R.id.recyclerView_tools, expanded ? ConstraintSet.BOTTOM : ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		constraintSet.applyTo(mRootLayout);
	}

	@Override
	public void showElapsed(int second) {
		// Shows seconds as minutes and remainder; 125 seconds gives 2 and 5.
		mRecordedTimeTextView.setText(getString(R.string.recorded_time, second / 60, second % 60));
	}

	@Override
	public void showOnlinePeopleCount(int numberOfPeople) {
		onlinePeopleCountTextView
				.setText(getString(R.string.textViewText___peopleOnline,
				                        numberOfPeople < 0 ? "?" : String.valueOf(numberOfPeople)));
	}

	@Override
	public void showMicLevel(double micLevel) {
		// The mic animation runs only for levels above -35: a level of -20 animates, and -40 or
		// exactly -35 does not.
		micLevelStatusView.setAnimationEnabled(micLevel > -35);
	}

	@Override
	public void onRecordingStarted() {
		// While recording, the mic is active and replay is disabled; the remaining tools follow
		// setRecordingControls.
		setToolState(0, 2);
		setToolState(1, 0);
		setRecordingControls(true);
		Toast.makeText(getActivity(), R.string.recording_started, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRecordingStopped(boolean openReplay) {
		setToolState(0, 1);
		// Replay becomes usable after stopping only when openReplay is false.
		setToolState(1, !openReplay ? 1 : 0);
		setRecordingControls(false);
		Toast.makeText(getActivity(), R.string.recording_stopped, Toast.LENGTH_SHORT).show();
	}

	// state: 0 disabled, 1 inactive, 2 active
	private void setToolState(int tool, int state) {
		// Every state change goes through the adapter by tool id, including ids for optional tools
		// that setupTools may not have added.
		toolsAdapter.setToolState(tool, state);
	}

	// Tool ids: 0 mic, 1 replay, 2 pen, 3 eraser, 4 answer sheet, 5 block comments, 6 re-record, 7 exit
	private void onToolSelected(int toolId) {
		switch( toolId ) {
			case 0:
				// Before the first recording toggle, a confirmation is shown. The flag is cleared
				// only on OK, so cancelling shows it again next time, and onDestroy resets it.
				if( showRecordAlert ) {
					new AlertDialog.Builder(getActivity())
							.setMessage(R.string.recordAlert)
							.setPositiveButton(R.string.ok, (dialogInterface, i) ->{

								presenter.toggleRecording(getActivity());
								showRecordAlert = false;
							})
							.setNegativeButton(R.string.cancel,null)
							.show();
				}else{
					presenter.toggleRecording(getActivity());
				}
				break;
			case 1:
				presenter.toggleReplay(getActivity());
				break;
			case 2:
				presenter.togglePen();
				break;
			case 3:
				presenter.eraseCanvas();
				break;
			case 4:
				// The picked answers come back through onAnswersSelected, which this fragment
				// implements.
				MarkAnswersDialogFragment
						.newInstance()
						.show(getActivity().getSupportFragmentManager(), MarkAnswersDialogFragment.class.getName());
				break;
			case 5:
				presenter.toggleBlockComments();
				break;
			case 6:
				presenter.requestRerecord();
				break;
			case 7:
				presenter.requestExit();
				break;
		}
	}

	@Override
	public void exitLiveRoom() {
		getActivity().finish();
	}

	/**
	 * Belongs to the mic-tool confirmation in onToolSelected.
	 */
	private boolean showRecordAlert = true;

	/**
	 * During recording, eraser, answer sheet and block comments become usable while re-record and
	 * exit are disabled; otherwise the reverse holds. Drawing is enabled only while recording.
	 * Tool states set by the caller before this call, such as mic and replay, are left alone.
	 */
	private void setRecordingControls(boolean isRecording) {
		setToolState(3, isRecording ? 1 : 0);
		setToolState(4, isRecording ? 1 : 0);
		setToolState(6, !isRecording ? 1 : 0);
		setToolState(7, !isRecording ? 1 : 0);
		setToolState(5, isRecording ? 1 : 0);

		mPaintView.setEnable(isRecording);
	}

	@Override
	public void onRecordingReady(boolean openReplay) {
		// The same end state as onRecordingStopped, but without the toast.
		setToolState(0, 1);
		setToolState(1, !openReplay ? 1 : 0);
		setRecordingControls(false);
	}

	public void onEmptyAction() {}

	@Override
	public void onReplayStarted() {
		// During replay, the mic is disabled and replay shows as active. The recording controls
		// are enabled as they are during a recording.
		setToolState(0, 0);
		setToolState(1, 2);
		setRecordingControls(true);
	}

	@Override
	public void setPenMode(int canvasState, boolean toggled) {
		// The canvas state is used directly as the pen tool's state, so drawing is enabled only
		// when it is 2 (active).
		mPaintView.setEnable(canvasState == 2);
		setToolState(2, canvasState);
		// The toast appears only for a user toggle, not when the presenter just restores the mode.
		if( toggled ) {
			Toast.makeText(getActivity(), canvasState == 2 ? R.string.pen_enabled : R.string.pen_disabled, Toast.LENGTH_SHORT)
			     .show();
		}
	}

	@Override
	public void clearCanvas() {
		mPaintView.clear();
	}

	@Override
	public void showConnectivityWarning() {
		mConnectivityTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideConnectivityWarning() {
		mConnectivityTextView.setVisibility(View.GONE);
	}

	@Override
	public void onToolClick(int toolId) {
		onToolSelected(toolId);
	}

	@Override
	public void showStopRecordingFirst() {
		Toast.makeText(getActivity(), R.string.please_stop_recording_before_terminate_live, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showCannotLeave() {
		Toast.makeText(getActivity(), R.string.live_is_on_cannot_leave, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showNotRecording() {
		Toast.makeText(getActivity(), R.string.please_start_recording_to_perform_such_operation, Toast
				.LENGTH_SHORT).show();
	}

	@Override
	public void showPreparingDialog() {
		// Not cancellable, so it stays up until hidePreparingDialog. Calling show again replaces
		// the reference without dismissing the earlier dialog.
		prepareDialog = new ProgressDialog(getActivity());
		prepareDialog.setCancelable(false);
		prepareDialog.setMessage(getString(R.string.preparing_live));
		prepareDialog.show();
	}

	@Override
	public void hidePreparingDialog() {
		if( prepareDialog != null ) {
			prepareDialog.dismiss();
			prepareDialog = null;
		}
	}

	@Override
	public void onPrepareFailed() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.fail_to_prepare_live_resources)
				.setMessage(R.string.fail_to_prepare_live_resources_please_re_enter_live)
				.setPositiveButton(R.string.ok, (dialog, which) -> getActivity().finish())
				.show();
	}

	@Override
	public void showTerminatingDialog() {
		terminateDialog = new ProgressDialog(getActivity());
		terminateDialog.setCancelable(false);
		terminateDialog.setMessage(getString(R.string.terminating_live));
		terminateDialog.show();
	}

	@Override
	public void hideTerminatingDialog() {
		if( terminateDialog != null ) {
			terminateDialog.dismiss();
			terminateDialog = null;
		}
	}

	@Override
	public void onTerminateFailed() {
		Toast.makeText(getActivity(), R.string.fail_to_terminate_live, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLiveTerminated() {
		Toast.makeText(getActivity(), R.string.live_is_terminated, Toast.LENGTH_SHORT).show();
		// Once the live is terminated, the mic and exit tools are disabled.
		setToolState(0, 0);
		setToolState(7, 0);
	}

	@Override
	public void onLiveAlreadyTerminated() {
		Toast.makeText(getActivity(), R.string.live_is_already_terminated, Toast.LENGTH_SHORT)
		     .show();
	}

	@Override
	public void updateExitToolCaption(boolean canLeave) {
		// The exit tool keeps id 7; only its caption changes between leaving the room and
		// terminating the live.
		toolsAdapter.setToolLabel(7, getString(canLeave ? R.string.leave_room : R.string.terminate_live));
	}

	@Override
	public void setRoomModeResult(int roomMode) {
		Intent data = new Intent();
		data.putExtra("ROOM_MODE", roomMode);
		// Reports the room mode back to the activity that opened this screen, under the same
		// ROOM_MODE key that was read at startup.
		getActivity().setResult(Activity.RESULT_OK, data);
	}

	@Override
	public void onLiveDataNotUploaded() {
		Toast.makeText(getActivity(), R.string.live_data_not_uploaded, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void confirmTermination(boolean hasAudio) {
		new AlertDialog.Builder(getActivity())
				.setMessage(hasAudio ? R.string.confirm_live_termination
				            : R.string.confirm_live_termination_with_no_record)
				.setPositiveButton(R.string.ok,
				                        (dialog, which) -> presenter.terminateLive())
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	@Override
	public void setupTools(Set<Integer> tools) {

		// Forwards every stroke start and segment from the paint view to the presenter, which
		// handles them from there.
		mPaintView.setOnPaintEventListener(new PaintEventSource.OnPaintEventListener() {
			@Override
			public void onPaintStart(float x, float y) {
				presenter.onPaintStart(x, y);
			}

			@Override
			public void onPaintMove(float fromX, float fromY, float toX, float toY) {
				presenter.onPaintMove(fromX, fromY, toX, toY);
			}
		});

		// Posted so it runs after layout, when the measured size is no longer zero. A later
		// keynote load replaces it with the fitted size.
		mPaintView.post(() -> presenter.setCanvasSize(mPaintView.getMeasuredWidth(), mPaintView
				.getMeasuredHeight()));

		mLiveToolsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
		                                                                LinearLayoutManager
				                                                                .HORIZONTAL,
		                                                                false));
		mLiveToolsRecyclerView.setAdapter(toolsAdapter);

		// The tools are added in id order; the last argument is the starting state. The mic,
		// replay, re-record and exit tools start inactive, and the rest start disabled until
		// recording begins.
		toolsAdapter.addIconTool(0, MelroFenAppIcons.Glyph.wsc_voice, getString(R.string.mic), 1);
		// Codes in the tools set switch on optional features: 4 adds replay, 3 adds comment
		// blocking, 1 adds re-record, and 0 shows the comment list.
		if( tools.contains(4) ) {
			toolsAdapter.addResourceTool(1, new int[] {
					R.drawable.ic_replay_disabled,
					R.drawable.ic_replay_inactive,
					R.drawable.ic_replay_active
			}, getString(R.string.buttonCaption_audio), 1);
		}
		toolsAdapter
				.addIconTool(2, MelroFenAppIcons.Glyph.wsc_pencil, getString(R.string.pen), 0);
		toolsAdapter
				.addIconTool(3, MelroFenAppIcons.Glyph.wsc_eraser, getString(R.string.eraser), 0);
		toolsAdapter.addIconTool(4,
		                         MelroFenAppIcons.Glyph.wsc_answer_sheet,
		                         getString(R.string.insert_answers), 0);
		if( tools.contains(3) ) {
			toolsAdapter.addResourceTool(5, new int[] {
					R.drawable.ic_block_room_comment_disabled,
					R.drawable.ic_block_room_comment_inactive,
					R.drawable.ic_block_room_comment_active
			}, getString(R.string.buttonText_blockRoomComment), 0);
		}
		if( tools.contains(1) ) {
			toolsAdapter.addIconTool(6,
			                         MelroFenAppIcons.Glyph.wsc_remove,
			                         getString(R.string.re_record), 1);
		}
		toolsAdapter.addIconTool(7, MelroFenAppIcons.Glyph.wsc_finished, getString(R.string.leave_room), 1);

		// Applies the saved expanded state to the strip's position once the strip has tools in it.
		updateToolsToggle(toolsExpanded);

		// Without code 0, the list and its toggle are both hidden, and comments passed to
		// showComment still reach the adapter but are not shown.
		if( tools.contains(0) ) {
			mLiveCommentsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
			mLiveCommentsRecyclerView.setAdapter(commentsAdapter);
			// Starts collapsed, which makes the toggle show the comment count.
			commentsExpanded = false;
			updateCommentsVisibility();
		} else {
			mLiveCommentsToggleTextView.setVisibility(View.GONE);
			mLiveCommentsRecyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLiveTooEarly() {
		Toast.makeText(getActivity(), R.string.toast_liveCanBeStartedTenMinutesBefore, Toast.LENGTH_SHORT)
		     .show();
		// Too early to start, so both the mic and replay are disabled until onLiveCanStart makes
		// them inactive again.
		setToolState(0, 0);
		setToolState(1, 0);
	}

	@Override
	public void onLiveCanStart() {
		Toast.makeText(getActivity(), R.string.toast_liveCanBeStartedNow, Toast.LENGTH_SHORT).show();
		setToolState(0, 1);
		setToolState(1, 1);
	}

	@Override
	public void confirmRerecord() {
		new AlertDialog.Builder(getActivity())
				.setMessage(R.string.re_record_confirm_dialog_message)
				.setPositiveButton(R.string.ok, (dialog, which) -> presenter.rerecord())
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	@Override
	public void onOldDataCleared() {
		Toast.makeText(getActivity(), R.string.old_data_cleared, Toast.LENGTH_SHORT).show();
		// Replay becomes usable again once the old data is gone.
		toolsAdapter.setToolState(1, 1);
	}

	@Override
	public void showComment(LiveComment liveComment) {
		// A null comment is ignored; any other comment is added and the toggle count or scroll
		// position is refreshed.
		if( liveComment == null ) {
			return;
		}
		commentsAdapter.addComment(liveComment);
		updateCommentsVisibility();
	}

	@Override
	public void onRecordPermissionRequired() {
		Toast.makeText(getActivity(), R.string.record_audio_permission_is_required, Toast.LENGTH_SHORT)
		     .show();
	}

	@Override
	public void setChatMuted(boolean isBlocking) {
		toolsAdapter.setToolState(
				5,
				isBlocking ? 2 : 1);
	}

	@Override
	public void showUploadProgress(Progress uploadProgress) {
		// The text is hidden once the upload finishes and shown only while it runs.
		uploadProgressTextView.setVisibility(uploadProgress.isFinished() ? View.GONE : View.VISIBLE);
		if( !uploadProgress.isFinished() ) {
			uploadProgressTextView.setText(getString(R.string.textViewText_uploading__,
			                                           (int) (uploadProgress.getFinished() * 100.0 / uploadProgress.getTotal())));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The presenter runs only while the fragment is resumed; onPause stops it.
		presenter.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		presenter.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.destroy();
		// Removes any leftover preparing dialog when the fragment is destroyed and re-arms the
		// first-recording confirmation.
		hidePreparingDialog();
		showRecordAlert = true;
	}

	@Override
	public void onAnswersSelected(String answers) {
		presenter.insertAnswers(answers);
	}

	@Override
	public void showUploadRetryDialog() {
		new AlertDialog.Builder(getActivity(), R.style.AlertDialog_BlackNegative)
				.setMessage(R.string.dialogMessage_retryOrUploadLater)
				.setPositiveButton(R.string.dialogButton_waitSecs, null)
				.setNegativeButton(R.string.dialogButton_uploadLater,
				                        (dialog, which) -> presenter.uploadLater())
				.show();
	}

	/**
	 * Must be called before onViewCreated, which calls presenter.initialize right away.
	 */
	public void setPresenter(LiveContract.LivePresenter presenter) {
		this.presenter = presenter;
	}

}
