package no.zentelix.sykepleien.android.purchasing;

/**
 * Billing through the device's app store. Billing is not rebuilt: the service only stands for the
 * store being there, and nothing calls it.
 */
public class PurchasingService
{
}
