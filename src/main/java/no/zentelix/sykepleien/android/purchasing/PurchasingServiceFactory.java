/*
 * Makes the PurchasingService lazily, and only once the package manager reports a service for the
 * store's billing bind action within the store package.
 */
package no.zentelix.sykepleien.android.purchasing;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PurchasingServiceFactory
{
    private static final String STORE_PACKAGE = "com.android.vending";
    private static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    private final Context _context;
    /**
     * Stays null until a billing service is found, so a failed lookup is repeated on the next
     * call.
     */
    private PurchasingService _purchasingService = null;

    @Inject
    public PurchasingServiceFactory(Context context)
    {
        _context = context;
    }

    /**
     * The purchasing service, or null when the device has no app store with a billing service.
     */
    public synchronized PurchasingService getPurchasingService()
    {
        if (_purchasingService == null)
        {
            Intent billingIntent = new Intent(BILLING_SERVICE_ACTION).setPackage(STORE_PACKAGE);
            // Setting the package limits the match to the store's own service; no flags are passed
            // to the query.
            if (!_context.getPackageManager().queryIntentServices(billingIntent, 0).isEmpty())
            {
                _purchasingService = new PurchasingService();
            }
        }
        return _purchasingService;
    }
}
