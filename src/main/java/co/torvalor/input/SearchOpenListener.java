package co.torvalor.input;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import co.torvalor.voice.ActivityUtils;

class SearchOpenListener implements  View.OnClickListener {
   final SearchPanel owner;
   private final Context context;

   SearchOpenListener(SearchPanel owner, Context context) {
      this.owner = owner;
      this.context = context;
   }

   @Override
   public void onClick(View v) {
      // The keyboard is hidden before startVoiceSearch runs. context must be an Activity.
      owner.hideKeyboard();
      ActivityUtils.startVoiceSearch((Activity)context);
   }
}
