package io.casper.android.fragments.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.casper.android.CasperApplication;

/**
 * One page of the editor's swipe filters: an overlay image (a URL or a file URI) laid over the
 * canvas. The gravity places it; Gravity.FILL stretches it over the whole page. The inputs are
 * arguments, so a recreated page shows the same filter.
 */
public class FilterFragment extends Fragment {

    private static final String ARG_IMAGE = "image";
    private static final String ARG_GRAVITY = "gravity";

    static FilterFragment newInstance(String image, int gravity) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_IMAGE, image);
        arguments.putInt(ARG_GRAVITY, gravity);
        FilterFragment fragment = new FilterFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing gravity argument covers the whole page.
        int gravity = getArguments().getInt(ARG_GRAVITY, Gravity.FILL);
        FrameLayout frame = new FrameLayout(getActivity());
        ImageView imageView = new ImageView(getActivity());
        // Lets a wrapped side take the image's aspect ratio instead of leaving empty space.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // An image pinned to the left or right edge wraps its width so it stays at that side.
        // Other gravities span the width and FIT_CENTER centres the image.
        boolean horizontalEdge = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT
                || (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
        int width = horizontalEdge ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        // Only the exact Gravity.FILL fills the height. TOP | CENTER_HORIZONTAL gives full width
        // and wrapped height at the top.
        int height = gravity == Gravity.FILL ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        frame.addView(imageView, new FrameLayout.LayoutParams(width, height, gravity));
        String image = getArguments().getString(ARG_IMAGE);
        // A null or empty image leaves the page blank.
        if (image != null && image.length() > 0) {
            CasperApplication.getPicasso().load(image).into(imageView);
        }
        return frame;
    }
}
