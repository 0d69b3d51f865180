package no.zentelix.sykepleien.android.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding is a single configured binding. Contains everything necessary to
 * inject the values required by an object.
 */
public final class SignalingHashMap$$InjectAdapter extends Binding<SignalingHashMap>
    implements Provider<SignalingHashMap> {

  public SignalingHashMap$$InjectAdapter() {
    // false marks the binding as not a singleton, so each get() returns a new map.
    super("no.zentelix.sykepleien.android.signal.collection.SignalingHashMap<K, V>", "members/no.zentelix.sykepleien.android.signal.collection.SignalingHashMap", false, SignalingHashMap.class);
  }

  /**
   * Returns a new instance of {@code SignalingHashMap}.
   */
  @Override public SignalingHashMap get() {
    // Relies on static injection having set the factory first, because the field initializers use
    // it.
    return new SignalingHashMap();
  }
}
