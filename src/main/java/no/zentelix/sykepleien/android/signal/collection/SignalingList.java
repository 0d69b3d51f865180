package no.zentelix.sykepleien.android.signal.collection;

import java.util.List;

import no.zentelix.sykepleien.android.signal.Signal;

/**
 * Exposes the read-only part of a list plus its three change signals. SignalingArrayList fulfils
 * the list methods through ArrayList.
 */
public interface SignalingList<E> extends Iterable<E> {

	E get(final int index);
	
	int size();
	
	<T> T[] toArray(final T[] array);

	
	
	public Signal<List<E>> getAddSignal();
	
	public Signal<List<E>> getRemoveSignal();

	public Signal<List<E>> getReorderSignal();
	
}
