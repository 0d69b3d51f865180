package no.zentelix.sykepleien.android.analytics;

import java.util.Locale;

/**
 * How a folio was bought, from the page's entitlementCategory.
 */
public enum PurchaseType
{
    SINGLE,
    SUBSCRIPTION,
    FREE,
    UNKNOWN;

    /**
     * Matches the name case-insensitively; null, empty or other names give UNKNOWN.
     */
    public static PurchaseType fromString(String value)
    {
        if (value != null)
        {
            for (PurchaseType type : values())
            {
                if (type.name().equals(value.trim().toUpperCase(Locale.US)))
                {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
