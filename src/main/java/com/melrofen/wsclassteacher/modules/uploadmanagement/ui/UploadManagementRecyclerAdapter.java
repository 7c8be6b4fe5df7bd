/*
 * Feeds a list of live upload records into a scrolling list, one row per live, showing its lesson
 * name, a pause/resume button and file-count progress. The adapter keeps its own list of the
 * records: replaceLives swaps the whole list, and updateLive merges changes into one record.
 * showAllLives and showUnfinishedLives choose whether rows come from every record or only from
 * those whose progress is not complete. Row count and binding both read the same showAll flag, so
 * a position always indexes the list that flag selects.
 */
package com.melrofen.wsclassteacher.modules.uploadmanagement.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.melrofen.wsclassteacher.App;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.model.LiveRecord;

import java.util.ArrayList;
import java.util.List;

import org.b.a.h;

public class UploadManagementRecyclerAdapter extends RecyclerView.Adapter<UploadManagementRecyclerAdapter.ViewHolder> {

    /**
     * Starts true, so a new adapter lists every record until showUnfinishedLives is called.
     */
    private boolean showAll = true;
    private final ArrayList<LiveRecord> lives = new ArrayList<>();

    private UploadActionListener listener;

    /**
     * Builds a new filtered list on every call, so each count and each bind in unfinished mode
     * walks all records once.
     */
    private List<LiveRecord> getUnfinishedLives() {
        return Stream.of(lives)
            .filter(live -> !live.getProgress().isComplete())
            .toList();
    }

    @Override
    public int getItemCount() {
        if (showAll) {
            return lives.size();
        } else {
            return getUnfinishedLives().size();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindLive(holder, position);
    }

    /**
     * Finds the record by live id and copies in only the fields the update sets, so null fields
     * keep their old values. An id not in the list changes nothing, and only the first match is
     * updated.
     */
    public void updateLive(LiveRecord live) {
        h.b("updateLive in adapter: %s", new Gson().toJson(live));
        for (int i = 0; i < lives.size(); i++) {
            LiveRecord l = lives.get(i);
            if (l.getLiveId().equals(live.getLiveId())) {
                if (live.getLessonName() != null) {
                    l.setLessonName(live.getLessonName());
                }
                if (live.getProgress() != null) {
                    l.setProgress(live.getProgress());
                }
                if (live.getUploading() != null) {
                    l.setUploading(live.getUploading());
                }
                // refreshes the changed row only; i indexes every live, so the unfinished list,
                // which may also lose the live, is redrawn whole
                if (showAll) {
                    notifyItemChanged(i);
                } else {
                    notifyDataSetChanged();
                }
                break;
            }
        }
    }

    public void bindLive(ViewHolder holder, int position) {
        LiveRecord live;
        if (showAll) {
            live = lives.get(position);
        } else {
            live = getUnfinishedLives().get(position);
        }
        // Current and total are file counts. For example, 3 of 4 files sets the bar to 3 out of 4
        // and shows 75 percent. When the two counts are equal, the button reads done and is
        // disabled.
        int progress = live.getProgress().getCurrent();
        int fileCount = live.getProgress().getTotal();

        holder.liveNameTextView.setText(live.getLessonName());

        holder.pauseResumeButton.setText(
                progress == fileCount ? R.string.buttonCaption_done : (
                        live.getUploading() ? R.string.buttonCaption_pause : R.string.buttonCaption_resume
                )
        );
        holder.pauseResumeButton.setEnabled(progress != fileCount);
        // Each bind replaces the listener, so a tap on a recycled row reports the live last bound
        // to it. With no listener set, taps do nothing.
        holder.pauseResumeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPauseResume(live);
            }
        });
        holder.progressBar.setMax(fileCount);
        holder.progressBar.setProgress(progress);
        // The percentage is computed in double and truncated, so 2 of 3 files shows 66. For 0 of 0
        // files the division gives NaN, which the cast turns into 0.
        holder.progressTextView.setText(
                App.getContext().getString(R.string.textViewText_uploadProgress___, (int) (100d * progress / fileCount)));
    }

    public void setListener(UploadActionListener listener) {
        this.listener = listener;
    }

    public void replaceLives(List<LiveRecord> list) {
        lives.clear();
        lives.addAll(list);
        notifyDataSetChanged();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_management_live, parent, false));
    }

    /**
     * Both switches notify only when the mode actually changes, so repeated calls cause no redraw.
     */
    public void showAllLives() {
        if (!showAll) {
            showAll = true;
            notifyDataSetChanged();
        }
    }

    public void showUnfinishedLives() {
        if (showAll) {
            showAll = false;
            notifyDataSetChanged();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textView_name)
        TextView liveNameTextView;

        @BindView(R.id.button_pauseResume)
        Button pauseResumeButton;

        @BindView(R.id.progressBar)
        ProgressBar progressBar;

        @BindView(R.id.textView_progress)
        TextView progressTextView;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface UploadActionListener {
        void onPauseResume(LiveRecord live);
    }
}
