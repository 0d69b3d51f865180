package no.zentelix.sykepleien.android.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.zentelix.sykepleien.android.utils.concurrent.ThreadUtils;

/**
 * A binding for {@code no.zentelix.sykepleien.android.jsapi.JsApiMediator}.
 *
 */
public final class JsApiMediator$$InjectAdapter extends Binding<JsApiMediator> implements MembersInjector<JsApiMediator> {
  private Binding<ThreadUtils> _threadUtils;

  public JsApiMediator$$InjectAdapter() {
    super(null, "members/no.zentelix.sykepleien.android.jsapi.JsApiMediator", false, JsApiMediator.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("no.zentelix.sykepleien.android.utils.concurrent.ThreadUtils", JsApiMediator.class);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its' dependencies.
   */
  @Override public void injectMembers(JsApiMediator object) {
    object._threadUtils = _threadUtils.get();
  }

  /**
   * Adds the dependencies of this binding to the given sets.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

}
