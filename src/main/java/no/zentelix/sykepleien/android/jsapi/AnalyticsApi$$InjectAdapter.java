package no.zentelix.sykepleien.android.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.zentelix.sykepleien.android.analytics.TrackerService;

/**
 * A {@code Binding<AnalyticsApi>} implementation which satisfies 
 * three different contracts:
 * <ul>
 * <li>Injects instances of the {@code AnalyticsApi} class.</li>
 * <li>Provides instances of the {@code AnalyticsApi} class.</li>
 * <li>Performs members injection on instances of the {@code AnalyticsApi} class.</li>
 * </ul>
 * This class necessarily implements all three of these contracts so that it can satisfy
 * multiple bindings with a single implementation.  The contracts of each of these methods
 * is found in the documentation of those methods, and not in the declaration of the
 * {@code Binding} class itself.
 */
public final class AnalyticsApi$$InjectAdapter extends Binding<AnalyticsApi> implements MembersInjector<AnalyticsApi>, Provider<AnalyticsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public AnalyticsApi$$InjectAdapter() {
    // The first key is AnalyticsApi's fully qualified name and the "members/" key is for member
    // injection. Moving or renaming the class means both strings must change. The true flag
    // matches the @Singleton on the class.
    super("no.zentelix.sykepleien.android.jsapi.AnalyticsApi", "members/no.zentelix.sykepleien.android.jsapi.AnalyticsApi", true, AnalyticsApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // TrackerService is looked up by its fully qualified name, so a binding must exist under
    // exactly this key.
    trackerService = (Binding<TrackerService>) linker.requestBinding("no.zentelix.sykepleien.android.analytics.TrackerService", AnalyticsApi.class);
    // With the trailing flags, JsApiService's members binding is requested without requiring it to
    // have injectable members.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/no.zentelix.sykepleien.android.jsapi.JsApiService", AnalyticsApi.class, false, true);
  }

  /**
   * Used internally obtain dependencies for an injectable constructor, so that they can be
   * enumerated by a tool.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These sets must match attach. The constructor dependency goes in getBindings and the
    // supertype only in injectMembersBindings.
    getBindings.add(trackerService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns an injected instance of the {@code AnalyticsApi} class.  The injectable
   * constructor {@code AnalyticsApi(TrackerService)} is used
   * to create the instance.  When the instance is created, the
   * {@code @Inject}-annotated fields are injected
   * before the instance is returned.
   *
   * @see no.zentelix.sykepleien.android.jsapi.JsApiService
   */
  @Override
  public AnalyticsApi get() {
    // Construction comes first and supertype injection second, so the AnalyticsApi constructor
    // cannot rely on JsApiService's injected fields.
    AnalyticsApi result = new AnalyticsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  /**
   * Performs member injection on instances of {@code no.zentelix.sykepleien.android.jsapi.AnalyticsApi}
   * The {@code AnalyticsApi(TrackerService)} method is not used for member
   * injection.
   */
  @Override
  public void injectMembers(AnalyticsApi object) {
    // Only the supertype is injected here. AnalyticsApi's own dependency arrives through the
    // constructor.
    supertype.injectMembers(object);
  }
}
