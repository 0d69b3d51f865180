/*
 * Extends ArrayList so that each successful insert or removal through the overridden methods also
 * dispatches a list of the affected elements on an add or remove signal, which listeners reach
 * through the SignalingList getters. Each instance gets its own signals from a static
 * SignalFactory, so that factory must be set before the first instance is created.
 */
package no.zentelix.sykepleien.android.signal.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import no.zentelix.sykepleien.android.signal.Signal;
import no.zentelix.sykepleien.android.signal.SignalFactory;

public class SignalingArrayList<E> extends ArrayList<E> implements SignalingList<E> {

	private static final long serialVersionUID = 4281171889657403472L;


	/**
	 * The field initializers below read this at construction, so if it is still null then,
	 * creating any instance throws NullPointerException.
	 */
	@Inject
	static SignalFactory _signalFactory;

	// @formatter:off
	protected final SignalFactory.SignalImpl<List<E>> _addSignal      = _signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<E>> _removeSignal   = _signalFactory.createSignal();
	protected final SignalFactory.SignalImpl<List<E>> _reorderSignal  = _signalFactory.createSignal();
	// @formatter:on
	
	
	
	
	@Override
	public boolean add(final E object) {
		// The dispatch follows super.add, so listeners already see the new element in the list.
		boolean result = super.add(object);
		if (result) {
			List<E> list = new ArrayList<E>();
			list.add(object);
			_addSignal.dispatch(list);
		}
		return result;
	}
	
	@Override
	public void add(final int index, final E object) {
		// An out-of-range index throws here, before any signal is sent.
		super.add(index, object);

		List<E> list = new ArrayList<E>();
		list.add(object);
		_addSignal.dispatch(list);
	}
	
	@Override
	public boolean addAll(final Collection<? extends E> collection) {
		final boolean result = super.addAll(collection);
		if (result) {
			// The payload is a copy of the argument, so later changes to the caller's collection
			// do not reach listeners.
			_addSignal.dispatch(new ArrayList<E>(collection));
		}
		return result;
	}
	
	@Override
	public boolean addAll(final int index, final Collection<? extends E> collection) {
		final boolean result = super.addAll(index, collection);
		if (result) {
			_addSignal.dispatch(new ArrayList<E>(collection));
		}
		return result;
	}
	
	@Override
	public void clear() {
		if (isEmpty() == false) {
			// The snapshot must be taken before clearing because the elements are gone afterwards.
			// Listeners get it once the list is already empty.
			final List<E> list = (List<E>) clone();
			super.clear();
			_removeSignal.dispatch(list);
		}
	}
	
	@Override
	public E remove(final int index) {
		List<E> list = new ArrayList<E>();
		E object = super.remove(index);
		// If the slot held null, the element is still removed but no signal is sent.
		if (object != null) {
			list.add(object);
			_removeSignal.dispatch(list);
		}
		return object;
	}
	
	@Override
	public boolean remove(final Object object) {
		final boolean result = super.remove(object);
		if (result) {
			List<E> list = new ArrayList<E>();
			// Listeners receive the argument, which equals the removed element but need not be the
			// same instance.
			list.add((E) object);
			_removeSignal.dispatch(list);
		}
		return result;
	}
	
	@Override
	public boolean removeAll(final Collection<?> collection) {
		// Matches are gathered before super.removeAll because they are gone afterwards, and each
		// copy counts. For example, [a, a, b] with collection {a} dispatches [a, a].
		final List<E> removed = new ArrayList<E>();
		for (final E object : this) {
			if (collection.contains(object)) {
				removed.add(object);
			}
		}
		final boolean result = super.removeAll(collection);
		if (result) {
			_removeSignal.dispatch(removed);
		}
		return result;
	}

	@Override
	public Signal<List<E>> getAddSignal() {
		return _addSignal;
	}

	@Override
	public Signal<List<E>> getRemoveSignal() {
		return _removeSignal;
	}

	@Override
	public Signal<List<E>> getReorderSignal() {
		return _reorderSignal;
	}
	
}
