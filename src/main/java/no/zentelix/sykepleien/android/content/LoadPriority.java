package no.zentelix.sykepleien.android.content;

import no.zentelix.sykepleien.android.content.delegates.IContentLifecycle.LifecycleState;

/**
 * What kind of layer a piece of content is, and from which lifecycle state on it loads what it
 * shows. Cheap thumbnails load early, full renderings when near, sharp viewport renderings only
 * when looked at.
 */
public class LoadPriority
{
    public enum ContentType
    {
        TILE_BACKGROUND(LifecycleState.FAR),
        TILE_FOREGROUND(LifecycleState.NEAR),
        TILE_VIEWPORT(LifecycleState.FOCUSED),
        OVERLAY(LifecycleState.NEAR),
        // Overlays are not focused (their view does not pass focus on), so their viewport loads in view.
        OVERLAY_VIEWPORT(LifecycleState.IN_VIEW);

        private final LifecycleState _loadState;

        ContentType(final LifecycleState loadState)
        {
            _loadState = loadState;
        }

        /**
         * True when content of this type holds what it shows in the given state.
         */
        public boolean isLoadedIn(final LifecycleState state)
        {
            return state.compareTo(_loadState) >= 0;
        }
    }
}
