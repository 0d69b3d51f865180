package no.zentelix.sykepleien.android.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding is a single configured binding. Contains everything necessary to
 * inject the values required by an object.
 */
public final class SignalingArrayList$$InjectAdapter extends Binding<SignalingArrayList>
    implements Provider<SignalingArrayList> {

  public SignalingArrayList$$InjectAdapter() {
    // The provide key names the generic type. false marks the binding as not a singleton, so each
    // get() builds a new list.
    super("no.zentelix.sykepleien.android.signal.collection.SignalingArrayList<E>", "members/no.zentelix.sykepleien.android.signal.collection.SignalingArrayList", false, SignalingArrayList.class);
  }

  /**
   * Returns a new instance of {@code SignalingArrayList}.
   */
  @Override public SignalingArrayList get() {
    // The instance initializers read the static factory, so static injection must already have
    // run.
    return new SignalingArrayList();
  }
}
