/*
 * Carries one recorded segment of a live lesson as a socket message. It holds an audio reference
 * and its timing, the mic state, a message id, a record flag, and three timelines built from live
 * actions: answers, slide switches and pen tracks. Answer, Ppt and TrackCmd each have a static
 * fromLiveAction that accepts only its own action classes and throws IllegalArgumentException for
 * any other, so the caller must route each action to the matching factory. Track groups TrackCmd
 * objects; each TrackCmd subclass fixes a short command code in its constructor and adds the
 * values that command needs. Every class here declares a fixed serialVersionUID.
 */
package com.melrofen.wsclassteacher.data.pojos.wsc.websocket;

import com.google.gson.annotations.SerializedName;
import com.melrofen.wsclassteacher.data.models.CanvasSizeAction;
import com.melrofen.wsclassteacher.data.models.ClearCanvasAction;
import com.melrofen.wsclassteacher.data.models.LiveAction;
import com.melrofen.wsclassteacher.data.models.MarkAnswersAction;
import com.melrofen.wsclassteacher.data.models.PenDownAction;
import com.melrofen.wsclassteacher.data.models.PenLineAction;
import com.melrofen.wsclassteacher.data.models.PenStrokeColorAction;
import com.melrofen.wsclassteacher.data.models.PenWidthAction;
import com.melrofen.wsclassteacher.data.models.SwitchKeynoteAction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Extends SocketMessage so an instance can be passed as the message of a WscWebSocketPackage built
 * for sending.
 */
public class SegmentData extends WscWebSocketPackage.SocketMessage implements Serializable {

    /**
     * A fixed UID lets Java serialization read back instances written before compatible field
     * changes. Changing the UID makes data serialized earlier unreadable.
     */
    private static final long serialVersionUID = -7420639931966225746L;
    /**
     * answer is a single string kept alongside the answers list; nothing in this class links the
     * two.
     */
    private String answer;
    private ArrayList<Answer> answers;
    /**
     * audio and audioPath are separate strings, and the class never fills one from the other.
     */
    private String audio;
    /**
     * Begin time is held as a long and duration as a double; the class converts neither.
     */
    private long audioBeginTime;
    private double audioDuration;
    private String audioPath;
    /**
     * micOff is a plain flag and is false on a new instance.
     */
    private boolean micOff;
    private String msgId;
    private ArrayList<Ppt> ppts;
    /**
     * With Gson's default field naming, this is written under the key isRecord. The bean accessors
     * isRecord and setRecord describe a property named record.
     */
    private boolean isRecord;
    /**
     * Each Track holds a start time and a command list. The getters return the stored lists
     * themselves, so callers change this object's data when they modify them.
     */
    private ArrayList<Track> track;

