package no.zentelix.sykepleien.android.library.preview;

/**
 * The priority of a preview request: a higher level goes first, and within a level the later
 * request goes first (the newest covers are the ones on screen).
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority>
{
	/** A cover waiting for its preview. */
	public static final int LEVEL_COVER = 4;
	/** Prefetching into memory; one more for the high-priority orientation. */
	public static final int LEVEL_MEMORY_PREFETCH = 2;
	/** Prefetching to disk; one more for the high-priority orientation. */
	public static final int LEVEL_DISK_PREFETCH = 0;

	/**
	 * Hands out cover priorities, each later one going before the earlier ones.
	 */
	public static class PreviewLoadPriorityGenerator
	{
		private long _sequence = 0;

		public PreviewLoadPriority next()
		{
			return new PreviewLoadPriority(LEVEL_COVER, ++_sequence);
		}
	}

	private final int _level;
	private final long _sequence;

	public PreviewLoadPriority(int level, long sequence)
	{
		_level = level;
		_sequence = sequence;
	}

	@Override
	public int compareTo(PreviewLoadPriority other)
	{
		if (_level != other._level)
		{
			return Integer.compare(other._level, _level);
		}
		return Long.compare(other._sequence, _sequence);
	}
}
