/*
 * Tracks whether every content in a fixed list has reached at least a given lifecycle ready state,
 * and tells a listener to show or hide the content for a key when that answer changes. Each
 * content sits in either the ready set or the pending set, chosen by comparing ready-state enum
 * ordinals. The handler registers itself on every content's lifecycle delegate and reclassifies
 * the content it is handed on each dispatch. Dispatches that arrive off the main thread are
 * reposted to the UI thread, so set updates and listener calls from signals happen there.
 */
package no.zentelix.sykepleien.android.content;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.zentelix.sykepleien.android.content.delegates.IContentLifecycle;
import no.zentelix.sykepleien.android.content.overlays.IOverlayView;
import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.signal.Signal;
import no.zentelix.sykepleien.android.utils.concurrent.ThreadUtils;

public class ContentReadyHandler implements Signal.Handler<IContent>
{
    /**
     * Receives the key given to the handler's constructor, so one listener can tell several
     * handlers apart.
     */
    public static interface ContentReadyListener
    {
        void onShowContent(Object key);

        void onHideContent(Object key);
    }

    final private ThreadUtils _threadUtils;

    final private Object _key;

    final private ContentReadyListener _listener;

    final private List<IContent> _contentList;

    final private Set<IContent> _pendingContent = new HashSet<IContent>();

    final private Set<IContent> _readyContent = new HashSet<IContent>();

    final private IContentLifecycle.ReadyState _readyState;

    /**
     * Cached ordinal of the target state; a constant declared later in ReadyState counts as more
     * ready. With a target of ordinal 2, content at ordinal 2 or 3 is ready and content at ordinal
     * 1 is pending.
     */
    final private int _readyStateOrdinal;

    /**
     * While false, dispatches are ignored and both sets stay empty.
     */
    private boolean _enabled = true;

    /**
     * Last state reported to the listener, so show and hide are sent only on a transition, never
     * twice in a row.
     */
    private boolean _contentShown = false;

    public ContentReadyHandler(final Object key, final List<IContent> contentList, final ContentReadyListener listener,
        final IContentLifecycle.ReadyState readyState, ThreadUtils threadUtils)
    {
        _threadUtils = threadUtils;
        _key = key;
        _listener = listener;
        _contentList = contentList;
        _readyState = readyState;
        _readyStateOrdinal = readyState.ordinal();
        for (final IContent content : contentList)
        {
            if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal)
            {
                _readyContent.add(content);
            }
            else
            {
                _pendingContent.add(content);
            }
            content.getLifecycleDelegate().addReadyToDisplayHandler(this);
        }
        // With an empty content list, or with everything already ready, onShowContent fires during
        // construction.
        updateContentShown();
    }

    public void setEnabled(final boolean enabled)
    {
        // Calls that do not change the flag return early, so the handler is not registered twice.
        if (_enabled != enabled)
        {
            _enabled = enabled;
            for (final IContent content : _contentList)
            {
                if (_enabled)
                {
                    // States may have moved while disabled, so each content is reclassified from
                    // its current state rather than from the old sets.
                    if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal)
                    {
                        _readyContent.add(content);
                        _pendingContent.remove(content);
                    }
                    else
                    {
                        _pendingContent.add(content);
                        _readyContent.remove(content);
                    }
                    content.getLifecycleDelegate().addReadyToDisplayHandler(this);
                }
                else
                {
                    content.getLifecycleDelegate().removeReadyToDisplayHandler(this);
                    _pendingContent.clear();
                    _readyContent.clear();
                }
            }
            // _contentShown is not reset on disable, so after re-enabling the listener hears only
            // if the result differs from the last report.
            if (_enabled)
            {
                updateContentShown();
            }
        }
    }

    @Override
    public void onDispatch(final IContent data)
    {
        // The repost calls this method again on the UI thread, where the enabled check is made at
        // that time.
        if (!_threadUtils.isMainThread())
        {
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onDispatch(data);
                }
            });
        }
        else if (_enabled)
        {
            // The state is read when handling runs, not taken from the signal, so a reposted
            // dispatch sees the latest state.
            final IContentLifecycle.ReadyState readyState = data.getLifecycleDelegate().getReadyState();
            if (readyState.ordinal() >= _readyStateOrdinal)
            {
                _readyContent.add(data);
                _pendingContent.remove(data);
            }
            else
            {
                _pendingContent.add(data);
                _readyContent.remove(data);
            }
            DpsLog.v(DpsLogCategory.FOLIO_VIEW, "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s",
                _key,
                readyState,
                _readyState,
                _pendingContent.size(),
                _readyContent.size(),
                data.getClass().getSimpleName(),
                (data instanceof IOverlayView ? ((IOverlayView)data).getData().id : null));
            updateContentShown();
        }
    }

    /**
     * Any pending content hides; none pending shows. With two contents shown, one dropping below
     * the target makes the pending size 1 and sends onHideContent once.
     */
    private void updateContentShown()
    {
        if (_pendingContent.isEmpty())
        {
            if (!_contentShown)
            {
                _contentShown = true;
                _listener.onShowContent(_key);
            }
        }
        else
        {
            if (_contentShown)
            {
                _contentShown = false;
                _listener.onHideContent(_key);
            }
        }
    }
}
