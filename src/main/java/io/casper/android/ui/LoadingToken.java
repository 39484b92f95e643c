package io.casper.android.ui;

/**
 * A placeholder row in a list of items, standing for content that is still loading.
 */
public class LoadingToken {
}
