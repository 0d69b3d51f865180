package no.zentelix.sykepleien.android.folioview.controller;

/**
 * Where a piece of content lies relative to the window the reader sees: before it (scrolled past),
 * inside it, or after it (still to come).
 */
public enum WindowLocation
{
    BEFORE,
    INSIDE,
    AFTER
}
