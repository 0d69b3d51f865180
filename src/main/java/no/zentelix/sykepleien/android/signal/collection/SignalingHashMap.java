/*
 * Extends HashMap so that insertions and removals also dispatch the affected values, never the
 * keys, on an add or remove signal. Bulk operations collect their values and dispatch once, and
 * signals are created per instance from a static SignalFactory that must be set before
 * construction.
 */
package no.zentelix.sykepleien.android.signal.collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import no.zentelix.sykepleien.android.signal.Signal;
import no.zentelix.sykepleien.android.signal.SignalFactory;

public class SignalingHashMap<K, V> extends HashMap<K, V> implements SignalingMap<K, V> {

	private static final long serialVersionUID = 6199928296346095212L;


	@Inject
	static SignalFactory _signalFactory;
	
	// @formatter:off
	protected final SignalFactory.SignalImpl<List<V>> _removeSignal = _signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<V>> _addSignal = _signalFactory.createSignal();
	// @formatter:on
	
	
	
	
	@Override
	public void clear() {
		// The values are copied before clearing because the map's values view is empty afterwards.
		// An already empty map sends nothing.
		List<V> list = new ArrayList<V>(values());
		super.clear();
		if (list.isEmpty() == false) {
			_removeSignal.dispatch(list);
		}
	}
	
	@Override
	public V put(final K key, final V value) {
		// The add signal fires on every call, whether the key is new or its value is replaced. The
		// previous value, returned as result, is not signalled as removed.
		V result = super.put(key, value);

		List<V> list = new ArrayList<V>();
		list.add(value);
		_addSignal.dispatch(list);

		return result;
	}
	
	@Override
	public void putAll(final Map<? extends K, ? extends V> map) {
		for (Map.Entry<? extends K, ? extends V> mapEntry : map.entrySet()) {
			// Calling super.put rather than put avoids one add signal per entry, so all values go
			// out in a single batch.
			super.put(mapEntry.getKey(), mapEntry.getValue());
		}

		if (map.isEmpty() == false) {
			_addSignal.dispatch(new ArrayList<V>(map.values()));
		}
	}
	
	@Override
	public V remove(final Object key) {
		V result = super.remove(key);
		// A null result, from an absent key or a key mapped to null, sends no signal.
		if (result != null) {
			List<V> list = new ArrayList<V>();
			list.add(result);
			_removeSignal.dispatch(list);
		}
		return result;
	}
	
	/**
	 * Takes a list of keys and removes each through super.remove. For example, keys [k1, k2] where
	 * only k1 exists dispatches just k1's value, once.
	 */
	public void removeAll(final List<? extends K> list) {
		List<V> removedObjects = new ArrayList<V>();

		for (K key : list) {
			V value = super.remove(key);
			if (value != null) {
				removedObjects.add(value);
			}
		}

		if (removedObjects.isEmpty() == false) {
			_removeSignal.dispatch(removedObjects);
		}
	}

	@Override
	public Signal<List<V>> getAddSignal() {
		return _addSignal;
	}

	@Override
	public Signal<List<V>> getRemoveSignal() {
		return _removeSignal;
	}
	
	@Override
	public Map<K, V> clone() {
		// Returns a plain HashMap copy of the entries, which has no signals of its own and does
		// not dispatch on later changes.
		return new HashMap<K, V>(this);
	}
	
}
