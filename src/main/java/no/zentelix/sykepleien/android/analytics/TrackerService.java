/*
 * Turns analytics events into single log lines. Each public method appends its own named values to
 * an empty StringBuilder and hands it to track. track adds the screen, stack and custom values,
 * then logs the event name followed by the list under the ANALYTICS category. Null or empty values
 * are left out, so a line shows only what the caller actually supplied.
 */
package no.zentelix.sykepleien.android.analytics;

import com.google.common.base.Strings;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;

/**
 * Records analytics events. The analytics back end is not rebuilt: an event and its non-empty
 * values are logged under the ANALYTICS category.
 */
@Singleton
public class TrackerService
{
    @Inject
    public TrackerService()
    {
    }

    public void trackFolioPurchaseExtra(TrackEventType eventType, PurchaseType purchaseType, String productId,
            String productName, String folioManifestId, String purchasePrice, String currencyCode, String transactionId,
            String screenId, String stackId, String stackTitle, String... customVariables)
    {
        StringBuilder values = new StringBuilder();
        // A null purchaseType becomes null here, which append then skips, so the line never reads
        // "purchaseType=null".
        append(values, "purchaseType", purchaseType == null ? null : purchaseType.toString());
        append(values, "productId", productId);
        append(values, "productName", productName);
        append(values, "folioManifestId", folioManifestId);
        append(values, "purchasePrice", purchasePrice);
        append(values, "currencyCode", currencyCode);
        append(values, "transactionId", transactionId);
        track(eventType, values, screenId, stackId, stackTitle, customVariables);
    }

    public void trackCustom(TrackEventType eventType, String productId, String folioManifestId, String purchasePrice,
            String screenId, String stackId, String stackTitle, String... customVariables)
    {
        StringBuilder values = new StringBuilder();
        append(values, "productId", productId);
        append(values, "folioManifestId", folioManifestId);
        append(values, "purchasePrice", purchasePrice);
        track(eventType, values, screenId, stackId, stackTitle, customVariables);
    }

    private void track(TrackEventType eventType, StringBuilder values, String screenId, String stackId, String stackTitle,
            String... customVariables)
    {
        append(values, "screenId", screenId);
        append(values, "stackId", stackId);
        append(values, "stackTitle", stackTitle);
        // The null check covers a caller passing an explicit null array. Numbering starts at 1 and
        // counts skipped empty slots, so the third argument always logs as customVariable3.
        for (int i = 0; customVariables != null && i < customVariables.length; i++)
        {
            append(values, "customVariable" + (i + 1), customVariables[i]);
        }
        // For example, FOLIO_PURCHASE_START with only productId "p1" and stackId "s" logs
        // "FOLIO_PURCHASE_START: productId=p1, stackId=s"; with no values, only the event name is
        // logged.
        DpsLog.i(DpsLogCategory.ANALYTICS, "%s%s", eventType, values);
    }

    private static void append(StringBuilder values, String name, String value)
    {
        if (!Strings.isNullOrEmpty(value))
        {
            // Whether the builder is still empty decides the separator: the first kept value gets
            // ": " and each later one gets ", ".
            values.append(values.length() == 0 ? ": " : ", ").append(name).append('=').append(value);
        }
    }
}
