/*
 * Holds the open folio as shared singleton state and announces each change through a signal made
 * by the injected factory; handlers added to getCurrentFolioChangedSignal receive the previous and
 * the new folio.
 */
package no.zentelix.sykepleien.android.folioview.model;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.model.Folio;
import no.zentelix.sykepleien.android.signal.ChangeSignalMessage;
import no.zentelix.sykepleien.android.signal.Signal;
import no.zentelix.sykepleien.android.signal.SignalFactory;

/**
 * The folio the reader shows, or null when no folio is open.
 */
@Singleton
public class FolioViewModel
{
    private final SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> _currentFolioChangedSignal;

    private Folio _currentFolio = null;

    @Inject
    public FolioViewModel(final SignalFactory signalFactory)
    {
        _currentFolioChangedSignal = signalFactory.createSignal();
    }

    public Folio getCurrentFolio()
    {
        return _currentFolio;
    }

    /**
     * Dispatches the old and the new folio when the folio changes.
     */
    public void setCurrentFolio(final Folio folio)
    {
        // A reference check: setting the same instance again, or null while already null,
        // dispatches nothing, but an equal yet distinct folio still dispatches.
        if (_currentFolio != folio)
        {
            final Folio oldFolio = _currentFolio;
            // The field changes before the dispatch, so handlers that call getCurrentFolio see the
            // new folio.
            _currentFolio = folio;
            _currentFolioChangedSignal.dispatch(new ChangeSignalMessage<Folio>(oldFolio, folio));
        }
    }

    public Signal<ChangeSignalMessage<Folio>> getCurrentFolioChangedSignal()
    {
        return _currentFolioChangedSignal;
    }
}
