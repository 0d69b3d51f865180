package no.zentelix.sykepleien.android.library.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.debug.log.DpsLog;
import no.zentelix.sykepleien.android.debug.log.DpsLogCategory;
import no.zentelix.sykepleien.android.model.Folio;
import no.zentelix.sykepleien.android.model.Orientation;
import no.zentelix.sykepleien.android.utils.concurrent.BackgroundExecutor;
import no.zentelix.sykepleien.android.utils.concurrent.ThreadUtils;

/**
 * Previews of the folios, from each folio's preview image of an orientation, scaled to the width
 * set by setPortraitWidthToCache. Images are decoded in priority order on the background executor
 * and delivered on the main thread. Decoded previews of the folios set by setFoliosToCacheInMemory
 * are kept in memory; scaled copies of the folios set by setFoliosToCacheOnDisk are kept in the
 * app's cache folder. Public methods are called on the main thread.
 */
@Singleton
public class FolioPreviewProvider
{
	public interface PreviewListener
	{
		void onPreviewLoaded(Folio folio, Orientation orientation, Bitmap preview);
	}

	private static final String CACHE_FOLDER = "previews";

	private static class Request implements Comparable<Request>
	{
		final Folio folio;
		final Orientation orientation;
		final PreviewLoadPriority priority;
		final PreviewListener listener;

		Request(Folio folio, Orientation orientation, PreviewLoadPriority priority, PreviewListener listener)
		{
			this.folio = folio;
			this.orientation = orientation;
			this.priority = priority;
			this.listener = listener;
		}

		@Override
		public int compareTo(Request other)
		{
			return priority.compareTo(other.priority);
		}
	}

	private final File _cacheDirectory;
	private final BackgroundExecutor _backgroundExecutor;
	private final ThreadUtils _threadUtils;
	private final PriorityQueue<Request> _requests = new PriorityQueue<Request>();

	// Read on the background thread
	private volatile int _width = 0;
	private volatile Set<String> _diskFolioIds = Collections.emptySet();

	// Main thread only
	private final Map<String, Bitmap> _memoryCache = new HashMap<String, Bitmap>();
	private final Set<String> _pendingPrefetches = new HashSet<String>();
	private Set<String> _memoryFolioIds = Collections.emptySet();
	private Set<String> _diskQueuedKeys = new HashSet<String>();
	private Orientation _highPriorityOrientation = Orientation.PORTRAIT;
	private long _prefetchSequence = 0;

	@Inject
	public FolioPreviewProvider(Context context, BackgroundExecutor backgroundExecutor, ThreadUtils threadUtils)
	{
		_cacheDirectory = new File(context.getCacheDir(), CACHE_FOLDER);
		_backgroundExecutor = backgroundExecutor;
		_threadUtils = threadUtils;
	}

	/**
	 * Delivers the folio's preview to the listener: at once from memory, else once it is loaded.
	 */
	public void getPreview(Folio folio, Orientation orientation, PreviewLoadPriority priority, PreviewListener listener)
	{
		Bitmap preview = _memoryCache.get(getKey(folio, orientation));
		if (preview != null)
		{
			listener.onPreviewLoaded(folio, orientation, preview);
		}
		else
		{
			enqueue(new Request(folio, orientation, priority, listener));
		}
	}

	public void setPortraitWidthToCache(int width)
	{
		if (width != _width)
		{
			_width = width;
			_memoryCache.clear();
			_diskQueuedKeys.clear();
		}
	}

	public void setHighPriorityPrefetchingOrientation(Orientation orientation)
	{
		_highPriorityOrientation = orientation;
	}

	/**
	 * Keeps the decoded previews of just these folios, loading those not in memory yet.
	 */
	public void setFoliosToCacheInMemory(List<Folio> folios)
	{
		_memoryFolioIds = getIds(folios);
		Set<String> keys = new HashSet<String>();
		for (Folio folio : folios)
		{
			for (Orientation orientation : getPrefetchOrder())
			{
				String key = getKey(folio, orientation);
				keys.add(key);
				if (!_memoryCache.containsKey(key) && _pendingPrefetches.add(key))
				{
					enqueue(new Request(folio, orientation, getPrefetchPriority(PreviewLoadPriority.LEVEL_MEMORY_PREFETCH, orientation), null));
				}
			}
		}
		// Keys name the preview file: previews of other folios, or of a file since replaced, are dropped.
		_memoryCache.keySet().retainAll(keys);
	}

