/*
 * Dagger binding that fills the injected WebViewUtils field of an EntitlementBannerView. Its
 * provide key is null, so it only injects into views created elsewhere and never creates them.
 * attach must run before injectMembers, or the field binding does not exist.
 */
package no.zentelix.sykepleien.android.library;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.zentelix.sykepleien.android.web.WebViewUtils;

public final class EntitlementBannerView$$InjectAdapter extends Binding<EntitlementBannerView> implements MembersInjector<EntitlementBannerView> {
  private Binding<WebViewUtils> _webViewUtils;

  public EntitlementBannerView$$InjectAdapter() {
    super(null, "members/no.zentelix.sykepleien.android.library.EntitlementBannerView", false, EntitlementBannerView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Resolved through the linker by its key string, with EntitlementBannerView passed as the
    // requesting class.
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("no.zentelix.sykepleien.android.web.WebViewUtils", EntitlementBannerView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a members-injection dependency because the value is set on a field, not passed to
    // a constructor.
    injectMembersBindings.add(_webViewUtils);
  }

  @Override
  public void injectMembers(EntitlementBannerView object) {
    object._webViewUtils = _webViewUtils.get();
  }

}
