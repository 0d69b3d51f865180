/*
 * The categories a log line is filed under; each name becomes its tag.
 */
package no.zentelix.sykepleien.android.debug.log;

public enum DpsLogCategory
{
    ACTIVITY,
    ANALYTICS,
    ENTITLEMENT,
    FOLIO_VIEW,
    HTML,
    JS_BRIDGE,
    LIBRARY,
    NETWORK,
    PREVIEW_IMAGES,
    WEBVIEW
}
