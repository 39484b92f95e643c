/*
 * Pairs the string resource id of a row title with its value, already formatted as text. Neither
 * is ever changed after construction.
 */
package io.casper.android.adapter.model;

public class StatisticItem
{
    private int resourceId;
    private String value;

    public StatisticItem(int resourceId, String value)
    {
        this.resourceId = resourceId;
        this.value = value;
    }

    public int getResourceId()
    {
        return resourceId;
    }

    public String getValue()
    {
        return value;
    }
}
