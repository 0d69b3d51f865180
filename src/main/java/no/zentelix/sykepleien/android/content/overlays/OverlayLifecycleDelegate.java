package no.zentelix.sykepleien.android.content.overlays;

import no.zentelix.sykepleien.android.content.LoadPriority;
import no.zentelix.sykepleien.android.content.delegates.ContentLifecycleDelegate;
import no.zentelix.sykepleien.android.signal.SignalFactory;

/**
 * The lifecycle delegate of an overlay view. Overlay views override the callbacks to pass them on
 * to the content they hold.
 */
public class OverlayLifecycleDelegate extends ContentLifecycleDelegate
{
    public OverlayLifecycleDelegate(final IOverlayView view, final LoadPriority.ContentType contentType,
        final SignalFactory signalFactory)
    {
        super(view, contentType, signalFactory);
    }
}
