/*
 * Applies the theme dialog's choice. The callback receives only what changed since the dialog
 * opened, the selection is saved, and the dialog is dismissed. Nothing is saved when no callback
 * was given.
 */
package co.torvalor.theme;

import android.view.View;

class OkClickListener implements View.OnClickListener {

    final ThemeChooserDialog dialog;

    OkClickListener(ThemeChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.callback != null) {
            // An unchanged theme passes -2002 instead of a resource. With initialTheme 2, choosing
            // 4 passes themeBackgrounds[4] and choosing 2 passes -2002. The frame is handled the
            // same way, but saveSelection stores the actual indexes.
            int selectedResource = (dialog.selectedTheme != dialog.initialTheme) ? ThemeChooserDialog.themeBackgrounds[dialog.selectedTheme] : -2002;
            int selectedFrame = (dialog.selectedFrame != dialog.initialFrame) ? dialog.selectedFrame : -2002;
            dialog.callback.onApply(selectedResource, selectedFrame);
            ThemeChooserDialog.saveSelection(dialog.selectedTheme, dialog.selectedFrame);
        }
        dialog.dismiss();
    }
}
