package co.torvalor.info;

/**
 * Build-wide drawing choices.
 */
public class AppConfig {

    /**
     * Pictures are framed with the theme's photo frames, not with a shadow border.
     */
    public boolean shouldSkipBorder() {
        return true;
    }
}
