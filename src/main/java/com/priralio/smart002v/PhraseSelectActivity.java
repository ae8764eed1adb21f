/*
 * Shows every stored phrase in a list and lets the user add phrases or toggle an edit mode. The
 * list is rebuilt from the database on each resume, so rows added in the insert screen appear on
 * return, and then the adapter is told the data changed. Edit mode swaps the title and button
 * images and shows or hides the edit controls of the rows on screen.
 */
package com.priralio.smart002v;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.gartatro.android.RecycleUtils;

import java.util.ArrayList;

public class PhraseSelectActivity extends ListActivity {
    /**
     * setPhrase clears and refills this list in place rather than replacing it, so any reference
     * to it stays valid.
     */
    protected final ArrayList<PhraseRow> phraseList = new ArrayList<PhraseRow>();
    protected boolean isEditMode = false;
    private PhraseAdapter phraseAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phrase_select_hd);

        phraseAdapter = new PhraseAdapter(this);
        setListAdapter(phraseAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, not only at creation, so changes made in another
        // screen show up here.
        setPhrase();
        phraseAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // View resources are released before super.onDestroy, using ViewUnbindHelper on API 23 and
        // above and RecycleUtils on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ViewUnbindHelper.unbindReferences(this, R.layout.phrase_select_hd);
        } else {
            RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        }
        System.gc();
        super.onDestroy();
    }

    private void setPhrase() {
        phraseList.clear();
        PhraseOpenHelper helper = new PhraseOpenHelper(this);
        // Columns are read by position, matching the id, foreign, korean order set in
        // PhraseOpenHelper.onCreate.
        Cursor cursor = helper.getPhraseCursor();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String foreign = cursor.getString(1);
            String korean = cursor.getString(2);
            phraseList.add(new PhraseRow(id, foreign, korean));
        }
        // Each call opens a fresh helper, so both the cursor and that helper are closed here.
        cursor.close();
        helper.close();
    }

    public void clickAddPhrase(View v) {
        startActivity(new Intent(getApplicationContext(), PhraseInsertActivity.class));
    }

    public void clickEditPhrase(View v) {
        isEditMode = !isEditMode;

        // The title and the pressed button show the mode whether or not any row is visible.
        ImageView titleView = (ImageView) findViewById(R.id.title);
        if (isEditMode) {
            titleView.setImageResource(R.drawable.title_instant_message_revise);
            v.setBackgroundResource(R.drawable.title_icon_done_state);
        } else {
            titleView.setImageResource(R.drawable.title_instant_message);
            v.setBackgroundResource(R.drawable.title_icon_edit_state);
        }

        ListView listView = getListView();
        // Only rows currently attached to the ListView are changed; with 15 phrases and, say, 8 on
        // screen, the loop touches just those 8 views.
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            View rowView = listView.getChildAt(i);
            View buttonView = rowView.findViewById(R.id.editButtonLayout);

            if (isEditMode) {
                buttonView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
                // shift when the mode toggles.
                buttonView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
