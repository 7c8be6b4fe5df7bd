/*
 * Shows a growing list of live comments in a RecyclerView, colouring the author part and the
 * message part of each row differently and passing row taps to an optional listener. Comments are
 * appended with addComment and can be removed in bulk by author union id. Each change notifies the
 * exact position, so rows update individually rather than through a full refresh. The comment list
 * and the listener field are shared state read at bind and click time, so a listener set later
 * still applies to rows bound earlier.
 */
package com.melrofen.wsclassteacher.modules.live.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.models.LiveComment;

import java.util.ArrayList;

public class LiveCommentsRecyclerAdapter extends RecyclerView.Adapter<LiveCommentsRecyclerAdapter.ViewHolder> {
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.textView_liveComment) TextView commentTextView;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface CommentClickListener {
        void onCommentClick(LiveComment comment);
    }

    private ArrayList<LiveComment> comments = new ArrayList<>();
    private CommentClickListener listener;

    public LiveCommentsRecyclerAdapter() {

    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindComment(holder, position);
    }

    public void addComment(LiveComment comment) {
        comments.add(comment);
        // The new comment sits at the last index, e.g. the fourth comment added is reported as
        // inserted at position 3.
        notifyItemInserted(comments.size()-1);
    }

    public void bindComment(ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        final LiveComment comment = comments.get(position);

        final String content = context.getString(R.string.ph_live_comment_normal, comment.getAuthor(), comment.getContent());
        // Position of the separator between the author and the message
        final int pos = content.indexOf(context.getString(R.string.ph_live_comment_normal, "", ""));
        final SpannableString ss = new SpannableString(content);
        // pos is where the template's fixed text, found by formatting it with two empty strings,
        // first appears in the full text. The primary colour covers the author before pos, and
        // white covers everything after pos's first character, which keeps neither colour.
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)),
                0, pos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, android.R.color.white)),
                pos + 1, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.commentTextView.setText(ss);
        // The listener field is read when the row is tapped, so a tap with no listener set does
        // nothing.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onCommentClick(comment);
            }
        });
    }

    public void setListener(CommentClickListener listener) {
        this.listener = listener;
    }

    public void removeCommentsByAuthorUnionId(String unionId) {
        // Walking backwards keeps the indices of unvisited items valid after remove(i), and each
        // notifyItemRemoved(i) reports the index at that moment; e.g. with matches at indices 4
        // and 1, removal reports 4, then 1.
        for (int i = comments.size()-1; i >= 0; i--) {
            if (comments.get(i).getAuthorUnionId().equals(unionId)) {
                comments.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the parent still
        // supplies its layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_comment, parent, false));
    }
}
