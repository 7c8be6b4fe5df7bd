// Stand-in for PLog's configuration and its builder (unserved library).
package org.b.a.a;

/** Built by {@code a_2.a().a(tag).a(enabled).b(showThread).a()} and handed to {@code h.a(config)}. */
public final class a_2 {
    private final String tag;
    private final boolean enabled;
    private final boolean showThread;

    private a_2(Builder builder) {
        tag = builder.tag;
        enabled = builder.enabled;
        showThread = builder.showThread;
    }

    public static Builder a() {
        return new Builder();
    }

    public String getTag() {
        return tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean showsThread() {
        return showThread;
    }

    public static final class Builder {
        private String tag = "PLog";
        private boolean enabled = true;
        private boolean showThread;

        /** The tag every record is printed under. */
        public Builder a(String tag) {
            this.tag = tag;
            return this;
        }

        /** Whether records are printed at all. */
        public Builder a(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /** Whether each message starts with the name of the thread that logged it. */
        public Builder b(boolean showThread) {
            this.showThread = showThread;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
