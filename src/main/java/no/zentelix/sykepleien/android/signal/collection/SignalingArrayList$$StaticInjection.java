/*
 * Sets the static SignalFactory that SignalingArrayList reads in its field initializers. attach
 * asks the linker for the SignalFactory binding, and inject stores its instance, so attach must
 * run first and inject must run before any SignalingArrayList is built.
 */
package no.zentelix.sykepleien.android.signal.collection;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import no.zentelix.sykepleien.android.signal.SignalFactory;

public final class SignalingArrayList$$StaticInjection extends StaticInjection {
  private Binding<SignalFactory> _signalFactory;

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("no.zentelix.sykepleien.android.signal.SignalFactory", SignalingArrayList.class);
  }

  @Override public void inject() {
    SignalingArrayList._signalFactory = _signalFactory.get();
  }
}
