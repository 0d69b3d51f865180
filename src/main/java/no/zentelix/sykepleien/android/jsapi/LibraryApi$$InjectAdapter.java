package no.zentelix.sykepleien.android.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.zentelix.sykepleien.android.library.model.LibraryModel;

/**
 * A binding for {@code no.zentelix.sykepleien.android.jsapi.LibraryApi}.
 *
 */
public final class LibraryApi$$InjectAdapter extends Binding<LibraryApi> implements Provider<LibraryApi>, MembersInjector<LibraryApi> {
  private Binding<LibraryModel> libraryModel;
  private Binding<FolioApiService> supertype;

  public LibraryApi$$InjectAdapter() {
    super("no.zentelix.sykepleien.android.jsapi.LibraryApi", "members/no.zentelix.sykepleien.android.jsapi.LibraryApi", true, LibraryApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    libraryModel = (Binding<LibraryModel>)linker.requestBinding("no.zentelix.sykepleien.android.library.model.LibraryModel", LibraryApi.class);
    supertype = (Binding<FolioApiService>)linker.requestBinding("members/no.zentelix.sykepleien.android.jsapi.FolioApiService", LibraryApi.class, false, true);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<LibraryApi>}.
   *
   * @return The provisioned instance.
   */
  @Override public LibraryApi get() {
    LibraryApi result = new LibraryApi(libraryModel.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its' dependencies.
   */
  @Override public void injectMembers(LibraryApi object) {
    supertype.injectMembers(object);
  }

  /**
   * Adds the dependencies of this binding to the given sets.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(libraryModel);
    injectMembersBindings.add(supertype);
  }

}
