package io.casper.android.analytics.event;

import android.content.Context;

import io.casper.android.api.model.Snap;
import io.casper.android.api.model.Story;

/**
 * Something was done with a snap, story or saved snap in the viewer; the action says which
 * media, the label what was done.
 */
public class SnapInteractionEvent extends AnalyticsEvent {

    public SnapInteractionEvent(Context context) {
        super(context, "Snap Interaction");
    }

    /**
     * All three from methods write the action, so only the last one called counts.
     */
    public SnapInteractionEvent fromSnap(Snap snap) {
        // Anything that is not an image is reported as a video.
        mAction = snap.isImage() ? "Snap Photo" : "Snap Video";
        return this;
    }

    public SnapInteractionEvent fromStory(Story story) {
        mAction = story.isImage() ? "Story Photo" : "Story Video";
        return this;
    }

    public SnapInteractionEvent fromSavedSnap(boolean photo) {
        mAction = photo ? "Saved Photo" : "Saved Video";
        return this;
    }

    public SnapInteractionEvent setInteractionLabel(String label) {
        mLabel = label;
        return this;
    }

}
