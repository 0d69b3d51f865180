package no.zentelix.sykepleien.android.content.delegates;

import no.zentelix.sykepleien.android.content.IContent;
import no.zentelix.sykepleien.android.content.LoadPriority;
import no.zentelix.sykepleien.android.folioview.controller.WindowLocation;
import no.zentelix.sykepleien.android.signal.Signal;
import no.zentelix.sykepleien.android.signal.SignalFactory;

/**
 * Tracks a content's lifecycle state and ready state. Content classes react to state changes in
 * onLifecycleStateChanged and report their readiness with setReadyState, which dispatches the
 * content to the ready-to-display handlers when it changes.
 */
public class ContentLifecycleDelegate implements IContentLifecycle
{
    private final IContent _content;

    private final LoadPriority.ContentType _contentType;

    private final SignalFactory.SignalImpl<IContent> _readyToDisplaySignal;

    private LifecycleState _lifecycleState = LifecycleState.OUTSIDE;

    private ReadyState _readyState = ReadyState.NONE;

    /**
     * contentType may be null for content that is not loaded as one layer (such as overlays).
     */
    public ContentLifecycleDelegate(final IContent content, final LoadPriority.ContentType contentType,
        final SignalFactory signalFactory)
    {
        _content = content;
        _contentType = contentType;
        _readyToDisplaySignal = signalFactory.createSignal();
    }

    @Override
    public void onInView()
    {
        setLifecycleState(LifecycleState.IN_VIEW);
    }

    @Override
    public void onNear(final int priority, final WindowLocation windowLocation)
    {
        setLifecycleState(LifecycleState.NEAR);
    }

    @Override
    public void onFar(final int priority, final WindowLocation windowLocation)
    {
        setLifecycleState(LifecycleState.FAR);
    }

    @Override
    public void onOutside()
    {
        setLifecycleState(LifecycleState.OUTSIDE);
    }

    @Override
    public void onExitFar()
    {
        setLifecycleState(LifecycleState.OUTSIDE);
    }

    @Override
    public void onFocus()
    {
        setLifecycleState(LifecycleState.FOCUSED);
    }

    @Override
    public void onUnfocus()
    {
        if (_lifecycleState == LifecycleState.FOCUSED)
        {
            setLifecycleState(LifecycleState.IN_VIEW);
        }
    }

    public LoadPriority.ContentType getContentType()
    {
        return _contentType;
    }

    @Override
    public ReadyState getReadyState()
    {
        return _readyState;
    }

    /**
     * Dispatches the content to the ready-to-display handlers when the state changes.
     */
    public void setReadyState(final ReadyState readyState)
    {
        if (_readyState != readyState)
        {
            _readyState = readyState;
            _readyToDisplaySignal.dispatch(_content);
        }
    }

    @Override
    public void addReadyToDisplayHandler(final Signal.Handler<IContent> handler)
    {
        _readyToDisplaySignal.add(handler);
    }

    @Override
    public void removeReadyToDisplayHandler(final Signal.Handler<IContent> handler)
    {
        _readyToDisplaySignal.remove(handler);
    }

    /**
     * Called after each change of the lifecycle state; content classes load or free here.
     */
    protected void onLifecycleStateChanged(final LifecycleState oldState, final LifecycleState newState)
    {
    }

    private void setLifecycleState(final LifecycleState state)
    {
        if (_lifecycleState != state)
        {
            final LifecycleState oldState = _lifecycleState;
            _lifecycleState = state;
            onLifecycleStateChanged(oldState, state);
        }
    }
}
