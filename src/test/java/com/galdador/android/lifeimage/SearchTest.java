package com.galdador.android.lifeimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import co.torvalor.input.SearchPanel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** more → search; typed keywords and a speech recogniser's result list the albums' matches; a row scrolls to its item.
 *  A phone screen: on the default tablet screen the search zooms the view to 0.67 and the tutorial album fits in it whole. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class SearchTest {

    @Test
    public void searchListsTypedAndSpokenMatches() throws Exception {
        Main main = Host.startMain().get();
        // A memo with text, added through the app as a user does: "text", type, then another button ends the edit.
        co.torvalor.layoutmgr.AlbumPageLayout album = App.layoutController.getCurrentAlbum();
        main.actionBarView.findViewById(R.id.action_text).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Host.find(main.findViewById(android.R.id.content), EditText.class).setText("Pick up the kayak");
        main.moreButton.performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        co.torvalor.layoutmgr.LayoutItem memo = album.getLayout(album.getLayoutCount() - 1);
        main.findViewById(R.id.action_more).performClick();
        PopupWindow more = shadowOf(App.instance == null ? null : (android.app.Application) App.instance).getLatestPopupWindow();
        // The host doesn't lay out a popup's window: lay it out as the device's window manager does.
        View menu = more.getContentView();
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        Host.tap(menu.findViewById(R.id.action_search), 2, 2);
        SearchPanel panel = Host.find(main.getWindow().getDecorView(), SearchPanel.class);
        assertNotNull("the search panel opens", panel);
        LinearLayout rows = panel.findViewById(R.id.searchLayout);

        // Typed keyword, ended with the Enter key: the album whose title matches is listed.
        EditText field = panel.findViewById(R.id.mysearch_edittext);
        field.setText("LIFE\n");
        assertEquals(1, rows.getChildCount());
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.mysearch_header)).getText().toString().contains("Welcome to Life Image"));
        // A pasted keyword with two line breaks: both go, and the search runs.
        field.setText("LI\nFE\n");
        assertEquals("LIFE", field.getText().toString());
        assertEquals(1, rows.getChildCount());

        // Voice: the button asks the speech recogniser; its result comes back as an activity result.
        panel.findViewById(R.id.mysearch_search_layout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("nowhere", "welcome")));
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, heard);
        ShadowLooper.idleMainLooper();
        assertEquals("nowhere", field.getText().toString());
        assertEquals(1, rows.getChildCount());

        // The memo's row: the album header scrolls to the top, then the memo's row scrolls the memo into view.
        field.setText("kayak\n");
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        int viewH = App.layoutController.getViewHeight();
        assertTrue("the memo starts below the view", memo.bottom > App.layoutController.getScrollTop() + viewH);
        rows.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // the scroll thread runs on the wall clock
        assertTrue("the view scrolls to the memo", Host.idleUntil(() -> {
            int top = App.layoutController.getScrollTop();
            return memo.top >= top && memo.bottom <= top + viewH;
        }, 5000));
    }
}