    public String getAnswer() {
        return answer;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    public String getAudio() {
        return audio;
    }

    public long getAudioBeginTime() {
        return audioBeginTime;
    }

    public double getAudioDuration() {
        return audioDuration;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getMsgId() {
        return msgId;
    }

    public ArrayList<Ppt> getPpts() {
        return ppts;
    }

    public ArrayList<Track> getTrack() {
        return track;
    }

    public boolean isMicOff() {
        return micOff;
    }

    public boolean isRecord() {
        return isRecord;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswers(ArrayList<Answer> answers) {
        this.answers = answers;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setAudioBeginTime(long audioBeginTime) {
        this.audioBeginTime = audioBeginTime;
    }

    public void setAudioDuration(double audioDuration) {
        this.audioDuration = audioDuration;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setMicOff(boolean micOff) {
        this.micOff = micOff;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setPpts(ArrayList<Ppt> ppts) {
        this.ppts = ppts;
    }

    public void setRecord(boolean isRecord) {
        this.isRecord = isRecord;
    }

    public void setTrack(ArrayList<Track> track) {
        this.track = track;
    }

    /**
     * One answer-marking event: the correct answers text, the slide URL it refers to, and its
     * time.
     */
    public static class Answer implements Serializable {
        private static final long serialVersionUID = 1570158445641887809L;
        private String answers;
        private String ppt;
        private long time;

        /**
         * Copies the correct answers, keynote URL and time from a MarkAnswersAction. Any other
         * action throws IllegalArgumentException, and so does null, since instanceof is false for
         * null.
         */
        public static Answer fromLiveAction(LiveAction action) {
            if (action instanceof MarkAnswersAction) {
                final Answer answer = new Answer();
                final MarkAnswersAction markAnswersAction = (MarkAnswersAction)action;
                answer.setAnswers(markAnswersAction.getCorrectAnswers());
                answer.setPpt(markAnswersAction.getKeynoteUrl());
                answer.setTime(markAnswersAction.getTime());
                return answer;
            } else {
                throw new IllegalArgumentException("Unsupported LiveAction type");
            }
        }

        public String getAnswers() {
            return answers;
        }

        public String getPpt() {
            return ppt;
        }

        public long getTime() {
            return time;
        }

        public void setAnswers(String answers) {
            this.answers = answers;
        }

        public void setPpt(String ppt) {
            this.ppt = ppt;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /**
     * One slide switch: the slide id, the slide URL kept in path, and the switch time.
     */
    public static class Ppt implements Serializable {

        private static final long serialVersionUID = 8830267110483809916L;
        private int    id;
        private String path;
        private long   time;

        /**
         * Same contract as Answer.fromLiveAction, but for SwitchKeynoteAction, whose url goes into
         * path.
         */
        public static Ppt fromLiveAction(LiveAction action) {
            if (action instanceof SwitchKeynoteAction) {
                final Ppt ppt = new Ppt();
                final SwitchKeynoteAction switchKeynoteAction = (SwitchKeynoteAction)action;
                ppt.setId(switchKeynoteAction.getId());
                ppt.setTime(switchKeynoteAction.getTime());
                ppt.setPath(switchKeynoteAction.getUrl());
                return ppt;
            } else {
                throw new IllegalArgumentException("Unsupported LiveAction type");

            }
        }

        public int getId() {
            return id;
        }

        public String getPath() {
            return path;
        }

        public long getTime() {
            return time;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /**
     * A stroke group: trackBeginTime marks its start, and trackCmds lists its commands in the
     * order they were added.
     */
    public static class Track implements Serializable {

        private static final long serialVersionUID = 41411890462921131L;
        /** 当前画笔笔划的起始时间 */
        private long trackBeginTime;
        /**
         * Serialized under the JSON key track, not trackCmds.
         */
        @SerializedName("track") private ArrayList<TrackCmd> trackCmds;

        public long getTrackBeginTime() {
            return trackBeginTime;
        }

        public ArrayList<TrackCmd> getTrackCmds() {
            return trackCmds;
        }

        public void setTrackBeginTime(long trackBeginTime) {
            this.trackBeginTime = trackBeginTime;
        }

        public void setTrackCmds(ArrayList<TrackCmd> trackCmds) {
            this.trackCmds = trackCmds;
        }

        /**
         * Built from ClearCanvasAction; uses command code rs and carries only a time.
         */
        public static class RsTrackCmd extends TrackCmd {

            private static final long serialVersionUID = -5544373857610397881L;
            private long time;

            public RsTrackCmd() {
                // The code is set in the no-arg constructor, so every instance made through it
                // starts with code rs. This includes instances created by libraries that call that
                // constructor reflectively.
                setCmd("rs");
            }

            public long getTime() {
                return time;
            }

            public void setTime(long time) {
                this.time = time;
            }
        }

        /**
         * Built from PenStrokeColorAction; uses code chsc, with the color as a hex string produced
         * in TrackCmd.fromLiveAction.
         */
        public static class ChscTrackCmd extends TrackCmd {
            private static final long serialVersionUID = -3514083147809816302L;
            /** 具体的颜色值 */
            private String color;

            public ChscTrackCmd() {
                setCmd("chsc");
            }

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }
        }

        /**
         * Built from PenWidthAction; uses code chlw with an integer width and no time.
         */
        public static class ChlwTrackCmd extends TrackCmd {

            private static final long serialVersionUID = 5304595297124246106L;
            private int width;

            public ChlwTrackCmd() {
                setCmd("chlw");
            }

            public int getWidth() {
                return width;
            }

            public void setWidth(int width) {
                this.width = width;
            }
        }

        /**
         * Built from CanvasSizeAction; uses code cs with a width and height and no time.
         */
        public static class CsTrackCmd extends TrackCmd {

            private static final long serialVersionUID = 7205953554949207771L;
            private int width, height;

            public CsTrackCmd() {
                setCmd("cs");
            }

            public int getHeight() {
                return height;
            }

            public int getWidth() {
                return width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setWidth(int width) {
                this.width = width;
            }
        }

        /**
         * Built from PenLineAction; uses code las with the line end point and a time.
         */
        public static class LasTrackCmd extends TrackCmd {

            private static final long serialVersionUID = -5916838733691146221L;
            /** LineTo中的时间和坐标参数 */
            private long   time;
            private double x;
            private double y;

            public LasTrackCmd() {
                this.setCmd("las");
            }

            public long getTime() {
                return time;
            }

            public double getX() {
                return x;
            }

            public double getY() {
                return y;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public void setX(double x) {
                this.x = x;
            }

            public void setY(double y) {
                this.y = y;
            }
        }

        /**
         * Built from PenDownAction; uses code mt with the pen-down point and a time.
         */
        public static class MtTrackCmd extends TrackCmd {

            private static final long serialVersionUID = -5753213020282867836L;
            /** MoveTo中的时间和坐标参数 */
            private long   time;
            private double x;
            private double y;

            public MtTrackCmd() {
                setCmd("mt");
            }

            public long getTime() {
                return time;
            }

            public double getX() {
                return x;
            }

            public double getY() {
                return y;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public void setX(double x) {
                this.x = x;
            }

            public void setY(double y) {
                this.y = y;
            }
        }

        /**
         * Base command that holds only the cmd code. Each subclass sets the code in its
         * constructor; a plain TrackCmd has no code until setCmd is called.
         */
        public static class TrackCmd implements Serializable {

            private static final long serialVersionUID = 1787162552652319039L;
            private String cmd;

            /**
             * Turns one drawing action into its command by testing the action class in a fixed
             * order and returning the first match. Unsupported actions and null throw
             * IllegalArgumentException.
             */
            public static TrackCmd fromLiveAction(LiveAction action) {
                if (action instanceof PenDownAction) {
                    final PenDownAction penDownAction = (PenDownAction)action;
                    final MtTrackCmd trackCmd = new MtTrackCmd();
                    // Pen-down coordinates stay doubles, with no rounding or scaling.
                    trackCmd.setX(penDownAction.getX());
                    trackCmd.setY(penDownAction.getY());
                    trackCmd.setTime(penDownAction.getTime());
                    return trackCmd;
                } else if (action instanceof PenLineAction) {
                    final PenLineAction penLineAction = (PenLineAction)action;
                    final LasTrackCmd trackCmd = new LasTrackCmd();
                    // Only the end point and the time are copied; the command holds no start
                    // coordinates.
                    trackCmd.setX(penLineAction.getEndX());
                    trackCmd.setY(penLineAction.getEndY());
                    trackCmd.setTime(penLineAction.getTime());
                    return trackCmd;
                } else if (action instanceof ClearCanvasAction) {
                    final ClearCanvasAction clearCanvasAction = (ClearCanvasAction)action;
                    final RsTrackCmd trackCmd = new RsTrackCmd();
                    trackCmd.setTime(clearCanvasAction.getTime());
                    return trackCmd;
                } else if (action instanceof CanvasSizeAction) {
                    // Canvas size and pen width commands copy no time from their actions.
                    final CanvasSizeAction canvasSizeAction = (CanvasSizeAction)action;
                    final CsTrackCmd trackCmd = new CsTrackCmd();
                    trackCmd.setWidth(canvasSizeAction.getWidth());
                    trackCmd.setHeight(canvasSizeAction.getHeight());
                    return trackCmd;
                } else if (action instanceof PenWidthAction) {
                    final PenWidthAction penWidthAction = (PenWidthAction)action;
                    final ChlwTrackCmd trackCmd = new ChlwTrackCmd();
                    trackCmd.setWidth(penWidthAction.getWidth());
                    return trackCmd;
                } else if (action instanceof PenStrokeColorAction) {
                    final PenStrokeColorAction penStrokeColorAction = (PenStrokeColorAction)action;
                    final ChscTrackCmd trackCmd = new ChscTrackCmd();
                    // Masking with 0xFFFFFF drops the top byte before formatting. For example,
                    // 0xFF3366CC becomes 0x3366CC and is written as #3366CC. Exactly six digits
                    // are printed, so 0x0000FF gives #0000FF.
                    trackCmd.setColor(String.format("#%06X", (0xFFFFFF & penStrokeColorAction.getColor())));
                    return trackCmd;
                } else {
                    throw new IllegalArgumentException("Unsupported action");
                }
            }

            public String getCmd() {
                return cmd;
            }

            public void setCmd(String cmd) {
                this.cmd = cmd;
            }
        }
    }
}
