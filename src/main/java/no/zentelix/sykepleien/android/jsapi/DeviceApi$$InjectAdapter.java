package no.zentelix.sykepleien.android.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.zentelix.sykepleien.android.purchasing.PurchasingServiceFactory;
import no.zentelix.sykepleien.android.utils.DeviceUtils;
import no.zentelix.sykepleien.android.utils.NetworkUtils;

/**
 * A {@code Binding<DeviceApi>} implementation which satisfies
 * three different contracts:
 * <ul>
 * <li>Injects instances of the {@code DeviceApi} class.</li>
 * <li>Provides instances of the {@code DeviceApi} class.</li>
 * <li>Performs members injection on instances of the {@code DeviceApi} class.</li>
 * </ul>
 * This class necessarily implements all three of these contracts so that it can satisfy
 * multiple bindings with a single implementation.  The contracts of each of these methods
 * is found in the documentation of those methods, and not in the declaration of the
 * {@code Binding} class itself.
 */
public final class DeviceApi$$InjectAdapter extends Binding<DeviceApi> implements MembersInjector<DeviceApi>, Provider<DeviceApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<NetworkUtils> networkUtils;
  private Binding<PurchasingServiceFactory> purchasingServiceFactory;
  private Binding<JsApiService> supertype;

  public DeviceApi$$InjectAdapter() {
    // The keys are DeviceApi's fully qualified name, with "members/" for member injection. The
    // true flag matches the @Singleton on the class.
    super("no.zentelix.sykepleien.android.jsapi.DeviceApi", "members/no.zentelix.sykepleien.android.jsapi.DeviceApi", true, DeviceApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The three constructor dependencies are resolved by key string, and each must match the bound
    // type's fully qualified name.
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("no.zentelix.sykepleien.android.utils.DeviceUtils", DeviceApi.class);
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("no.zentelix.sykepleien.android.utils.NetworkUtils", DeviceApi.class);
    purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("no.zentelix.sykepleien.android.purchasing.PurchasingServiceFactory", DeviceApi.class);
    // The trailing flags mean JsApiService is not required to have injectable members.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/no.zentelix.sykepleien.android.jsapi.JsApiService", DeviceApi.class, false, true);
  }

  /**
   * Used internally obtain dependencies for an injectable constructor, so that they can be
   * enumerated by a tool.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These are the same three bindings as in attach, in constructor order. The supertype goes
    // only in the members set.
    getBindings.add(deviceUtils);
    getBindings.add(networkUtils);
    getBindings.add(purchasingServiceFactory);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns an injected instance of the {@code DeviceApi} class.  The injectable
   * constructor {@code DeviceApi(DeviceUtils, NetworkUtils, PurchasingServiceFactory)} is used
   * to create the instance.  When the instance is created, the
   * {@code @Inject}-annotated fields are injected
   * before the instance is returned.
   *
   * @see no.zentelix.sykepleien.android.jsapi.JsApiService
   */
  @Override
  public DeviceApi get() {
    // Members are injected after construction, so the DeviceApi constructor cannot use
    // JsApiService's injected fields.
    DeviceApi result = new DeviceApi(deviceUtils.get(), networkUtils.get(), purchasingServiceFactory.get());
    injectMembers(result);
    return result;
  }

  /**
   * Performs member injection on instances of {@code no.zentelix.sykepleien.android.jsapi.DeviceApi}
   * The {@code DeviceApi(DeviceUtils, NetworkUtils, PurchasingServiceFactory)} method is not used for member
   * injection.
   */
  @Override
  public void injectMembers(DeviceApi object) {
    // DeviceApi's own fields are not @Inject, so only the supertype's members are injected.
    supertype.injectMembers(object);
  }
}
