package no.zentelix.sykepleien.android.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.signal.SignalFactory;

/**
 * A binding is a single configured binding. Contains everything necessary to
 * inject the values required by an object.
 */
public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService>
    implements Provider<ActivityLifecycleService> {
  private Binding<MainApplication> app;
  private Binding<SignalFactory> signalFactory;

  public ActivityLifecycleService$$InjectAdapter() {
    // true marks the binding as a singleton, so the constructor runs only once per graph and
    // registers the listener once.
    super("no.zentelix.sykepleien.android.utils.ActivityLifecycleService", "members/no.zentelix.sykepleien.android.utils.ActivityLifecycleService", true, ActivityLifecycleService.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    app = (Binding<MainApplication>) linker.requestBinding("no.zentelix.sykepleien.android.MainApplication", ActivityLifecycleService.class);
    // Both bindings are looked up by fully qualified key, so the graph must provide both types.
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("no.zentelix.sykepleien.android.signal.SignalFactory", ActivityLifecycleService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as get() dependencies rather than member bindings because they are constructor
    // arguments.
    getBindings.add(app);
    getBindings.add(signalFactory);
  }

  /**
   * Injects any {@code @Inject} annotated fields, and returns an instance of {@code ActivityLifecycleService}.
   */
  @Override public ActivityLifecycleService get() {
    return new ActivityLifecycleService(app.get(), signalFactory.get());
  }
}
