package no.zentelix.sykepleien.android.signal;

/**
 * An event that handlers can listen to. Only the owner, through SignalFactory.SignalImpl, dispatches it.
 */
public interface Signal<T> {
	public static interface Handler<T> {
		void onDispatch(T data);
	}

	void add(Handler<T> handler);

	void remove(Handler<T> handler);
}
