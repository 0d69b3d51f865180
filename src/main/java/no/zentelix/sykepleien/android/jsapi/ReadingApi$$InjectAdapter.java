package no.zentelix.sykepleien.android.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.zentelix.sykepleien.android.folioview.model.FolioViewModel;

/**
 * A binding for {@code no.zentelix.sykepleien.android.jsapi.ReadingApi}.
 *
 */
public final class ReadingApi$$InjectAdapter extends Binding<ReadingApi> implements Provider<ReadingApi>, MembersInjector<ReadingApi> {
  private Binding<FolioViewModel> folioViewModel;
  private Binding<FolioApiService> supertype;

  public ReadingApi$$InjectAdapter() {
    super("no.zentelix.sykepleien.android.jsapi.ReadingApi", "members/no.zentelix.sykepleien.android.jsapi.ReadingApi", true, ReadingApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    folioViewModel = (Binding<FolioViewModel>)linker.requestBinding("no.zentelix.sykepleien.android.folioview.model.FolioViewModel", ReadingApi.class);
    supertype = (Binding<FolioApiService>)linker.requestBinding("members/no.zentelix.sykepleien.android.jsapi.FolioApiService", ReadingApi.class, false, true);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<ReadingApi>}.
   *
   * @return The provisioned instance.
   */
  @Override public ReadingApi get() {
    ReadingApi result = new ReadingApi(folioViewModel.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its' dependencies.
   */
  @Override public void injectMembers(ReadingApi object) {
    supertype.injectMembers(object);
  }

  /**
   * Adds the dependencies of this binding to the given sets.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(folioViewModel);
    injectMembersBindings.add(supertype);
  }

}
