package no.zentelix.sykepleien.android.debug.log;

public enum DpsLogCategory
{
    ACTIVITY,
    ANALYTICS,
    DATABASE,
    ENTITLEMENT,
    FOLIO_VIEW,
    HTML,
    JS_BRIDGE,
    LIBRARY,
    NETWORK,
    PREVIEW_IMAGES,
    UPGRADE,
    WEBVIEW
}
