/*
 * Shows one orientation's asset of an image-pan overlay as pannable, zoomable content inside a
 * ScrollView2D sized to the overlay's bounds. A raster asset becomes a single AssetView, while a
 * PDF asset becomes a CrossfadeView over a default rendering and a viewport rendering. Lifecycle
 * events reach the inner content through an anonymous delegate. Taps switch between a hidden,
 * locked state and a visible, scrollable one. The view starts hidden and returns to the hidden
 * state on a double tap or on losing focus, which resets it to a precomputed initial scroll
 * position and default scale.
 */
package no.zentelix.sykepleien.android.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import javax.inject.Inject;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.content.AssetView;
import no.zentelix.sykepleien.android.content.CrossfadeView;
import no.zentelix.sykepleien.android.content.IContent;
import no.zentelix.sykepleien.android.content.LoadPriority;
import no.zentelix.sykepleien.android.content.RendererFactory;
import no.zentelix.sykepleien.android.content.delegates.ContentLifecycleDelegate;
import no.zentelix.sykepleien.android.content.delegates.IContentLifecycle;
import no.zentelix.sykepleien.android.foliomodel.Asset;
import no.zentelix.sykepleien.android.foliomodel.ImagePanOverlay;
import no.zentelix.sykepleien.android.foliomodel.Overlay;
import no.zentelix.sykepleien.android.foliomodel.PdfAsset;
import no.zentelix.sykepleien.android.foliomodel.RasterAsset;
import no.zentelix.sykepleien.android.folioview.controller.FolioViewUtils;
import no.zentelix.sykepleien.android.folioview.controller.WindowLocation;
import no.zentelix.sykepleien.android.folioview.view.ScrollView2D;
import no.zentelix.sykepleien.android.model.Article;
import no.zentelix.sykepleien.android.model.Orientation;
import no.zentelix.sykepleien.android.signal.SignalFactory;
import no.zentelix.sykepleien.android.utils.factories.ViewFactory;

public class ImagePanOverlayView implements IOverlayView {

    @Inject ViewFactory _viewFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject RendererFactory _rendererFactory;

    private final Article _article;
    private final ImagePanOverlay _overlay;

    private final IContent _contentView;
    private final ContentLifecycleDelegate _lifecycleDelegate;

    private final ScrollView2D _scrollView;

    /**
     * True only when the asset is both wider and taller than the overlay, i.e. when the
     * whole-asset fit scale below is under 1; kept so that enabling the overlay restores scaling
     * only in that case.
     */
    private final boolean _scalingEnabled;

    /**
     * Scroll position, in scaled coordinates, that every disable returns to.
     */
    private final int _initialScrollX;
    private final int _initialScrollY;

    public ImagePanOverlayView(Context context, Article article, ImagePanOverlay overlay, Orientation orientation,
                               final SignalFactory signalFactory) {

        // signalFactory is not checked here and is passed on as given.
        if (context == null || article == null || overlay == null || orientation == null) {
            throw new IllegalArgumentException("Context, article, overlay, and orientation must not be null");
        }

        // Injection must run before the injected factories and utilities are used further down, or
        // those fields would still be null.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _overlay = overlay;

        final Asset asset;
        final Rect initialViewport;

        // A missing initial viewport falls back to the whole asset, e.g. an 800x600 asset gives
        // Rect(0, 0, 800, 600); any other orientation value is rejected.
        if (orientation == Orientation.LANDSCAPE) {
            asset = overlay.landscapeAsset;
            initialViewport = overlay.landscapeInitialViewport == null ?
                new Rect(0, 0, asset.size.width, asset.size.height) :
                overlay.landscapeInitialViewport;
        } else if (orientation == Orientation.PORTRAIT) {
            asset = overlay.portraitAsset;
            initialViewport = overlay.portraitInitialViewport == null ?
                new Rect(0, 0, asset.size.width, asset.size.height) :
                overlay.portraitInitialViewport;
        } else {
            throw new IllegalArgumentException("Unexpected orientation: " + orientation);
        }

        // Only raster and PDF assets are supported; any other asset type throws.
        if (asset instanceof RasterAsset) {
            _contentView = new AssetView(
                    context,
                    asset,
                    _rendererFactory.rendererForAsset(article, asset),
                    LoadPriority.ContentType.OVERLAY,
                    signalFactory
            );
        } else if (asset instanceof PdfAsset) {
            final AssetView defaultView = new AssetView(
                    context,
                    asset,
                    _rendererFactory.rendererForAsset(article, asset),
                    LoadPriority.ContentType.OVERLAY,
                    signalFactory
            );
            // Second rendering of the same PDF asset, loaded under the OVERLAY_VIEWPORT content
            // type rather than OVERLAY.
            final AssetView viewportView = new AssetView(
                    context,
                    asset,
                    _rendererFactory.rendererForPdfAsset(article, (PdfAsset)asset, true, true), // Todo: hardcoded
                    LoadPriority.ContentType.OVERLAY_VIEWPORT,
                    signalFactory
            );
            _contentView = new CrossfadeView(context, LoadPriority.ContentType.OVERLAY, null, defaultView, viewportView, signalFactory, 200);
        } else {
            throw new IllegalArgumentException("Unhandled asset type " + asset);
        }

        // Passes in-view, near, far, outside and exit-far events to the inner content after the
        // base handling; focus events are not forwarded.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                _contentView.getLifecycleDelegate().onInView();
            }

            @Override
            public void onNear(int priority, WindowLocation windowLocation) {
                super.onNear(priority, windowLocation);
                _contentView.getLifecycleDelegate().onNear(priority, windowLocation);
            }

            @Override
            public void onFar(int priority, WindowLocation windowLocation) {
                super.onFar(priority, windowLocation);
                _contentView.getLifecycleDelegate().onFar(priority, windowLocation);
            }

