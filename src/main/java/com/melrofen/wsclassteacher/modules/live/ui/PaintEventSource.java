/*
 * Callbacks for a drawn stroke: its starting point, then one call per segment.
 */
package com.melrofen.wsclassteacher.modules.live.ui;

public interface PaintEventSource {
    interface OnPaintEventListener {
        void onPaintStart(float x, float y);

        void onPaintMove(float fromX, float fromY, float toX, float toY);
    }
}
