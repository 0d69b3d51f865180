/*
 * Dagger members injector for LibraryApiMediator. attach resolves one binding per injected service
 * plus the members binding of JsApiMediator. injectMembers copies a value from each binding into
 * the matching field and then lets the superclass binding fill its own fields. getDependencies
 * reports all of these bindings so the graph can link them. The adapter only injects members and
 * never constructs the mediator.
 */
package no.zentelix.sykepleien.android.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code no.zentelix.sykepleien.android.jsapi.LibraryApiMediator}.
 *
 */
public final class LibraryApiMediator$$InjectAdapter extends Binding<LibraryApiMediator> implements MembersInjector<LibraryApiMediator> {
  private Binding<AuthenticationApi> _authenticationApi;
  private Binding<LibraryApi> _libraryApi;
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<SettingsApi> _settingsApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<JsApiMediator> supertype;

  public LibraryApiMediator$$InjectAdapter() {
    // The null provider key means no Provider is offered; instances come from the mediator's own
    // constructor, which takes a WebView and is not @Inject.
    super(null, "members/no.zentelix.sykepleien.android.jsapi.LibraryApiMediator", false, LibraryApiMediator.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    _authenticationApi = (Binding<AuthenticationApi>)linker.requestBinding("no.zentelix.sykepleien.android.jsapi.AuthenticationApi", LibraryApiMediator.class);
    _libraryApi = (Binding<LibraryApi>)linker.requestBinding("no.zentelix.sykepleien.android.jsapi.LibraryApi", LibraryApiMediator.class);
    _transactionApi = (Binding<TransactionApi>)linker.requestBinding("no.zentelix.sykepleien.android.jsapi.TransactionApi", LibraryApiMediator.class);
    _dialogApi = (Binding<DialogApi>)linker.requestBinding("no.zentelix.sykepleien.android.jsapi.DialogApi", LibraryApiMediator.class);
    _deviceApi = (Binding<DeviceApi>)linker.requestBinding("no.zentelix.sykepleien.android.jsapi.DeviceApi", LibraryApiMediator.class);
    _settingsApi = (Binding<SettingsApi>)linker.requestBinding("no.zentelix.sykepleien.android.jsapi.SettingsApi", LibraryApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>)linker.requestBinding("no.zentelix.sykepleien.android.jsapi.ConfigurationApi", LibraryApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>)linker.requestBinding("no.zentelix.sykepleien.android.jsapi.AnalyticsApi", LibraryApiMediator.class);
    // Requests the superclass's members binding so its @Inject fields, such as _threadUtils, are
    // injected as part of this one.
    supertype = (Binding<JsApiMediator>)linker.requestBinding("members/no.zentelix.sykepleien.android.jsapi.JsApiMediator", LibraryApiMediator.class, false, true);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its' dependencies.
   */
  @Override public void injectMembers(LibraryApiMediator object) {
    // Every field must be set here, because the mediator constructor calls getName on each one
    // right after the super constructor returns, and an unset field would be null at that point.
    object._authenticationApi = _authenticationApi.get();
    object._libraryApi = _libraryApi.get();
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._settingsApi = _settingsApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    // Superclass fields are filled after this class's fields; neither set reads the other.
    supertype.injectMembers(object);
  }

  /**
   * Adds the dependencies of this binding to the given sets.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set and none into getBindings, because this adapter has
    // no constructor dependencies.
    injectMembersBindings.add(_authenticationApi);
    injectMembersBindings.add(_libraryApi);
    injectMembersBindings.add(_transactionApi);
    injectMembersBindings.add(_dialogApi);
    injectMembersBindings.add(_deviceApi);
    injectMembersBindings.add(_settingsApi);
    injectMembersBindings.add(_configurationApi);
    injectMembersBindings.add(_analyticsApi);
    injectMembersBindings.add(supertype);
  }

}