            @Override
            public void onOutside() {
                super.onOutside();
                _contentView.getLifecycleDelegate().onOutside();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                _contentView.getLifecycleDelegate().onExitFar();
            }

            @Override
            public void onFocus() {
                super.onFocus();
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();

                // User is no longer interested in this content, so disable it
                setOverlayEnabled(false);
            }

            // Always reports FULL, whatever the inner content's own loading state.
            @Override
            public IContentLifecycle.ReadyState getReadyState() {
                return IContentLifecycle.ReadyState.FULL;
            }
        };

        // Initialize scrollview

        _scrollView = _viewFactory.createScrollView(context);
        _scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);

        // Bounds for the orientation currently in effect, which give the visible area the content
        // is scaled against.
        final Rect overlayBounds = _folioViewUtils.getCurrentOverlayBounds(_overlay, orientation);

        final float overlayWidth = overlayBounds.width();
        final float overlayHeight = overlayBounds.height();
        // Asset-to-overlay size ratios, e.g. a 1600 px wide asset in a 400 px wide overlay gives
        // 4.0; the float width makes this a float division.
        final float horizontalRatio = asset.size.width / overlayWidth;
        final float verticalRatio = asset.size.height / overlayHeight;

        _scrollView.setDimensionsOfScrollableContent(
                ScrollView2D.SnappingType.NONE,
                overlayBounds.width(),
                horizontalRatio,
                overlayBounds.height(),
                verticalRatio
        );

        // We calculate minimum scale so that the complete image will always fill the viewport.

        float initialMinimumScale = Math.min(
                Math.max(
                    overlayWidth / asset.size.width,
                    overlayHeight / asset.size.height
                ),
                1.0f
        );

        // Scale at which the initial viewport fills the overlay, kept within the whole-asset fit
        // scale and 1.0; e.g. overlay 400x300, asset 1600x1200 and viewport 800x600 give an
        // initial minimum of 0.25 and a minimumScale of 0.5.
        final float minimumScale = Math.min(
                Math.max(
                    Math.max(
                        overlayWidth / initialViewport.width(),
                        overlayHeight / initialViewport.height()
                    ),
                    initialMinimumScale
                ),
                1.0f
        );

        // Content is laid out at the asset's full pixel size, so scales below 1.0 shrink it to
        // fit.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(asset.size.width, asset.size.height);

        _scrollView.addView(_contentView.getView(), 0, layoutParams);

        _scalingEnabled = initialMinimumScale != 1.0f;
        _scrollView.setScalingEnabled(_scalingEnabled);
        _scrollView.setScalingLimits(initialMinimumScale, 1.0f, minimumScale, true);
        _scrollView.setDoubletapEnabled(false);

        // Viewport origin shifted by overlay size times anchor times (minimumScale − 1); e.g. left
        // 800, width 400, anchor x 0.5, scale 0.5 gives 800 − 100 = 700, and the int cast
        // truncates fractions.
        _initialScrollX = (int)(initialViewport.left + (overlayWidth * overlay.anchorPoint.x * (minimumScale - 1.0f)));
        _initialScrollY = (int)(initialViewport.top + (overlayHeight * overlay.anchorPoint.y * (minimumScale - 1.0f)));

        _scrollView.setVerticalScrollBarEnabled(false);
        _scrollView.setHorizontalScrollBarEnabled(false);

        // A single tap on the hidden content enables the overlay, a double tap on the visible content disables it
        _scrollView.setGestureListener(new ScrollView2D.ScrollView2DGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // Consumes the tap only while the content is hidden; otherwise returns false so
                // the tap is not taken here.
                boolean handled = true;
                if (_scrollView.getContentView().getVisibility() == View.INVISIBLE) {
                    setOverlayEnabled(true);
                } else {
                    handled = false;
                }
                return handled;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Only a double tap on visible content is consumed, and it hides the overlay
                // again.
                boolean handled = false;
                if (_scrollView.getContentView().getVisibility() == View.VISIBLE) {
                    setOverlayEnabled(false);
                    handled = true;
                }
                return handled;
            }
        });

        // Starts hidden, which also puts the scroll view at its initial position and default
        // scale.
        setOverlayEnabled(false);
    }

    /**
     * Enables/disables the overlay. When enabled, the content is visible and scrolling and scaling are enabled;
     * when disabled, the content is hidden and the scroll view is reset to its initial position and scale.
     * @param enabled Sets whether to enable or disable the overlay
     */
    private void setOverlayEnabled(boolean enabled) {

        if (enabled) {
            _scrollView.getContentView().setVisibility(View.VISIBLE);
            _scrollView.setScrollingEnabled(true);
            // Scaling returns only if the asset is large enough to need it, not unconditionally.
            _scrollView.setScalingEnabled(_scalingEnabled);
        } else {
            _scrollView.getContentView().setVisibility(View.INVISIBLE);

            // Disabling scrolling and scalling, then reset to default values
            _scrollView.setScrollingEnabled(false);
            // Locking both scrolling and scaling keeps the user from moving content that is
            // invisible.
            _scrollView.setScalingEnabled(false);

            // Reset the view inside the scrollview
            _scrollView.setScaleToDefault();
            // Any running animation is ended first so it cannot move the view away from the reset
            // position afterwards.
            _scrollView.finishAnimation();
            _scrollView.scrollToScaledPosition(_initialScrollX, _initialScrollY);
        }
    }

    @Override
    public View getView() {
        return _scrollView;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int requiredLayerType) {
        // Layer type is applied to the inner content, not the scroll view, and its result is
        // returned.
        return _contentView.setLayerType(requiredLayerType);
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        // Memory estimate covers only the inner content.
        return _contentView.getMemoryEstimate(state);
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }
}
