/*
 * Stand-in for the StartApp SDK ad handle (no registry serves the SDK).
 */
package com.startapp.android.publish;

public class Ad {
}
