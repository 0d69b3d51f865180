/*
 * Keeps the preview provider's memory and disk caches aligned with the part of the cover grid that
 * is in view. Each grid item is a list of folios, so the strategy gathers the folios of the items
 * around the visible range and hands them to the provider. The memory window is narrow and is
 * recomputed whenever the first visible item changes. The disk window is wide and is recomputed
 * only after a large move. Scroll callbacks drive the updates, and a layout change clears the
 * recorded positions so both windows are rebuilt at once.
 */
package no.zentelix.sykepleien.android.library;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.library.preview.FolioPreviewProvider;
import no.zentelix.sykepleien.android.model.Folio;
import no.zentelix.sykepleien.android.model.Orientation;

public class PreviewCachingStrategy extends DataSetObserver implements View.OnLayoutChangeListener, AbsListView.OnScrollListener 
{
	/**
	 * The number of items kept in memory on each side of the visible range.
	 */
	private final int MEMORY_CACHE_WINDOW = 8;
	private final int DISK_CACHE_WINDOW = 500;
	/**
	 * The disk window is rebuilt only after the first visible item has moved this far since the
	 * last rebuild, which is half the window.
	 */
	private final int DISK_WINDOW_MOVEMENT_THRESHOLD = 250;
	
	private final FolioPreviewProvider _previewProvider;
	private final CoverGridView _view;
	
	/**
	 * Minus one means no window has been computed yet, which forces the next update.
	 */
	private int _lastMemoryUpdatePosition = -1;
	private int _lastDiskUpdatePosition = -1;
	
	public PreviewCachingStrategy(CoverGridView gridView, FolioPreviewProvider previewProvider)
	{
		_previewProvider = previewProvider;
		// Portrait previews are the ones fetched at high priority.
		_previewProvider.setHighPriorityPrefetchingOrientation(Orientation.PORTRAIT);
		_view = gridView;
		_view.addOnLayoutChangeListener(this);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		updateCachingWindows(firstVisibleItem, visibleItemCount, totalItemCount);
	}
	private void updateCachingWindows(int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// When nothing is visible or the grid is empty, the windows are left unchanged.
		if (visibleItemCount <= 0 || totalItemCount <= 0)
			return;
		
		if (_lastMemoryUpdatePosition != firstVisibleItem)
		{
			int windowStart = Math.max(0, firstVisibleItem - MEMORY_CACHE_WINDOW);
			// Example: first visible item 20, 5 items visible and 100 items in total give a memory
			// window from 12 to min(99, 24 + 8) = 32.
			int windowEnd = Math.max(0, Math.min(totalItemCount - 1, (firstVisibleItem + visibleItemCount - 1) + MEMORY_CACHE_WINDOW));
			List<Folio> folios = new ArrayList<Folio>((windowEnd - windowStart) + 1);
			
			for(int i = windowStart; i <= windowEnd; i++)
			{
				@SuppressWarnings("unchecked")
				List<Folio> foliosFromItem = (List<Folio>)_view.getItemAtPosition(i);
				if (foliosFromItem != null) {
					folios.addAll(foliosFromItem);
				}
			}
			
			_previewProvider.setFoliosToCacheInMemory(folios);
			DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "In-memory cache adjusted to window: (%d, %d)", windowStart, windowEnd);
			
			_lastMemoryUpdatePosition = firstVisibleItem;
		}
		
		// With the same example, the disk window runs from 0 to 99. It is rebuilt once the first
		// visible item reaches 270.
		if (_lastDiskUpdatePosition == -1 || Math.abs(_lastDiskUpdatePosition - firstVisibleItem) >= DISK_WINDOW_MOVEMENT_THRESHOLD)
		{
			int windowStart = Math.max(0, firstVisibleItem - DISK_CACHE_WINDOW);
			int windowEnd = Math.max(0, Math.min(totalItemCount - 1, (firstVisibleItem + visibleItemCount - 1) + DISK_CACHE_WINDOW));
			List<Folio> folios = new ArrayList<Folio>((windowEnd - windowStart) + 1);
			
			for(int i = windowStart; i <= windowEnd; i++)
			{
				@SuppressWarnings("unchecked")
				List<Folio> foliosFromItem = (List<Folio>)_view.getItemAtPosition(i);
				if (foliosFromItem != null) {
					folios.addAll(foliosFromItem);
				}
			}
			
			_previewProvider.setFoliosToCacheOnDisk(folios);
			DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "On-disk cache adjusted to window: (%d, %d)", windowStart, windowEnd);

			_lastDiskUpdatePosition = firstVisibleItem;
		}
	}
	
	private void invalidateCurrentCachingWindow()
	{
		_lastDiskUpdatePosition = -1;
		_lastMemoryUpdatePosition = -1;
	}
	
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// When no rows are shown, this count is zero or less, so the windows are kept as they are.
		int visibleItemCount = _view.getLastVisiblePosition() - _view.getFirstVisiblePosition() + 1;
		if (visibleItemCount > 0) {
			// Resetting first makes both windows rebuild even if the first visible item has not
			// changed.
			invalidateCurrentCachingWindow();
			updateCachingWindows(_view.getFirstVisiblePosition(), visibleItemCount, _view.getAdapter().getCount());
		}
	}
}
