/*
 * Dagger binding that fills the three injected fields of an HtmlLibraryView. attach looks up each
 * binding by key, getDependencies reports them as members-injection dependencies, and
 * injectMembers copies one instance from each into the view. Its provide key is null, so it cannot
 * create views, only inject into views built elsewhere. attach must run first, or the bindings are
 * null.
 */
package no.zentelix.sykepleien.android.library;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.zentelix.sykepleien.android.utils.ExternalIntentHandler;
import no.zentelix.sykepleien.android.utils.NetworkUtils;
import no.zentelix.sykepleien.android.web.WebViewUtils;

public final class HtmlLibraryView$$InjectAdapter extends Binding<HtmlLibraryView> implements MembersInjector<HtmlLibraryView> {
  private Binding<WebViewUtils> _webViewUtils;

  private Binding<NetworkUtils> _networkUtils;

  private Binding<ExternalIntentHandler> _externalIntentHandler;

  public HtmlLibraryView$$InjectAdapter() {
    super(null, "members/no.zentelix.sykepleien.android.library.HtmlLibraryView", false, HtmlLibraryView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key string must match the fully qualified type name, or the linker cannot find the
    // binding.
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("no.zentelix.sykepleien.android.web.WebViewUtils", HtmlLibraryView.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("no.zentelix.sykepleien.android.utils.NetworkUtils", HtmlLibraryView.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("no.zentelix.sykepleien.android.utils.ExternalIntentHandler", HtmlLibraryView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_externalIntentHandler);
  }

  @Override
  public void injectMembers(HtmlLibraryView object) {
    // Each field gets whatever instance its own binding supplies; whether that instance is shared
    // depends on that binding.
    object._webViewUtils = _webViewUtils.get();
    object._networkUtils = _networkUtils.get();
    object._externalIntentHandler = _externalIntentHandler.get();
  }

}