	/**
	 * Keeps scaled copies of just these folios' previews in the cache folder: the copies missing
	 * are written, the copies of other folios (or of another width) are deleted.
	 */
	public void setFoliosToCacheOnDisk(List<Folio> folios)
	{
		_diskFolioIds = getIds(folios);
		final int width = _width;
		final Set<String> keep = new HashSet<String>();
		final Set<String> queuedKeys = new HashSet<String>();
		for (Folio folio : folios)
		{
			for (Orientation orientation : getPrefetchOrder())
			{
				String key = getKey(folio, orientation);
				keep.add(getCacheFile(folio, orientation, width).getName());
				queuedKeys.add(key);
				if (width > 0 && !_diskQueuedKeys.contains(key))
				{
					enqueue(new Request(folio, orientation, getPrefetchPriority(PreviewLoadPriority.LEVEL_DISK_PREFETCH, orientation), null));
				}
			}
		}
		_diskQueuedKeys = queuedKeys;

		_backgroundExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				File[] files = _cacheDirectory.listFiles();
				for (int i = 0; files != null && i < files.length; i++)
				{
					if (!keep.contains(files[i].getName()) && files[i].delete())
					{
						DpsLog.v(DpsLogCategory.PREVIEW_IMAGES, "Deleted cached preview %s", files[i].getName());
					}
				}
			}
		});
	}

	private void enqueue(Request request)
	{
		synchronized (_requests)
		{
			_requests.add(request);
		}
		// One run per request; each run takes the request of highest priority at that time.
		_backgroundExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				loadNext();
			}
		});
	}

	/**
	 * Runs on the background thread.
	 */
	private void loadNext()
	{
		final Request request;
		synchronized (_requests)
		{
			request = _requests.poll();
		}
		final int width = _width;
		final Bitmap preview = load(request.folio, request.orientation, width);
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				deliver(request, width, preview);
			}
		});
	}

	private void deliver(Request request, int width, Bitmap preview)
	{
		String key = getKey(request.folio, request.orientation);
		if (request.listener == null)
		{
			_pendingPrefetches.remove(key);
		}
		if (preview == null)
		{
			return;
		}
		if (width == _width && _memoryFolioIds.contains(request.folio.getId()))
		{
			_memoryCache.put(key, preview);
		}
		if (request.listener != null)
		{
			request.listener.onPreviewLoaded(request.folio, request.orientation, preview);
		}
	}

	/**
	 * Runs on the background thread: reads the cached copy when it is newer than the folio's
	 * preview image, else scales the image and writes the copy if the folio is cached on disk.
	 */
	private Bitmap load(Folio folio, Orientation orientation, int width)
	{
		File source = folio.getPreviewFile(orientation);
		if (width <= 0 || source == null || !source.isFile())
		{
			return null;
		}

		File cached = getCacheFile(folio, orientation, width);
		if (cached.isFile() && cached.lastModified() >= source.lastModified())
		{
			return decode(cached, null);
		}

		Bitmap preview = decodeScaled(source, width);
		if (preview != null && _diskFolioIds.contains(folio.getId()))
		{
			_cacheDirectory.mkdirs();
			try (OutputStream out = new FileOutputStream(cached))
			{
				preview.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			catch (IOException e)
			{
				DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "Cannot cache preview %s", cached);
			}
		}
		return preview;
	}

	private static Bitmap decodeScaled(File source, int width)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(source, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
		{
			DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, "Cannot decode preview %s", source);
			return null;
		}

		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width)
		{
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = decode(source, options);
		if (bitmap == null)
		{
			return null;
		}
		int height = Math.max(1, Math.round(bitmap.getHeight() * (float)width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	private static Bitmap decode(File file, BitmapFactory.Options options)
	{
		try (InputStream in = new BufferedInputStream(new FileInputStream(file)))
		{
			return BitmapFactory.decodeStream(in, null, options);
		}
		catch (IOException e)
		{
			DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "Cannot read preview %s", file);
			return null;
		}
	}

	private List<Orientation> getPrefetchOrder()
	{
		List<Orientation> order = new ArrayList<Orientation>(2);
		order.add(_highPriorityOrientation);
		order.add(_highPriorityOrientation == Orientation.PORTRAIT ? Orientation.LANDSCAPE : Orientation.PORTRAIT);
		return order;
	}

	private PreviewLoadPriority getPrefetchPriority(int level, Orientation orientation)
	{
		return new PreviewLoadPriority(orientation == _highPriorityOrientation ? level + 1 : level, ++_prefetchSequence);
	}

	private File getCacheFile(Folio folio, Orientation orientation, int width)
	{
		// Named after the preview file too, so that the copy of a replaced file is not taken for the new one.
		return new File(_cacheDirectory, Uri.encode(folio.getId()) + "_" + orientation.name().toLowerCase() + "_" + width + "_"
			+ Integer.toHexString(String.valueOf(folio.getPreviewFile(orientation)).hashCode()) + ".png");
	}

	private static String getKey(Folio folio, Orientation orientation)
	{
		return orientation.name() + "/" + folio.getId() + "/" + folio.getPreviewFile(orientation);
	}

	private static Set<String> getIds(List<Folio> folios)
	{
		Set<String> ids = new HashSet<String>();
		for (Folio folio : folios)
		{
			ids.add(folio.getId());
		}
		return ids;
	}
}
