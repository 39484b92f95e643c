package io.casper.android.api.model;

/**
 * The weather part of a location data answer (FilterList's "weather"); the app reads none of it.
 */
public class Weather {
}
