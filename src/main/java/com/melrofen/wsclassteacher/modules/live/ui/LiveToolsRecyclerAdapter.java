/*
 * Shows a row of tool buttons in a RecyclerView, each registered under an integer key with a
 * label, a state (disabled, inactive or active) and one icon per state. addIconTool tints one
 * glyph three ways and addResourceTool loads three drawables. Both hand the icons to addTool,
 * which caches them under "key.state" strings and appends the key to the display order. Binding
 * maps the position to a key, then to its ToolItem and cached icon. setToolState and setToolLabel
 * change a ToolItem and refresh its row, and taps reach the listener as a key or as a
 * disabled-tool notice.
 */
package com.melrofen.wsclassteacher.modules.live.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Stream;
import com.mikepenz.ws_class_app_icons_typeface_library.MelroFenAppIcons;
import com.melrofen.wsclassteacher.App;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.util.IconHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LiveToolsRecyclerAdapter extends RecyclerView.Adapter<LiveToolsRecyclerAdapter.ViewHolder> {
    /**
     * Mutable per-tool record shared with click lambdas. position is the row index assigned when
     * the tool was added, and setToolState uses it to refresh the row.
     */
    public static class ToolItem {
        int state;
        int position;
        String label;
    }

    public interface ToolClickListener {
        void onToolClick(int key);
        void onDisabledToolClick();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.textViewButton) TextView textViewButton;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Keyed by tool key. order holds the same keys in display order, so row i shows
     * tools.get(order.get(i)).
     */
    private final Map<Integer, ToolItem> tools = new TreeMap<>();
    // Icons keyed by "<tool key>.<state>"
    private final Map<String, Drawable> drawableCache = new TreeMap<>();
    private final List<Integer> order = new ArrayList<>();
    private com.melrofen.wsclassteacher.modules.live.ui.LiveToolsRecyclerAdapter.ToolClickListener listener =null;

    @Override
    public int getItemCount() {
        return order.size();
    }

    // States: 0 = disabled, 1 = inactive, 2 = active
    private int getStateColor(int state) {
        switch (state) {
            case 0: return R.color.colorLiveToolDisabled;
            case 1: return R.color.colorLiveToolInactive;
            case 2: return R.color.colorLiveToolActive;
            // Any other state gets black text. bindTool finds no cached icon for such a state, so
            // it shows no icon.
            default: return android.R.color.black;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    private void addTool(int key, Drawable[] icons, String label, int state) {
        // A key can be registered only once, so each key maps to exactly one row.
        if(tools.containsKey(key)) {
            throw new RuntimeException("Key " + key + " is already registered!");
        }
        // The icon index doubles as the state, e.g. key 7 stores "7.0", "7.1" and "7.2"; bindTool
        // builds the same string from the current state.
        Stream.of(icons).forEachIndexed((idx,icon)-> drawableCache.put(key + "." + idx, icon));

        ToolItem info = new ToolItem(); info.label=label; info.state = state;
        // position equals the index the key gets in order, e.g. the third tool added gets 2.
        info.position = order.size();
        tools.put(key, info); order.add(key);
        notifyItemInserted(order.size()-1);
    }

    public void addIconTool(int key, MelroFenAppIcons.Glyph icon, String label, int state) {
        // The elements 0 to 2 are states, and each gives the glyph tinted with that state's
        // colour, so the array index matches the state.
        Drawable[] icons = Stream.of(new Integer[]{0, 1, 2})
                              .map(stateColor->IconHelper.createIconFromColorRes(App.getContext(), icon, getStateColor(stateColor)))
                              .toArray(Drawable[]::new);
        addTool(key, icons, label, state);
    }

    public void addResourceTool(int key, int[] resIds, String label, int state) {
        // resIds needs at least three ids, ordered by state (disabled, inactive, active); fewer
        // make the lookup throw ArrayIndexOutOfBoundsException.
        Drawable[] icons = Stream.of(new Integer[]{0, 1, 2})
                              .map(idx->IconHelper.loadScaledDrawable(App.getContext(), resIds[idx]))
                              .toArray(Drawable[]::new);
        addTool(key, icons, label, state);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindTool(holder, position);
    }

    public void bindTool(ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        final int key = order.get(position);
        final ToolItem tool = tools.get(key);
        int stateColor = getStateColor(tool.state);
        holder.textViewButton.setText(tool.label);
        // The icon is drawn above the label and chosen by the current state, and the text colour
        // follows the same state.
        holder.textViewButton.setCompoundDrawablesWithIntrinsicBounds(
                null, drawableCache.get(key + "." + tool.state), null, null);
        holder.textViewButton.setTextColor(ContextCompat.getColor(context, stateColor));
        holder.itemView.setOnClickListener(view -> {
            // State is read from the shared ToolItem at click time. State 0 goes to
            // onDisabledToolClick instead of onToolClick, and with no listener taps are ignored.
            if(listener != null && tool.state != 0) {
                listener.onToolClick(key);
            } else if(tool.state == 0 && listener != null) {
                listener.onDisabledToolClick();
            }

        });
    }

    public void setListener(ToolClickListener listener) {
        this.listener = listener;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_tool, parent, false));
    }

    public void setToolState(int key, int state) {
        ToolItem info = tools.get(key);
        // Unknown keys are ignored. The row refresh uses the position stored when the tool was
        // added.
        if(info != null) {
            info.state = state;
            notifyItemChanged(info.position);
        }
    }

    public void setToolLabel(int key, String label) {
        ToolItem info = tools.get(key);
        if(info != null) {
            info.label = label;
            // Finds the row by scanning order rather than using the stored position. order.get(i)
            // is unboxed for the comparison with the int key.
            for(int i=0; i<order.size(); i++){
                if(order.get(i) == key){
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
