package no.zentelix.sykepleien.android.folioview.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Holds one content view that is dragged to pan and pinched to scale. The content is laid out at
 * the size of its layout params, whatever the size of this view, and is scaled about
 * its top-left corner and panned by scrolling this view; the scroll position is in scaled pixels
 * and always keeps the scaled content covering the viewport where it is large enough to.
 */
public class ScrollView2D extends FrameLayout
{
    /**
     * Where the content comes to rest after a drag or fling. NONE: wherever it stops.
     */
    public enum SnappingType
    {
        NONE
    }

    /**
     * Told of single and double taps, whether or not double-tap zoom is enabled. Returning true
     * from onDoubleTap keeps the scroll view from zooming.
     */
    public interface ScrollView2DGestureListener
    {
        boolean onSingleTapConfirmed(MotionEvent event);

        boolean onDoubleTap(MotionEvent event);
    }

    private final GestureDetector _gestureDetector;
    private final ScaleGestureDetector _scaleGestureDetector;
    private final OverScroller _scroller;

    private ScrollView2DGestureListener _gestureListener;

    private int _viewportWidth;
    private int _viewportHeight;
    private float _contentWidth;
    private float _contentHeight;

    private float _minimumScale = 1.0f;
    private float _maximumScale = 1.0f;
    private float _defaultScale = 1.0f;
    private float _scale = 1.0f;

    private boolean _scrollingEnabled = true;
    private boolean _scalingEnabled = true;
    private boolean _doubletapEnabled = true;

    public ScrollView2D(final Context context)
    {
        super(context);
        _scroller = new OverScroller(context);
        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(final MotionEvent event)
            {
                _scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(final MotionEvent down, final MotionEvent event, final float distanceX,
                final float distanceY)
            {
                if (!_scrollingEnabled || _scaleGestureDetector.isInProgress())
                {
                    return false;
                }
                if (getParent() != null)
                {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scrollBy(Math.round(distanceX), Math.round(distanceY));
                return true;
            }

            @Override
            public boolean onFling(final MotionEvent down, final MotionEvent event, final float velocityX,
                final float velocityY)
            {
                if (!_scrollingEnabled)
                {
                    return false;
                }
                _scroller.fling(getScrollX(), getScrollY(), -Math.round(velocityX), -Math.round(velocityY),
                    0, getMaximumScrollX(), 0, getMaximumScrollY());
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(final MotionEvent event)
            {
                return _gestureListener != null && _gestureListener.onSingleTapConfirmed(event);
            }

            @Override
            public boolean onDoubleTap(final MotionEvent event)
            {
                if (_gestureListener != null && _gestureListener.onDoubleTap(event))
                {
                    return true;
                }
                if (_doubletapEnabled && _scalingEnabled)
                {
                    // Zooms in to the maximum at the tap, or back out to the default.
                    scaleAbout(event.getX(), event.getY(), _scale < _maximumScale ? _maximumScale : _defaultScale);
                }
                return true;
            }
        });
        _scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(final ScaleGestureDetector detector)
            {
                if (!_scalingEnabled)
                {
                    return false;
                }
                scaleAbout(detector.getFocusX(), detector.getFocusY(), _scale * detector.getScaleFactor());
                return true;
            }
        });
        // Double taps are the gesture listener's; a double tap and drag must not scale.
        _scaleGestureDetector.setQuickScaleEnabled(false);
    }

    /**
     * The viewport is width x height; the unscaled content is the viewport times the ratios.
     */
    public void setDimensionsOfScrollableContent(final SnappingType snappingType, final int width,
        final float horizontalRatio, final int height, final float verticalRatio)
    {
        _viewportWidth = width;
        _viewportHeight = height;
        _contentWidth = width * horizontalRatio;
        _contentHeight = height * verticalRatio;
        scrollTo(getScrollX(), getScrollY());
    }

    /**
     * @param applyDefaultScale true to scale the content to the default scale now
     */
    public void setScalingLimits(final float minimumScale, final float maximumScale, final float defaultScale,
        final boolean applyDefaultScale)
    {
        _minimumScale = minimumScale;
        _maximumScale = maximumScale;
        _defaultScale = defaultScale;
        scaleAbout(0, 0, applyDefaultScale ? _defaultScale : _scale);
    }

    public void setScrollingEnabled(final boolean enabled)
    {
        _scrollingEnabled = enabled;
    }

    public void setScalingEnabled(final boolean enabled)
    {
        _scalingEnabled = enabled;
    }

    public void setDoubletapEnabled(final boolean enabled)
    {
        _doubletapEnabled = enabled;
    }

    public void setGestureListener(final ScrollView2DGestureListener listener)
    {
        _gestureListener = listener;
    }

    public void setScaleToDefault()
    {
        scaleAbout(0, 0, _defaultScale);
    }

    /**
     * Ends a running fling at the place it would have come to rest.
     */
    public void finishAnimation()
    {
        if (!_scroller.isFinished())
        {
            _scroller.abortAnimation();
            scrollTo(_scroller.getFinalX(), _scroller.getFinalY());
        }
    }

    /**
     * Scrolls the point (x, y) of the unscaled content to the top-left corner, as far as the
     * content allows.
     */
    public void scrollToScaledPosition(final int x, final int y)
    {
        scrollTo(Math.round(x * _scale), Math.round(y * _scale));
    }

    public View getContentView()
    {
        return getChildAt(0);
    }

    @Override
    public void onViewAdded(final View child)
    {
        super.onViewAdded(child);
        child.setPivotX(0);
        child.setPivotY(0);
        child.setScaleX(_scale);
        child.setScaleY(_scale);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event)
    {
        return true;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        _scaleGestureDetector.onTouchEvent(event);
        _gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll()
    {
        if (_scroller.computeScrollOffset())
        {
            scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void scrollTo(final int x, final int y)
    {
        super.scrollTo(Math.max(0, Math.min(x, getMaximumScrollX())), Math.max(0, Math.min(y, getMaximumScrollY())));
    }

    private int getMaximumScrollX()
    {
        return Math.max(0, Math.round(_contentWidth * _scale) - _viewportWidth);
    }

    private int getMaximumScrollY()
    {
        return Math.max(0, Math.round(_contentHeight * _scale) - _viewportHeight);
    }

    /**
     * Scales the content to the scale, within the limits, keeping the content point under the
     * focus (in view coordinates) in place.
     */
    private void scaleAbout(final float focusX, final float focusY, final float scale)
    {
        final float contentX = (getScrollX() + focusX) / _scale;
        final float contentY = (getScrollY() + focusY) / _scale;
        _scale = Math.max(_minimumScale, Math.min(scale, _maximumScale));
        final View content = getContentView();
        if (content != null)
        {
            content.setScaleX(_scale);
            content.setScaleY(_scale);
        }
        scrollTo(Math.round(contentX * _scale - focusX), Math.round(contentY * _scale - focusY));
    }
}
