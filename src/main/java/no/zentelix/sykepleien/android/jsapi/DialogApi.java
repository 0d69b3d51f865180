/*
 * Names the page's dialog service; EmptyJsApiService builds its init payload from this name alone.
 */
package no.zentelix.sykepleien.android.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The page's dialogService.
 */
@Singleton
public class DialogApi extends EmptyJsApiService
{
    @Inject
    DialogApi()
    {
    }

    @Override
    public String getName()
    {
        return "dialogService";
    }
}
