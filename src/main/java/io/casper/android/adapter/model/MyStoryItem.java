/*
 * An empty type with no fields and only a no-argument constructor.
 */
package io.casper.android.adapter.model;

public class MyStoryItem
{
    public MyStoryItem()
    {

    }
}
