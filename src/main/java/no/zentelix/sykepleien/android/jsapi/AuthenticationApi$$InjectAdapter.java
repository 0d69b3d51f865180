package no.zentelix.sykepleien.android.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.zentelix.sykepleien.android.auth.AuthenticationProvider;

/**
 * A {@code Binding<AuthenticationApi>} implementation which satisfies 
 * three different contracts:
 * <ul>
 * <li>Injects instances of the {@code AuthenticationApi} class.</li>
 * <li>Provides instances of the {@code AuthenticationApi} class.</li>
 * <li>Performs members injection on instances of the {@code AuthenticationApi} class.</li>
 * </ul>
 * This class necessarily implements all three of these contracts so that it can satisfy
 * multiple bindings with a single implementation.  The contracts of each of these methods
 * is found in the documentation of those methods, and not in the declaration of the
 * {@code Binding} class itself.
 */
public final class AuthenticationApi$$InjectAdapter extends Binding<AuthenticationApi> implements MembersInjector<AuthenticationApi>, Provider<AuthenticationApi> {
  private Binding<AuthenticationProvider> authenticationProvider;
  private Binding<JsApiService> supertype;

  public AuthenticationApi$$InjectAdapter() {
    // The first key is the provision key and the "members/" key is for member injection. Both must
    // match AuthenticationApi's fully qualified name. The true flag matches the @Singleton on the
    // class.
    super("no.zentelix.sykepleien.android.jsapi.AuthenticationApi", "members/no.zentelix.sykepleien.android.jsapi.AuthenticationApi", true, AuthenticationApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // AuthenticationProvider must have a binding under exactly this key string, or the constructor
    // dependency cannot be resolved.
    authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("no.zentelix.sykepleien.android.auth.AuthenticationProvider", AuthenticationApi.class);
    // JsApiService is requested by its "members/" key and is not required to have injectable
    // members.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/no.zentelix.sykepleien.android.jsapi.JsApiService", AuthenticationApi.class, false, true);
  }

  /**
   * Used internally obtain dependencies for an injectable constructor, so that they can be
   * enumerated by a tool.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // This must match attach. The constructor dependency goes in getBindings and the supertype in
    // injectMembersBindings.
    getBindings.add(authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns an injected instance of the {@code AuthenticationApi} class.  The injectable
   * constructor {@code AuthenticationApi(AuthenticationProvider)} is used
   * to create the instance.  When the instance is created, the
   * {@code @Inject}-annotated fields are injected
   * before the instance is returned.
   *
   * @see no.zentelix.sykepleien.android.jsapi.JsApiService
   */
  @Override
  public AuthenticationApi get() {
    // Supertype members are injected after the constructor returns, so the constructor must not
    // depend on them.
    AuthenticationApi result = new AuthenticationApi(authenticationProvider.get());
    injectMembers(result);
    return result;
  }

  /**
   * Performs member injection on instances of {@code no.zentelix.sykepleien.android.jsapi.AuthenticationApi}
   * The {@code AuthenticationApi(AuthenticationProvider)} method is not used for member
   * injection.
   */
  @Override
  public void injectMembers(AuthenticationApi object) {
    supertype.injectMembers(object);
  }
}
