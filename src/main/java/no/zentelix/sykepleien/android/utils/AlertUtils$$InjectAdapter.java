/*
 * Builds AlertUtils with its no-argument constructor, then fills its three package-private @Inject
 * fields from the bindings resolved by the linker. attach must run before injectMembers or get,
 * because the binding fields stay null until then.
 */
package no.zentelix.sykepleien.android.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.zentelix.sykepleien.android.utils.concurrent.ThreadUtils;

/**
 * A binding is a single configured binding. Contains everything necessary to
 * inject the values required by an object.
 */
public final class AlertUtils$$InjectAdapter extends Binding<AlertUtils>
    implements MembersInjector<AlertUtils>, Provider<AlertUtils> {
  /**
   * Each field holds the binding for one dependency, filled by attach and read by injectMembers.
   */
  private Binding<PreferencesService> _preferencesService;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<ThreadUtils> _threadUtils;

  public AlertUtils$$InjectAdapter() {
    // The third argument, true, marks the binding as singleton, matching @Singleton on AlertUtils.
    super("no.zentelix.sykepleien.android.utils.AlertUtils", "members/no.zentelix.sykepleien.android.utils.AlertUtils", true, AlertUtils.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Bindings are looked up by fully qualified class name, with AlertUtils given as the
    // requester.
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("no.zentelix.sykepleien.android.utils.PreferencesService", AlertUtils.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("no.zentelix.sykepleien.android.utils.NetworkUtils", AlertUtils.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("no.zentelix.sykepleien.android.utils.concurrent.ThreadUtils", AlertUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are reported as members-injection dependencies, not constructor dependencies,
    // because AlertUtils takes no constructor arguments.
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(no.zentelix.sykepleien.android.utils.AlertUtils object) {
    // The fields are assigned directly, which works only because they are package-private and this
    // adapter shares their package.
    object._preferencesService = _preferencesService.get();
    object._networkUtils = _networkUtils.get();
    object._threadUtils = _threadUtils.get();
  }

  /**
   * Injects any {@code @Inject} annotated fields, and returns an instance of {@code AlertUtils}.
   */
  @Override public AlertUtils get() {
    // Construction comes first and injection follows, so the constructor itself cannot use the
    // injected fields.
    AlertUtils result = new AlertUtils();
    injectMembers(result);
    return result;
  }
}
