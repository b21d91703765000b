/*
 * Handles the theme dialog's cancel button: if a callback was given, it is told the choice was
 * cancelled, and then the dialog is dismissed.
 */
package co.torvalor.theme;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final ThemeChooserDialog dialog;

    CancelClickListener(ThemeChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.callback != null) {
            dialog.callback.onCancel();
        }
        dialog.dismiss();
    }
}
