/*
 * Turns Android activity lifecycle callbacks into signals. When the singleton is constructed, it
 * registers one listener with the application and creates one signal per callback. From then on,
 * each callback dispatches its activity, or an ActivityBundle for callbacks that carry a Bundle,
 * on the matching signal. Callers subscribe through the getters.
 */
package no.zentelix.sykepleien.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.signal.Signal;
import no.zentelix.sykepleien.android.signal.SignalFactory;

@Singleton
public class ActivityLifecycleService {
	
	/**
	 * Pairs an activity with the Bundle from the callback. For onActivityCreated, the bundle is
	 * null when there is no saved state.
	 */
	public static class ActivityBundle {
		public final Activity activity;
		public final Bundle bundle;
		
		public ActivityBundle(Activity activity, Bundle bundle) {
			this.activity = activity;
			this.bundle = bundle;
		}
	}

	private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
	private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
	private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;
	
	
	
	
	@Inject
	public ActivityLifecycleService(MainApplication app, SignalFactory signalFactory) {
		// Registration happens once per instance, so @Singleton keeps one listener per
		// application. The listener reads the signal fields below, which are assigned right after
		// this line.
		app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackListener());

		_activityCreatedSignal = signalFactory.createSignal();
		_activityStartedSignal = signalFactory.createSignal();
		_activityResumedSignal = signalFactory.createSignal();
		_activityPostResumedSignal = signalFactory.createSignal();
		_activityPausedSignal = signalFactory.createSignal();
		_activityStoppedSignal = signalFactory.createSignal();
		_activitySaveInstanceStateSignal = signalFactory.createSignal();
		_activityDestroyedSignal = signalFactory.createSignal();
	}
	
	
	

	/**
	 * Signal is dispatched directly onActivityResumed
	 */
	public Signal<Activity> getActivityResumedSignal() {
		return _activityResumedSignal;
	}
	
	/**
	 * Signal is dispatched onActivityResumed, right after the resumed signal
	 */
	public Signal<Activity> getActivityPostResumedSignal() {
		return _activityPostResumedSignal;
	}
	
	public Signal<Activity> getActivityPausedSignal() {
		return _activityPausedSignal;
	}
	
	public Signal<Activity> getActivityDestroyedSignal() {
		return _activityDestroyedSignal;
	}




	/**
	 * This is a non-static inner class so that each callback can reach the enclosing service's
	 * signal fields.
	 */
	private class ActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// A new ActivityBundle is built for every callback and is not reused.
			_activityCreatedSignal.dispatch(new ActivityBundle(activity, savedInstanceState));
		}
		
		@Override
		public void onActivityStarted(Activity activity) {
			_activityStartedSignal.dispatch(activity);
		}
		
		@Override
		public void onActivityResumed(Activity activity) {
			_activityResumedSignal.dispatch(activity);
			// Post-resumed is dispatched second in the same callback, so a listener can act after
			// the resumed dispatch for the same activity.
			_activityPostResumedSignal.dispatch(activity);
		}
		
		@Override
		public void onActivityPaused(Activity activity) {
			_activityPausedSignal.dispatch(activity);
		}
		
		@Override
		public void onActivityStopped(Activity activity) {
			_activityStoppedSignal.dispatch(activity);
		}
		
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			// The outState here is the Bundle that Android will save, so listeners may write into
			// it.
			_activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, outState));
		}
		
		@Override
		public void onActivityDestroyed(Activity activity) {
			_activityDestroyedSignal.dispatch(activity);
		}
	}
	
}
