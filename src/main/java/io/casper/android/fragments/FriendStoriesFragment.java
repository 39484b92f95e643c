/*
 * Shows the stories of one user in a RecyclerView. The stories are parsed from the "container"
 * argument, and the empty text is visible only when the adapter holds none. Two public methods act
 * on the same parsed stories afterwards: one saves each story through SnapFiles, the other sends
 * an UpdateStoriesRequest for each story. Both use the mContainer field that onCreateView sets, so
 * they do nothing before the view has been created.
 */
package io.casper.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import io.casper.android.R;
import io.casper.android.adapter.StoryAdapter;
import io.casper.android.api.model.UserStories;
import io.casper.android.api.model.UserStory;
import io.casper.android.manager.SnapFiles;
import io.casper.android.network.request.UpdateStoriesRequest;
import io.casper.android.ui.DividerItemDecoration;

import java.util.List;

public class FriendStoriesFragment extends Fragment {

    private StoryAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private TextView mEmptyText;
    private Context mContext;

    private UserStories mContainer;
    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext    = getActivity();
        // The arguments must hold a "container" JSON string, because the parsed value is used
        // below without a null check.
        mContainer  = new Gson().fromJson(getArguments().getString("container"), UserStories.class);

        View view = inflater.inflate(R.layout.fragment_friend_stories, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mEmptyText = (TextView) view.findViewById(R.id.emptyText);

        mLayoutManager = new LinearLayoutManager(mContext);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new StoryAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);

        List<UserStory> stories = mContainer.getStories();

        mAdapter.clear();
        mAdapter.addStories(stories);

        // INVISIBLE rather than GONE keeps the empty text's space in the layout.
        if (mAdapter.getItemCount() == 0) {
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyText.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Saves each downloaded story through SnapFiles; when the list is null or empty it shows a
     * toast instead.
     */
    public void saveContainers() {
        // mContainer is only set in onCreateView, so before that this method does nothing, not
        // even the toast.
        if (mContainer != null) {
            List<UserStory> stories = mContainer.getStories();

            if (stories != null && stories.size() > 0) {
                SnapFiles savedMedia = new SnapFiles(mContext);
                // i only numbers the stories in the debug log.
                int i = 0;
                for (UserStory story : stories) {
                    Log.d("FriendStoriesFragment", "Save Container: " + i + " " + story.getStory().getStoryId());
                    // Only stories that SnapFiles reports as cached are saved; the rest are
                    // skipped with no message.
                    if (savedMedia.isStoryCached(story.getStory())) {
                        savedMedia.saveStory(story.getStory());
                    }
                    i ++;
                }
            } else {
                Toast.makeText(mContext, R.string.info_no_stories, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Marks each story viewed through UpdateStoriesRequest, and shows the same toast as
     * saveContainers when there are none.
     */
    public void markContainersViewed() {
        // As in saveContainers, nothing happens before onCreateView has set mContainer.
        if (mContainer != null) {
            List<UserStory> stories = mContainer.getStories();

            if (stories != null && stories.size() > 0) {
                int i = 0;
                for (UserStory story : stories) {
                    Log.d("FriendStoriesFragment", "Mark Container Viewed: " + i + " " + story.getStory().getStoryId());
                    // One request is built and run per story; the call is execute() with no
                    // callback, so its result is not looked at here.
                    new UpdateStoriesRequest(mContext, new UpdateStoriesRequest.StoryPayload(story.getStory()).withFriendStory(story)).execute();
                    i ++;
                }
            } else {
                Toast.makeText(mContext, R.string.info_no_stories, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
