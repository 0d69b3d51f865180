/*
 * Names the page's transaction service; EmptyJsApiService sends only this name as the path in its
 * init payload.
 */
package no.zentelix.sykepleien.android.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The page's transactionService.
 */
@Singleton
public class TransactionApi extends EmptyJsApiService
{
    @Inject
    TransactionApi()
    {
    }

    @Override
    public String getName()
    {
        return "transactionService";
    }
}
