package no.zentelix.sykepleien.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.signal.Signal;
import no.zentelix.sykepleien.android.signal.SignalFactory;

/**
 * The state of the device's network. Listens to connectivity changes from its creation for as long
 * as the app runs (registered with the application context), so this must stay a single instance.
 */
@Singleton
public class NetworkUtils {
	private final ConnectivityManager _connectivityManager;
	private final SignalFactory.SignalImpl<NetworkInfo> _networkChangedSignal;

	@Inject
	public NetworkUtils(Context context, SignalFactory signalFactory) {
		_connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		_networkChangedSignal = signalFactory.createSignal();

		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkInfo info = getNetworkInfo();
				DpsLog.d(DpsLogCategory.NETWORK, "Network changed: %s", info);
				_networkChangedSignal.dispatch(info);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * The active network, or null when there is none.
	 */
	public NetworkInfo getNetworkInfo() {
		return _connectivityManager.getActiveNetworkInfo();
	}

	public boolean isOnline() {
		NetworkInfo info = getNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Whether the active network may cost the user per byte (e.g. mobile data).
	 */
	public boolean isNetworkMetered() {
		return _connectivityManager.isActiveNetworkMetered();
	}

	/**
	 * Dispatched with the active network (null when offline) on every connectivity change.
	 */
	public Signal<NetworkInfo> getNetworkChangedSignal() {
		return _networkChangedSignal;
	}
}
