/*
 * Scrolls the theme strip to its right end by moving to the content width minus the visible width.
 * With a 900 px strip in a 600 px view, the offset is 300. Before layout both widths are 0, so the
 * scroll stays at 0, which is why the dialog posts this with a delay.
 */
package co.torvalor.theme;

import android.widget.LinearLayout;

class ThemeScrollRunnable implements Runnable {

    final ThemeChooserDialog dialog;
    private final LinearLayout themeList;
    private final MyScrollView themeScroll;

    ThemeScrollRunnable(ThemeChooserDialog dialog, LinearLayout themeList, MyScrollView themeScroll) {
        this.dialog = dialog;
        this.themeList = themeList;
        this.themeScroll = themeScroll;
    }

    @Override
    public void run() {
        int offset = themeList.getWidth() - themeScroll.getWidth();
        themeScroll.scrollTo(offset, 0);
    }
}
