/*
 * Receives the theme dialog's outcome. onCancel comes from the cancel button. onApply comes from
 * OK, with the new background resource and frame index, or -2002 for each one left unchanged.
 */
package co.torvalor.theme;

public interface ThemeChooserCallback {
    public void onCancel();

    public void onApply(int selectedResource, int frameIndex);
}
