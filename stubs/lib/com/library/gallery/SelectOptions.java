/*
 * Stand-in for the image picker module's com.library.gallery.SelectOptions: what to pick (how
 * many images, camera or not) and the callback that receives the chosen file paths.
 */
package com.library.gallery;

public class SelectOptions {

    /** Receives the chosen local file paths, on the main thread. */
    public interface Callback {
        void doSelected(String[] images);
    }

    private final boolean hasCam;
    private final int selectCount;
    private final Callback callback;

    private SelectOptions(Builder builder) {
        this.hasCam = builder.hasCam;
        this.selectCount = builder.selectCount;
        this.callback = builder.callback;
    }

    public boolean isHasCam() {
        return hasCam;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public Callback getCallback() {
        return callback;
    }

    public static class Builder {
        private boolean hasCam;
        private int selectCount = 1;
        private Callback callback;

        public Builder setHasCam(boolean hasCam) {
            this.hasCam = hasCam;
            return this;
        }

        public Builder setSelectCount(int selectCount) {
            this.selectCount = selectCount;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public SelectOptions build() {
            return new SelectOptions(this);
        }
    }
}
