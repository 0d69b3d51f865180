/*
 * Builds UpgradeHelper for Dagger and fills its four injected fields. attach asks the linker for a
 * binding for each of the four dependencies, and getDependencies reports those same bindings back
 * to the graph. get creates the object with its no-argument constructor and then calls
 * injectMembers, which copies each binding's value into the matching package-private field. attach
 * has to run before get or injectMembers, because the binding fields stay null until then.
 */
package no.zentelix.sykepleien.android.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.zentelix.sykepleien.android.entitlement.EntitlementService;
import no.zentelix.sykepleien.android.utils.FileUtils;
import no.zentelix.sykepleien.android.utils.SharedPreferencesFactory;
import no.zentelix.sykepleien.android.utils.concurrent.BackgroundExecutor;

/**
 * A binding for {@code no.zentelix.sykepleien.android.persistence.UpgradeHelper}.
 */
public final class UpgradeHelper$$InjectAdapter extends Binding<UpgradeHelper>
        implements MembersInjector<UpgradeHelper>, Provider<UpgradeHelper> {
    private Binding<BackgroundExecutor> _backgroundExecutor;
    private Binding<EntitlementService> _entitlementService;
    private Binding<FileUtils> _fileUtils;
    private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;

    public UpgradeHelper$$InjectAdapter() {
        // The arguments are the provider key, the members-injection key, the singleton flag and
        // the class that requires the binding; true matches the @Singleton annotation on
        // UpgradeHelper.
        super("no.zentelix.sykepleien.android.persistence.UpgradeHelper",
                "members/no.zentelix.sykepleien.android.persistence.UpgradeHelper",
                true,
                UpgradeHelper.class);
    }

    @Override
    public void attach(Linker linker) {
        _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)
                linker.requestBinding("no.zentelix.sykepleien.android.utils.SharedPreferencesFactory",
                        UpgradeHelper.class);
        _entitlementService = (Binding<EntitlementService>)
                linker.requestBinding("no.zentelix.sykepleien.android.entitlement.EntitlementService",
                        UpgradeHelper.class);
        _fileUtils = (Binding<FileUtils>)
                linker.requestBinding("no.zentelix.sykepleien.android.utils.FileUtils",
                        UpgradeHelper.class);
        _backgroundExecutor = (Binding<BackgroundExecutor>)
                linker.requestBinding("no.zentelix.sykepleien.android.utils.concurrent.BackgroundExecutor",
                        UpgradeHelper.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> dependentBindings) {
        // All four bindings are added as dependencies. injectedBindings is left empty because
        // attach requests no supertype members binding.
        dependentBindings.add(_sharedPreferencesFactory);
        dependentBindings.add(_entitlementService);
        dependentBindings.add(_fileUtils);
        dependentBindings.add(_backgroundExecutor);
    }

    @Override
    public UpgradeHelper get() {
        UpgradeHelper result = new UpgradeHelper();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(UpgradeHelper object) {
        // Each dependency comes from its binding's get() at injection time, so whether a shared
        // instance is returned depends on how that binding is scoped.
        object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
        object._entitlementService = _entitlementService.get();
        object._fileUtils = _fileUtils.get();
        object._backgroundExecutor = _backgroundExecutor.get();
    }
}
