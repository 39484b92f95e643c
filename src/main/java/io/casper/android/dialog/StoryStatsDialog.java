/*
 * Shows statistics for the user's own story: total view and screenshot counts, followed by a list
 * of viewers showing how long ago each one viewed and whether they took a screenshot.
 * showStoryStats must run first. It stores the activity and the story and builds the view tree, a
 * bold summary text above a list view, before showing the fragment. onCreateDialog then fills
 * those views and wraps them in a material dialog.
 */
package io.casper.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import io.casper.android.R;
import io.casper.android.api.model.StoryDetails;
import io.casper.android.api.model.StoryViewer;
import io.casper.android.data.util.Clock;
import io.casper.android.manager.FriendManager;
import io.casper.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class StoryStatsDialog extends DialogFragment {
    private LinearLayout mView;
    private ListView mListView;
    private TextView mInfoText;

    private Activity mContext;
    private StoryDetails mMyStory;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog returnedDialog = null;

        // A non-null saved state means the system is re-creating the dialog, and the plain base
        // dialog is returned instead of rebuilding the material one.
        if (savedInstanceState != null) {
            returnedDialog = super.onCreateDialog(savedInstanceState);
        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.title(R.string.title_story_stats);
            builder.positiveText(R.string.button_close);
            builder.customView(mView, false);

            // The counts stay 0 when the story carries no extras, so the summary line is still
            // shown.
            int totalViews = 0;
            int totalShots = 0;

            if (mMyStory.getStoryExtras() != null) {
                totalViews = mMyStory.getStoryExtras().getViewCount();
                totalShots = mMyStory.getStoryExtras().getScreenshotCount();
            }

            // The summary labels are fixed English text, not string resources.
            mInfoText.setText("Total Views: " + totalViews + "\nTotal Screenshots: " + totalShots);

            // A new list, so the adapter does not hold the story's own notes list, though it
            // shares the same viewer objects.
            List<StoryViewer> records = new ArrayList<StoryViewer>();

            if (mMyStory.getStoryNotes() != null) {
                records.addAll(mMyStory.getStoryNotes());
            }

            StoryNoteAdapter adapter = new StoryNoteAdapter(mContext, records);
            mListView.setAdapter(adapter);

            // Only built here: the DialogFragment shows it.
            returnedDialog = builder.build();
        }

        return returnedDialog;
    }

    public void showStoryStats(Activity context, StoryDetails myStory) {
        // With no viewer records, a toast is shown instead of the dialog.
        if (myStory.getStoryNotes() == null || myStory.getStoryNotes().isEmpty()) {
            Toast.makeText(context, R.string.info_no_story_views, Toast.LENGTH_SHORT).show();
            return;
        }

        // Retaining the instance keeps mContext, mMyStory and the built views across configuration
        // changes.
        setRetainInstance(true);

        mContext = context;
        mMyStory = myStory;

        mView = new LinearLayout(mContext);
        mView.setOrientation(LinearLayout.VERTICAL);

        mInfoText = new TextView(mContext);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Converts 16 dp to pixels for the current screen density; the text gets it on the left,
        // right and bottom, with no top padding.
        int padding = (int) UiUtils.dpToPx(16.0F, mContext);
        mInfoText.setPadding(padding, 0, padding, padding);
        mInfoText.setLayoutParams(textParams);
        mInfoText.setTypeface(null, Typeface.BOLD);

        mListView = new ListView(mContext);

        mView.addView(mInfoText);
        mView.addView(mListView);

        show(mContext.getFragmentManager(), "STORY_STATS_DIALOG");
    }

    private class StoryNoteAdapter extends ArrayAdapter<StoryViewer> {
        private List<StoryViewer> mStoryNotes;

        public StoryNoteAdapter(final Activity context, final List<StoryViewer> notes) {
            super(context, android.R.layout.simple_list_item_2, notes);

            mStoryNotes = notes;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StoryViewer note = mStoryNotes.get(position);

            // Recycled rows are reused; new rows use the app's viewer layout, not the platform
            // layout passed to the super constructor.
            if (convertView == null) {
                LayoutInflater inflater = mContext.getLayoutInflater();
                convertView = inflater.inflate(R.layout.list_item_story_viewer, null, false);
            }

            TextView username = (TextView) convertView.findViewById(R.id.usernameText);
            TextView time = (TextView) convertView.findViewById(R.id.extraText);
            ImageView seen = (ImageView) convertView.findViewById(R.id.seenImage);

            // Formats the view time relative to Clock.now() at minute resolution, so a view 90
            // minutes ago reads as 1 hour ago.
            CharSequence timestamp = DateUtils.getRelativeTimeSpanString(note.getTimestamp().longValue(), Clock.now().longValue(), DateUtils.MINUTE_IN_MILLIS);

            username.setText(FriendManager.resolveDisplayName(note.getViewer()));
            time.setText(timestamp);

            // GONE rather than INVISIBLE, so the screenshot icon takes no space for viewers who
            // did not take a screenshot.
            seen.setVisibility(note.isScreenshotted() ? View.VISIBLE : View.GONE);

            return convertView;
        }

        @Override
        public int getCount() {
            return mStoryNotes.size();
        }
    }
}
