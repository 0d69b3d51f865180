package no.zentelix.sykepleien.android.signal.collection;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.zentelix.sykepleien.android.signal.Signal;

/**
 * Exposes read-only map queries plus add and remove signals, so holders can observe changes
 * without mutating the map. SignalingHashMap implements clone by returning a plain HashMap copy.
 */
public interface SignalingMap<K, V> {

	boolean containsKey(final Object object);
	
	boolean containsValue(final Object object);
	
	boolean isEmpty();

	V get(final Object object);
	
	int size();
	
	Set<K> keySet();
	
	Collection<V> values();
	
	Map<K, V> clone();
	
	
	
	
	public Signal<List<V>> getAddSignal();
	
	public Signal<List<V>> getRemoveSignal();
	
}
