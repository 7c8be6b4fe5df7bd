/*
 * Buffers live teaching actions and turns them into pages of SegmentData. addAction appends to an
 * unlocked list, so adding and flushing must happen on one thread or be serialized by the caller.
 * flushIntoSegmentData sorts the buffer into keynote switches, answer marks and drawing actions,
 * empties it, cuts the drawing actions into pages of lines with splitIntoSegments, and makes one
 * Track per line. Slide and answer entries, led by the keynote from setKeynote, go onto only one
 * page, which ends up last.
 */
package com.melrofen.wsclassteacher.data.media;

import android.util.Log;

import com.annimon.stream.Stream;
import com.melrofen.wsclassteacher.data.models.CanvasSizeAction;
import com.melrofen.wsclassteacher.data.models.ClearCanvasAction;
import com.melrofen.wsclassteacher.data.models.LiveAction;
import com.melrofen.wsclassteacher.data.models.MarkAnswersAction;
import com.melrofen.wsclassteacher.data.models.PenDownAction;
import com.melrofen.wsclassteacher.data.models.PenLineAction;
import com.melrofen.wsclassteacher.data.models.PenStrokeColorAction;
import com.melrofen.wsclassteacher.data.models.PenWidthAction;
import com.melrofen.wsclassteacher.data.models.SwitchKeynoteAction;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.SegmentData;
import com.melrofen.wsclassteacher.data.service.LiveActionBuffer;

import java.util.ArrayList;

public class LiveActionsBufferService implements LiveActionBuffer {
    /**
     * Not cleared by a flush, so every flush lists it first among the slide entries.
     */
    private SwitchKeynoteAction keynote;
    private ArrayList<LiveAction> buffer = new ArrayList<>();

    /**
     * 空代表没有东西, 比如没有ppt,没有画轨迹, 没有笔画
     */
    private SegmentData createEmptySegment() {
        SegmentData result = new SegmentData();
        result.setPpts(new ArrayList<>());
        result.setTrack(new ArrayList<>());
        result.setAnswers(new ArrayList<>());
        return result;
    }

