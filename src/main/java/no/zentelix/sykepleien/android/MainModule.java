/*
 * Provides the single Dagger module for the whole object graph. The injects list names every class
 * the graph may inject or create, and staticInjections names the classes whose static fields
 * injectStatics fills. The module provides the application object both as Context and as
 * MainApplication. Requests for AuthenticationProvider resolve to the EntitlementService the graph
 * builds, so code that depends only on the interface sees that entitlement object's state. library
 * = true tells Dagger not to report provider methods that no listed class consumes.
 */
package no.zentelix.sykepleien.android;

import android.content.Context;

import dagger.Provides;
import no.zentelix.sykepleien.android.auth.AuthenticationProvider;
import no.zentelix.sykepleien.android.configuration.SettingsService;
import no.zentelix.sykepleien.android.content.AssetView;
import no.zentelix.sykepleien.android.content.HtmlAssetView;
import no.zentelix.sykepleien.android.content.overlays.ImagePanOverlayView;
import no.zentelix.sykepleien.android.entitlement.EntitlementService;
import no.zentelix.sykepleien.android.folioview.FolioActivity;
import no.zentelix.sykepleien.android.folioview.model.FolioViewModel;
import no.zentelix.sykepleien.android.jsapi.JsApiMediator;
import no.zentelix.sykepleien.android.jsapi.LibraryApiMediator;
import no.zentelix.sykepleien.android.jsapi.ReadingApiMediator;
import no.zentelix.sykepleien.android.library.CoverGridView;
import no.zentelix.sykepleien.android.library.CoverView;
import no.zentelix.sykepleien.android.library.EntitlementBannerView;
import no.zentelix.sykepleien.android.library.FolioOpenController;
import no.zentelix.sykepleien.android.library.HtmlLibraryView;
import no.zentelix.sykepleien.android.library.model.LibraryModel;
import no.zentelix.sykepleien.android.model.Folio;
import no.zentelix.sykepleien.android.persistence.LibraryDatabaseHelper;
import no.zentelix.sykepleien.android.persistence.UpgradeHelper;
import no.zentelix.sykepleien.android.signal.collection.SignalingArrayList;
import no.zentelix.sykepleien.android.signal.collection.SignalingHashMap;
import no.zentelix.sykepleien.android.utils.AlertUtils;
import no.zentelix.sykepleien.android.utils.concurrent.BackgroundExecutor;

/**
 * The application's one module. Each class that calls inject(this) on the graph, or that is taken
 * from it with get(), is listed here.
 */
@dagger.Module(
    injects = {
        MainApplication.class,
        UpgradeHelper.class,
        LibraryDatabaseHelper.class,
        BackgroundExecutor.class,
        SettingsService.class,
        LibraryActivity.class,
        JsApiMediator.class,
        LibraryApiMediator.class,
        HtmlLibraryView.class,
        EntitlementBannerView.class,
        CoverGridView.class,
        CoverView.class,
        FolioOpenController.class,
        LibraryModel.class,
        ImagePanOverlayView.class,
        FolioActivity.class,
        FolioViewModel.class,
        AssetView.class,
        HtmlAssetView.class,
        ReadingApiMediator.class,
        EntitlementService.class,
        AlertUtils.class,
    },
    staticInjections = {
        Folio.class,
        SignalingArrayList.class,
        SignalingHashMap.class,
    },
    library = true)
public class MainModule
{
    // The application passed in by MainApplication.onCreate; both the Context and the
    // MainApplication bindings return this same object.
    private final MainApplication _application;

    public MainModule(final MainApplication application)
    {
        _application = application;
    }

    // Anything injected with a Context gets the application, never an activity.
    @Provides
    Context provideContext()
    {
        return _application;
    }

    @Provides
    MainApplication provideMainApplication()
    {
        return _application;
    }

    // This compiles only because EntitlementService implements AuthenticationProvider; the
    // interface is bound to that class rather than to a separate implementation.
    @Provides
    AuthenticationProvider provideAuthenticationProvider(final EntitlementService entitlementService)
    {
        return entitlementService;
    }
}
