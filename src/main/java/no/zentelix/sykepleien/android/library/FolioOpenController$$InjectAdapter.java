/*
 * Dagger binding that can both create a FolioOpenController and inject into an existing one. get
 * builds the object with its no-argument constructor and then fills _settingsService. The true
 * flag marks the binding as a singleton, so the graph reuses one instance.
 */
package no.zentelix.sykepleien.android.library;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.zentelix.sykepleien.android.configuration.SettingsService;

public final class FolioOpenController$$InjectAdapter extends Binding<FolioOpenController> implements Provider<FolioOpenController>, MembersInjector<FolioOpenController> {
  private Binding<SettingsService> _settingsService;

  public FolioOpenController$$InjectAdapter() {
    super("no.zentelix.sykepleien.android.library.FolioOpenController", "members/no.zentelix.sykepleien.android.library.FolioOpenController", true, FolioOpenController.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Must run before get or injectMembers, both of which read this binding.
    _settingsService = (Binding<SettingsService>) linker.requestBinding("no.zentelix.sykepleien.android.configuration.SettingsService", FolioOpenController.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public FolioOpenController get() {
    FolioOpenController result = new FolioOpenController();
    // Fields are filled after construction, so the constructor itself cannot use _settingsService.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioOpenController object) {
    object._settingsService = _settingsService.get();
  }

}
