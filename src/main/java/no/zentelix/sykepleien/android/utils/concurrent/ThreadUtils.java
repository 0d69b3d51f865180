package no.zentelix.sykepleien.android.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ThreadUtils {
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());

	@Inject
	public ThreadUtils() {
	}

	public boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Runs the runnable at once when called on the main thread, else posts it there.
	 */
	public void runOnUiThread(final Runnable runnable) {
		if (isMainThread()) {
			runnable.run();
		} else {
			_mainHandler.post(runnable);
		}
	}
}