    /**
     * Returns pages, each a list of lines, each a list of actions. A page closes once a PenLine
     * brings the running count to pageLength, and the count includes synthetic PenDowns and copied
     * style actions. Example with pageLength 3 and D, L1, L2, L3: D and L1 bring the count to 2;
     * L2 reaches 3 and closes the page [[D,L1,L2]]. L3 then finds no open line, so a synthetic
     * PenDown at L3's start opens the final page [[D',L3]].
     */
    private ArrayList<ArrayList<ArrayList<LiveAction>>> splitIntoSegments(int pageLength, ArrayList<LiveAction> tracksActions) {
        ArrayList<ArrayList<ArrayList<LiveAction>>> result = new ArrayList<>();

        ArrayList<ArrayList<LiveAction>> segment = new ArrayList<>();
        ArrayList<LiveAction> line = new ArrayList<>();
        {
            int lenCount = 0;
            {
                // Holds the most recent batch of style actions seen before a PenLine.
                // lastLineStyleTemp gathers a new batch and replaces this one only when the next
                // PenLine arrives, so the copy made for a continued line matches the style in
                // effect.
                final ArrayList<LiveAction> lastLineStyle = new ArrayList<>();
                ArrayList<LiveAction> lastLineStyleTemp = new ArrayList<>();
                for (LiveAction action : tracksActions) {
                    if (action instanceof PenStrokeColorAction || action instanceof PenWidthAction || action instanceof CanvasSizeAction) {
                        lastLineStyleTemp.add(action);
                    } else if (action instanceof PenLineAction) {
                        if (!lastLineStyleTemp.isEmpty()) {
                            lastLineStyle.clear();
                            lastLineStyle.addAll(lastLineStyleTemp);
                            lastLineStyleTemp.clear();
                        }
                    }

                    // A PenLine with no open line, because the line was closed by a page break or
                    // a ClearCanvas or never started, gets a PenDown at its start point plus the
                    // last style batch, so its line can be drawn on its own.
                    if (action instanceof PenLineAction && line.isEmpty()) {// add if need
                        PenDownAction penDown = new PenDownAction();
                        penDown.setTime(((PenLineAction) action).getTime());
                        penDown.setX(((PenLineAction) action).getStartX());
                        penDown.setY(((PenLineAction) action).getStartY());
                        line.add(penDown);
                        lenCount++;

                        line.addAll(lastLineStyle);
                        lenCount += lastLineStyle.size();
                    }
                    // PenDown and ClearCanvas each close the open line before being appended, so a
                    // PenDown always heads its line.
                    if (((action instanceof PenDownAction) && !line.isEmpty())
                            || (action instanceof ClearCanvasAction && !line.isEmpty())) {// end it if needed
                        segment.add(line);
                        line = new ArrayList<>();
                    }

                    line.add(action);
                    lenCount++;

                    // ClearCanvas is closed right after being appended, so it sits alone in its
                    // line.
                    if (((action instanceof PenLineAction) && lenCount >= pageLength)
                            || action instanceof ClearCanvasAction) {// end it if needed
                        segment.add(line);
                        line = new ArrayList<>();
                    }

                    // Pages close only on a PenLine, so a run of other actions can push a page
                    // past pageLength.
                    if ((action instanceof PenLineAction) && lenCount >= pageLength) {// end it if needed
                        result.add(segment);
                        segment = new ArrayList<>();
                        lenCount = 0;
                    }
                }

                //把剩下的line和segment加进结果
                {
                    if (!line.isEmpty()) {
                        segment.add(line);
                    }
                    if (!segment.isEmpty()) {
                        result.add(segment);
                    }
                }
            }
            //过滤掉不合法的回执,
            {
                //去掉起笔不在上，落笔不在下，的segment
                //如果有canvassize, 把第一个放到开头
                for (ArrayList<ArrayList<LiveAction>> trackses : result) {
                    // Walks backward so that removing index i does not shift lines still to visit.
                    // Lines are never empty here, because each is added only once it holds an
                    // action, so ts.get(0) always has an element.
                    for (int i = trackses.size() - 1; i >= 0; i--) {
                        ArrayList<LiveAction> ts = trackses.get(i);
                        // A PenDown line that does not end in a PenLine, such as a PenDown
                        // followed directly by another PenDown or by the end of input, is dropped;
                        // a page can end up with no lines.
                        if (ts.get(0) instanceof PenDownAction && !(ts.get(ts.size() - 1) instanceof PenLineAction)) {
                            trackses.remove(i);
                        } else if (ts.get(0) instanceof PenDownAction) {
                            CanvasSizeAction canvasSizeAction = null;
                            for (int j = 0; j < ts.size(); j++) {
                                if (ts.get(j) instanceof CanvasSizeAction) {
                                    canvasSizeAction = (CanvasSizeAction) ts.get(j);
                                    ts.remove(j);
                                    break;
                                }
                            }
                            if (canvasSizeAction != null) {
                                ts.add(0, canvasSizeAction);
                            }

                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * 把所有事件都分类份, 放进不同的list
     */
    private void partitionActions(
            ArrayList<LiveAction> actions,
            ArrayList<LiveAction> pptsActions,
            ArrayList<LiveAction> tracksActions,
            ArrayList<LiveAction> answersActions
    ) {
        for (LiveAction action : actions) {
            if (action instanceof SwitchKeynoteAction) {
                pptsActions.add(action);
            } else if (action instanceof MarkAnswersAction) {
                answersActions.add(action);
            } else {
                tracksActions.add(action);
            }
        }
    }

    @Override
    public ArrayList<SegmentData> flushIntoSegmentData(int pageLength) {
        Log.d("LiveActionsBufferServic", "flushIntoSegmentData: Buffered actions: " + buffer.size());
        ArrayList<LiveAction> pptsActions = new ArrayList<>(),
                tracksActions = new ArrayList<>(),
                answersActions = new ArrayList<>();
        partitionActions(buffer, pptsActions, tracksActions, answersActions);
        buffer.clear();

        ArrayList<ArrayList<ArrayList<LiveAction>>> segments = splitIntoSegments(pageLength, tracksActions);
        ArrayList<SegmentData> result = new ArrayList<>();

        // With no drawing pages, one empty SegmentData is still returned, so result.get(0) below
        // always has an element.
        if (segments.isEmpty()) {
            result.add(createEmptySegment());
        } else {
            for (ArrayList<ArrayList<LiveAction>> segment : segments) {
                SegmentData segmentData = createEmptySegment();
                {
                    Stream<SegmentData.Track> tracks = Stream.of(segment)
                            .map(tracksSlice -> {
                                SegmentData.Track track = new SegmentData.Track();
                                // The start time becomes the smallest time among the line's
                                // PenDown and ClearCanvas actions, found in peek while toList
                                // drains the stream; a line with neither keeps Long.MAX_VALUE.
                                track.setTrackBeginTime(Long.MAX_VALUE);
                                track.setTrackCmds(new ArrayList<>());

                                track.getTrackCmds().addAll(
                                        Stream.of(tracksSlice).peek(action -> {
                                            long time = Long.MAX_VALUE;
                                            if (action instanceof PenDownAction) {
                                                time = ((PenDownAction) action).getTime();
                                            } else if (action instanceof ClearCanvasAction) {
                                                time = ((ClearCanvasAction) action).getTime();
                                            }
                                            if (time < track.getTrackBeginTime()) {
                                                track.setTrackBeginTime(time);
                                            }
                                        }).map(SegmentData.Track.TrackCmd::fromLiveAction)
                                                .toList()
                                );
                                return track;
                            });
                    segmentData.getTrack().addAll(tracks.toList());
                }
                result.add(segmentData);
            }
        }

        {// Ppt actions
            // The stored keynote comes first, then the buffered switches in arrival order, all on
            // the first page only; answer marks below likewise.
            result.get(0).getPpts().addAll(
                    Stream.concat(
                            Stream.of(new SwitchKeynoteAction[]{keynote}),
                            Stream.of(pptsActions)
                    ).map(SegmentData.Ppt::fromLiveAction).toList());
        }
        {// Answer actions
            result.get(0).getAnswers().addAll(
                    Stream.of(answersActions)
                            .map(SegmentData.Answer::fromLiveAction).toList());
        }

        // Rotates the first page to the end, so [P0, P1, P2] becomes [P1, P2, P0] and the slide
        // and answer entries ride on the last page; a single page stays put.
        if (result.size() > 1) {
            result.add(result.get(0));
            result.remove(0);
        }

        return result;
    }

    @Override
    public void addAction(LiveAction liveAction) {
        buffer.add(liveAction);
    }

    @Override
    public void setKeynote(SwitchKeynoteAction keynote) {
        this.keynote = keynote;
    }
}
