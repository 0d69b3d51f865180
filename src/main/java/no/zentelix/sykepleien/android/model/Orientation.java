/*
 * Lists the two layouts a page can have: portrait or landscape.
 */
package no.zentelix.sykepleien.android.model;

public enum Orientation
{
    PORTRAIT,
    LANDSCAPE
}
