package no.zentelix.sykepleien.android.auth;

import no.zentelix.sykepleien.android.signal.Signal;

/**
 * Tells whether the user is signed in, and when that changes.
 */
public interface AuthenticationProvider
{
    boolean isAuthenticated();

    Signal<Boolean> getAuthenticationChangedSignal();
}
