package net.minecraft;

/** Stand-in for Minecraft's RenderTickCounter (class_9779): only the members the mod calls. */
public interface class_9779 {
    /** How far the current frame is between the last tick and the next one (0..1). */
    float method_60637(boolean ignoreFreeze);

    /** Stand-in tick counter with a plain, settable tick progress. */
    class Simple implements class_9779 {
        public float tickProgress;
        /** Milliseconds the last frame took. */
        public float lastFrameMillis;

        public Simple(float tickProgress) {
            this.tickProgress = tickProgress;
        }

        public Simple() {
            this(1.0F);
        }

        @Override
        public float method_60637(boolean ignoreFreeze) {
            return tickProgress;
        }
    }
}
