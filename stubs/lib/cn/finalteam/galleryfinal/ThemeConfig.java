/*
 * Stand-in for GalleryFinal's cn.finalteam.galleryfinal.ThemeConfig: the picker's colours. The
 * app only builds the default one, so it carries nothing.
 */
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    private ThemeConfig() {
    }

    public static class Builder {
        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
