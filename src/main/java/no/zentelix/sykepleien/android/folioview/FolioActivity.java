/*
 * Builds and drives the reader screen. onCreate injects the fields, then wraps a vertical
 * LinearLayout in a ScrollView whose scroll and layout hooks both call updateLifecycles, and
 * showFolio replaces whatever is shown with one ArticleView per article. Each ArticleView owns a
 * FrameLayout, its contents and a ContentReadyHandler that passes the ArticleView back as the key
 * of onShowContent and onHideContent. updateLifecycles picks each article's state from the scroll
 * window, and ArticleView.moveTo turns a change of state into the callbacks each content's
 * lifecycle delegate receives. clearArticles runs before the list is dropped, so each content gets
 * onOutside and its ready handler is turned off.
 */
package no.zentelix.sykepleien.android.folioview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.R;
import no.zentelix.sykepleien.android.content.ContentFactory;
import no.zentelix.sykepleien.android.content.ContentReadyHandler;
import no.zentelix.sykepleien.android.content.IContent;
import no.zentelix.sykepleien.android.content.delegates.IContentLifecycle;
import no.zentelix.sykepleien.android.content.delegates.IContentLifecycle.LifecycleState;
import no.zentelix.sykepleien.android.content.overlays.ImagePanOverlayView;
import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.foliomodel.ImagePanOverlay;
import no.zentelix.sykepleien.android.foliomodel.Overlay;
import no.zentelix.sykepleien.android.foliomodel.Tile;
import no.zentelix.sykepleien.android.folioview.controller.FolioViewUtils;
import no.zentelix.sykepleien.android.folioview.controller.WindowLocation;
import no.zentelix.sykepleien.android.folioview.model.FolioViewModel;
import no.zentelix.sykepleien.android.library.model.LibraryModel;
import no.zentelix.sykepleien.android.model.Article;
import no.zentelix.sykepleien.android.model.Folio;
import no.zentelix.sykepleien.android.model.Orientation;
import no.zentelix.sykepleien.android.pdf.PdfManager;
import no.zentelix.sykepleien.android.signal.SignalFactory;
import no.zentelix.sykepleien.android.utils.concurrent.ThreadUtils;

import org.json.JSONException;

/**
 * The reader: shows a folio's articles one after another in a vertical scroll, each article's tiles
 * scaled to the screen width with its image-pan overlays laid over them. The folio comes from the
 * library by the extra "folioId", or is read from the folder of the extra "folio_dir" (a file Uri).
 * An article stays hidden until each of its contents is at least PARTIAL, a thumbnail showing. On
 * each scroll and layout the articles are driven through their lifecycle: near when within a
 * screen of the window, in view when on screen, focused when covering most of the screen, and
 * outside beyond that.
 */
public class FolioActivity extends Activity implements ContentReadyHandler.ContentReadyListener
{
    /**
     * readFolio checks this extra first, so when both extras are set the folder extra is ignored.
     */
    public static final String EXTRA_FOLIO_ID = "folioId";

    /**
     * Expected to hold a Uri whose path is the folio's folder.
     */
    public static final String EXTRA_FOLIO_DIR = "folio_dir";

    @Inject
    LibraryModel _libraryModel;

    @Inject
    FolioViewModel _folioViewModel;

    @Inject
    ContentFactory _contentFactory;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    SignalFactory _signalFactory;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    PdfManager _pdfManager;

    /**
     * One entry per article in folio order, matching the children of _articlesLayout; the index in
     * this list is what updateLifecycles uses for focus and priority.
     */
    private final List<ArticleView> _articleViews = new ArrayList<ArticleView>();

    private ScrollView _scrollView;

    private LinearLayout _articlesLayout;

    /**
     * Kept so onDestroy clears the view model's current folio only while it is still this one.
     */
    private Folio _folio = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Injection comes before any use of the fields, including showFolio below.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _scrollView = new ScrollView(this)
        {
            @Override
            protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt)
            {
                super.onScrollChanged(l, t, oldl, oldt);
                // Every scroll step recomputes every article's state; moveTo returns at once for
                // articles whose state did not change.
                updateLifecycles();
            }

