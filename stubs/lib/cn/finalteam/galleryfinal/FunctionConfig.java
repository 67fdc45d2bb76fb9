/*
 * Stand-in for GalleryFinal's cn.finalteam.galleryfinal.FunctionConfig: the picker's functions
 * (crop, camera, ...). The app only builds the default one, so it carries nothing.
 */
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    private FunctionConfig() {
    }

    public static class Builder {
        public FunctionConfig build() {
            return new FunctionConfig();
        }
    }
}
