/*
 * Lists the user's own stories from a story group passed in the arguments as JSON under the key
 * "container". onCreateView parses that JSON with Gson and loads the group's own-stories list into
 * a StoryAdapter behind a vertical RecyclerView with dividers. It shows an empty-state text when
 * the adapter holds nothing.
 */
package io.casper.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import io.casper.android.R;
import io.casper.android.adapter.StoryAdapter;
import io.casper.android.api.model.StoryDetails;
import io.casper.android.story.StoryGroup;
import io.casper.android.ui.DividerItemDecoration;

import java.util.List;

public class StoriesFragment extends Fragment {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private TextView mEmptyText;
    private LinearLayoutManager mLayoutManager;
    private StoryAdapter mAdapter;
    private StoryGroup mContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();

        // Arguments holding a "container" string must be set before the view is made; with no
        // arguments set, getArguments returns null and this line throws a NullPointerException.
        String storyPack = getArguments().getString("container");
        mContainer = new Gson().fromJson(storyPack, StoryGroup.class);

        View rootView = inflater.inflate(R.layout.fragment_my_stories, container, false);

        // Views
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mEmptyText = (TextView) rootView.findViewById(R.id.emptyText);

        // Recycler Utils
        mLayoutManager = new LinearLayoutManager(mContext);

        // Recycler List
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Recycler Adapter
        mAdapter = new StoryAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);

        // Load stories
        List<StoryDetails> stories = mContainer.getMyStories();
        mAdapter.clear();
        mAdapter.addStories(stories);

        // The empty text is made INVISIBLE rather than GONE when stories exist, so it keeps its
        // layout space.
        if (mAdapter.getItemCount() == 0) {
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyText.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }
}
