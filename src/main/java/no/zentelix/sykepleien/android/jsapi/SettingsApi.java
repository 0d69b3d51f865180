/*
 * Names the page's settings service; EmptyJsApiService sends only this name as the path.
 */
package no.zentelix.sykepleien.android.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The page's settingsService.
 */
@Singleton
public class SettingsApi extends EmptyJsApiService
{
    @Inject
    SettingsApi()
    {
    }

    @Override
    public String getName()
    {
        return "settingsService";
    }
}
