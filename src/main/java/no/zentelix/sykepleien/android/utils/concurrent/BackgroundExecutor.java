/*
 * Passes every runnable to one single-thread ExecutorService that is created along with the
 * instance.
 */
package no.zentelix.sykepleien.android.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs queued work in order on one background thread.
 */
@Singleton
public class BackgroundExecutor implements Executor {
	private final ExecutorService _executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(final Runnable runnable) {
			final Thread thread = new Thread(runnable, "BackgroundExecutor");
			// A daemon thread does not keep the JVM alive, so work still queued at exit may never
			// run.
			thread.setDaemon(true);
			return thread;
		}
	});

	@Inject
	public BackgroundExecutor() {
	}

	@Override
	public void execute(final Runnable runnable) {
		// A runnable that throws ends its thread; the executor starts a new one for the next task.
		_executor.execute(runnable);
	}
}
