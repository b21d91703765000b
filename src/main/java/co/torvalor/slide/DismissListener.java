/*
 * Handles the OK button of the file details dialog built in SlideLayout. It keeps the builder that
 * dialog came from and calls dismiss on a dialog created from that builder.
 */
package co.torvalor.slide;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

  final SlideLayout layout;
  private final AlertDialog.Builder builder;

  DismissListener (SlideLayout layout, AlertDialog.Builder builder) {
    this.layout = layout;
    this.builder = builder;
  }

  @Override
  public void onClick (DialogInterface dialog, int which) {
    AlertDialog ad = this.builder.create();
    ad.dismiss();
  }
}
