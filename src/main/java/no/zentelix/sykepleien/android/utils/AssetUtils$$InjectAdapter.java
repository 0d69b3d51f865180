package no.zentelix.sykepleien.android.utils;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding is a single configured binding. Contains everything necessary to
 * inject the values required by an object.
 */
public final class AssetUtils$$InjectAdapter extends Binding<AssetUtils>
    implements Provider<AssetUtils> {
  private Binding<Context> context;

  public AssetUtils$$InjectAdapter() {
    // true marks the binding as a singleton, so one instance and its Context are kept for the life
    // of the graph.
    super("no.zentelix.sykepleien.android.utils.AssetUtils", "members/no.zentelix.sykepleien.android.utils.AssetUtils", true, AssetUtils.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Requires the graph to bind android.content.Context. Whichever Context is bound there is the
    // one this singleton keeps.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", AssetUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Context is a constructor argument, so it is a get() dependency and not a member binding.
    getBindings.add(context);
  }

  /**
   * Injects any {@code @Inject} annotated fields, and returns an instance of {@code AssetUtils}.
   */
  @Override public AssetUtils get() {
    return new AssetUtils(context.get());
  }
}
