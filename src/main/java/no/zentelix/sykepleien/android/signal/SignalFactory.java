package no.zentelix.sykepleien.android.signal;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory {
	/**
	 * A signal whose owner can dispatch it. Handlers are called in the order they were added, on the
	 * dispatching thread; a handler added twice is called once.
	 */
	public static class SignalImpl<T> implements Signal<T> {
		private final CopyOnWriteArrayList<Signal.Handler<T>> _handlers = new CopyOnWriteArrayList<Signal.Handler<T>>();

		@Override
		public void add(final Signal.Handler<T> handler) {
			if (handler != null) {
				_handlers.addIfAbsent(handler);
			}
		}

		@Override
		public void remove(final Signal.Handler<T> handler) {
			_handlers.remove(handler);
		}

		public void dispatch(final T data) {
			for (final Signal.Handler<T> handler : _handlers) {
				handler.onDispatch(data);
			}
		}
	}

	@Inject
	public SignalFactory() {
	}

	public <T> SignalImpl<T> createSignal() {
		return new SignalImpl<T>();
	}
}
