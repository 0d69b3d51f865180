package no.zentelix.sykepleien.android.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.zentelix.sykepleien.android.utils.DeviceUtils;
import no.zentelix.sykepleien.android.utils.ExternalIntentHandler;

/**
 * A {@code Binding<ConfigurationApi>} implementation which satisfies
 * three different contracts:
 * <ul>
 * <li>Injects instances of the {@code ConfigurationApi} class.</li>
 * <li>Provides instances of the {@code ConfigurationApi} class.</li>
 * <li>Performs members injection on instances of the {@code ConfigurationApi} class.</li>
 * </ul>
 * This class necessarily implements all three of these contracts so that it can satisfy
 * multiple bindings with a single implementation.  The contracts of each of these methods
 * is found in the documentation of those methods, and not in the declaration of the
 * {@code Binding} class itself.
 */
public final class ConfigurationApi$$InjectAdapter extends Binding<ConfigurationApi> implements MembersInjector<ConfigurationApi>, Provider<ConfigurationApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<ExternalIntentHandler> externalIntentHandler;
  private Binding<JsApiService> supertype;

  public ConfigurationApi$$InjectAdapter() {
    // The third argument is false, matching the missing @Singleton on ConfigurationApi, so this
    // binding does not mark its instances as shared.
    super("no.zentelix.sykepleien.android.jsapi.ConfigurationApi", "members/no.zentelix.sykepleien.android.jsapi.ConfigurationApi", false, ConfigurationApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Both constructor dependencies are looked up by fully qualified name. Moving or renaming
    // DeviceUtils or ExternalIntentHandler must be mirrored in these strings.
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("no.zentelix.sykepleien.android.utils.DeviceUtils", ConfigurationApi.class);
    externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("no.zentelix.sykepleien.android.utils.ExternalIntentHandler", ConfigurationApi.class);
    // The trailing flags request JsApiService's members without requiring it to have injectable
    // members.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/no.zentelix.sykepleien.android.jsapi.JsApiService", ConfigurationApi.class, false, true);
  }

  /**
   * Used internally obtain dependencies for an injectable constructor, so that they can be
   * enumerated by a tool.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // This must list exactly the constructor dependencies requested in attach. The supertype
    // belongs only in the members set.
    getBindings.add(deviceUtils);
    getBindings.add(externalIntentHandler);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns an injected instance of the {@code ConfigurationApi} class.  The injectable
   * constructor {@code ConfigurationApi(DeviceUtils, ExternalIntentHandler)} is used
   * to create the instance.  When the instance is created, the
   * {@code @Inject}-annotated fields are injected
   * before the instance is returned.
   *
   * @see no.zentelix.sykepleien.android.jsapi.JsApiService
   */
  @Override
  public ConfigurationApi get() {
    // Arguments follow the constructor order, DeviceUtils then ExternalIntentHandler. Supertype
    // injection runs after construction.
    ConfigurationApi result = new ConfigurationApi(deviceUtils.get(), externalIntentHandler.get());
    injectMembers(result);
    return result;
  }

  /**
   * Performs member injection on instances of {@code no.zentelix.sykepleien.android.jsapi.ConfigurationApi}
   * The {@code ConfigurationApi(DeviceUtils, ExternalIntentHandler)} method is not used for member
   * injection.
   */
  @Override
  public void injectMembers(ConfigurationApi object) {
    // ConfigurationApi declares no injected fields of its own, so only JsApiService's members are
    // injected.
    supertype.injectMembers(object);
  }
}
