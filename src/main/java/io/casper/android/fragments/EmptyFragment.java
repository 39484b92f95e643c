/*
 * Fragment subclass that adds nothing, so it shows no view.
 */
package io.casper.android.fragments;

import android.support.v4.app.Fragment;

public class EmptyFragment extends Fragment {
}