            @Override
            protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
            {
                super.onLayout(changed, l, t, r, b);
                // Layout also triggers it, because before the first layout the height is 0 and
                // updateLifecycles returns without doing anything.
                updateLifecycles();
            }
        };
        _articlesLayout = new LinearLayout(this);
        _articlesLayout.setOrientation(LinearLayout.VERTICAL);
        _scrollView.addView(_articlesLayout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(_scrollView);

        showFolio(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent.
        setIntent(intent);
        showFolio(intent);
    }

    @Override
    protected void onDestroy()
    {
        // Contents are moved outside before the PdfManager closes its documents.
        clearArticles();
        if (_folio != null && _folioViewModel.getCurrentFolio() == _folio)
        {
            _folioViewModel.setCurrentFolio(null);
        }
        _pdfManager.closeAll();
        super.onDestroy();
    }

    @Override
    public void onShowContent(final Object key)
    {
        ((ArticleView)key)._view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideContent(final Object key)
    {
        ((ArticleView)key)._view.setVisibility(View.INVISIBLE);
    }

    private void showFolio(final Intent intent)
    {
        final Folio folio = readFolio(intent);
        // A missing or unreadable folio ends the reader with a message; the articles shown so far
        // are not cleared here.
        if (folio == null)
        {
            Toast.makeText(this, R.string.folio_not_available, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        clearArticles();
        _folio = folio;
        _folioViewModel.setCurrentFolio(folio);

        // Orientation and screen width are read once per folio; ArticleView sizes tiles and
        // overlays from them.
        final Orientation orientation = _folioViewUtils.getOrientation(this);
        final int width = getResources().getDisplayMetrics().widthPixels;
        for (final Article article : folio.getArticles())
        {
            _articleViews.add(new ArticleView(article, orientation, width));
        }
        // Starts the new folio at its top; when the position changes, onScrollChanged calls
        // updateLifecycles.
        _scrollView.scrollTo(0, 0);
    }

    /**
     * The folio of the intent, or null when the library has no folio of that id or the folder
     * cannot be read.
     */
    private Folio readFolio(final Intent intent)
    {
        final String folioId = intent.getStringExtra(EXTRA_FOLIO_ID);
        if (folioId != null)
        {
            // An unknown id triggers a library refresh and a second lookup; a folio still absent
            // is logged and null is returned.
            if (!_libraryModel.getFolios().containsKey(folioId))
            {
                _libraryModel.refresh();
            }
            final Folio folio = _libraryModel.getFolios().get(folioId);
            if (folio == null)
            {
                DpsLog.w(DpsLogCategory.FOLIO_VIEW, "No folio %s in the library", folioId);
            }
            return folio;
        }
        final Uri folioDirectory = intent.getParcelableExtra(EXTRA_FOLIO_DIR);
        if (folioDirectory != null)
        {
            try
            {
                // A folder that fails to read returns null through the catch below, like a missing
                // extra.
                return Folio.read(new File(folioDirectory.getPath()));
            }
            catch (IOException | JSONException e)
            {
                DpsLog.e(DpsLogCategory.FOLIO_VIEW, e, "Cannot read the folio in %s", folioDirectory);
            }
        }
        return null;
    }

    private void clearArticles()
    {
        for (final ArticleView articleView : _articleViews)
        {
            // OUTSIDE sends onOutside to every content, after onUnfocus if the article was
            // focused; priority and location go unused on that path.
            articleView.moveTo(LifecycleState.OUTSIDE, 0, WindowLocation.AFTER);
            // The handler is turned off before its views leave the layout.
            articleView._readyHandler.setEnabled(false);
        }
        _articleViews.clear();
        _articlesLayout.removeAllViews();
    }

    /**
     * Moves every article to the lifecycle state its place relative to the window calls for.
     */
    private void updateLifecycles()
    {
        final int height = _scrollView.getHeight();
        // With no height no state can be worked out; the layout hook calls again once the view is
        // laid out.
        if (height == 0)
        {
            return;
        }
        final int top = _scrollView.getScrollY();
        final int bottom = top + height;

        // Stays -1 when no article overlaps the window, for example in an empty folio.
        int focusedIndex = -1;
        int focusedShare = 0;
        for (int i = 0; i < _articleViews.size(); i++)
        {
            final View view = _articleViews.get(i)._view;
            // Pixels of the article inside the window, negative when off screen: window 1000 to
            // 2000 and article 1500 to 2600 give 2000 - 1500 = 500. The strict comparison below
            // keeps the earlier article on a tie.
            final int share = Math.min(bottom, view.getBottom()) - Math.max(top, view.getTop());
            if (share > focusedShare)
            {
                focusedIndex = i;
                focusedShare = share;
            }
        }

        for (int i = 0; i < _articleViews.size(); i++)
        {
            final ArticleView articleView = _articleViews.get(i);
            final View view = articleView._view;
            // Touching an edge counts as outside: an article whose bottom equals the window top is
            // BEFORE.
            final WindowLocation location = view.getBottom() <= top ? WindowLocation.BEFORE
                : view.getTop() >= bottom ? WindowLocation.AFTER : WindowLocation.INSIDE;
            // Off screen, an article reaching within one window height of either edge is NEAR:
            // with the window at 1000 to 2000, an article at 2500 to 3400 is NEAR and one starting
            // at 3000 is OUTSIDE.
            final LifecycleState state;
            if (location == WindowLocation.INSIDE)
            {
                state = i == focusedIndex ? LifecycleState.FOCUSED : LifecycleState.IN_VIEW;
            }
            else if (view.getBottom() > top - height && view.getTop() < bottom + height)
            {
                state = LifecycleState.NEAR;
            }
            else
            {
                state = LifecycleState.OUTSIDE;
            }
            // Priority is the distance in articles from the focused one, e.g. index 5 with focus
            // at 3 gives 2; with no focused article every priority is 0.
            articleView.moveTo(state, focusedIndex < 0 ? 0 : Math.abs(i - focusedIndex), location);
        }
    }

    /**
     * One article: its tiles one after another, its overlays over them, hidden until all are ready.
     */
    private class ArticleView
    {
        /**
         * The article's container, INVISIBLE until the ready handler calls onShowContent.
         */
        final FrameLayout _view;

        /**
         * Tiles in order, then overlays; the same list is handed to the ready handler, so exactly
         * these contents decide visibility.
         */
        final List<IContent> _contents = new ArrayList<IContent>();

        final ContentReadyHandler _readyHandler;

        /**
         * The last state moveTo applied; starts OUTSIDE, matching each delegate's initial state.
         */
        LifecycleState _state = LifecycleState.OUTSIDE;

        ArticleView(final Article article, final Orientation orientation, final int width)
        {
            _view = new FrameLayout(FolioActivity.this);
            _view.setVisibility(View.INVISIBLE);
            final LinearLayout tilesLayout = new LinearLayout(FolioActivity.this);
            tilesLayout.setOrientation(LinearLayout.VERTICAL);
            _view.addView(tilesLayout);

            // One scale for the article, from its first tile, so tiles and overlays line up.
            final List<Tile> tiles = article.getTiles();
            // Example: screen 1080 wide and first tile 768 wide give scale 1.40625, so a 1024 high
            // tile takes 1440 pixels.
            final float scale = tiles.isEmpty() ? 1f : (float)width / tiles.get(0).content.size.width;
            int height = 0;
            for (final Tile tile : tiles)
            {
                final IContent content = _contentFactory.contentForTile(article, tile, FolioActivity.this);
                // contentForTile may return null; such a tile takes no space and adds nothing to
                // the article's height.
                if (content != null)
                {
                    // Each tile is rounded on its own, so the article height is the sum of rounded
                    // heights.
                    final int tileHeight = Math.round(tile.content.size.height * scale);
                    tilesLayout.addView(content.getView(),
                        new LinearLayout.LayoutParams(Math.round(tile.content.size.width * scale), tileHeight));
                    height += tileHeight;
                    _contents.add(content);
                }
            }

            // An overlay view keeps its own size and is scaled like the tiles from its top left corner.
            for (final Overlay overlay : article.getOverlays())
            {
                // Only image-pan overlays get a view; other overlay kinds are skipped.
                if (overlay instanceof ImagePanOverlay)
                {
                    final ImagePanOverlayView overlayView = new ImagePanOverlayView(FolioActivity.this, article,
                        (ImagePanOverlay)overlay, orientation, _signalFactory);
                    final Rect bounds = _folioViewUtils.getCurrentOverlayBounds(overlay, orientation);
                    // The layout size stays unscaled; only the margins are scaled, and the 0,0
                    // pivot grows the drawing from that corner, e.g. left 100 at scale 1.40625
                    // starts at 141.
                    final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
                    params.leftMargin = Math.round(bounds.left * scale);
                    params.topMargin = Math.round(bounds.top * scale);
                    final View view = overlayView.getView();
                    view.setPivotX(0);
                    view.setPivotY(0);
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    _view.addView(view, params);
                    _contents.add(overlayView);
                }
            }

            // The height is the sum of the tile heights; overlays do not extend it.
            _articlesLayout.addView(_view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            // Created once _contents is complete; this ArticleView is the key given back to
            // onShowContent and onHideContent.
            _readyHandler = new ContentReadyHandler(this, _contents, FolioActivity.this,
                IContentLifecycle.ReadyState.PARTIAL, _threadUtils);
        }

        /**
         * Calls on each content the lifecycle steps from the current state to the new one.
         */
        void moveTo(final LifecycleState state, final int priority, final WindowLocation location)
        {
            // An unchanged state sends no callbacks, so repeated scroll events cost little.
            if (state == _state)
            {
                return;
            }
            for (final IContent content : _contents)
            {
                final IContentLifecycle lifecycle = content.getLifecycleDelegate();
                // A focused article is unfocused first whatever the target, which leaves its
                // delegates at IN_VIEW.
                if (_state == LifecycleState.FOCUSED)
                {
                    lifecycle.onUnfocus();
                }
                if (state == LifecycleState.OUTSIDE)
                {
                    lifecycle.onOutside();
                    continue;
                }
                // onNear goes out when the target is NEAR or when rising from OUTSIDE or FAR:
                // OUTSIDE to FOCUSED gives onNear, onInView, onFocus, while IN_VIEW to NEAR gives
                // only onNear.
                if (state == LifecycleState.NEAR || _state.compareTo(LifecycleState.NEAR) < 0)
                {
                    lifecycle.onNear(priority, location);
                }
                // Sent only when crossing up into IN_VIEW or above; FOCUSED to IN_VIEW relies on
                // onUnfocus alone.
                if (state.compareTo(LifecycleState.IN_VIEW) >= 0 && _state.compareTo(LifecycleState.IN_VIEW) < 0)
                {
                    lifecycle.onInView();
                }
                if (state == LifecycleState.FOCUSED)
                {
                    lifecycle.onFocus();
                }
            }
            // Set after the loop, so every content was stepped from the same old state.
            _state = state;
        }
    }
}
