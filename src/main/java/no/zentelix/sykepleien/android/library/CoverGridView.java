/*
 * Keeps a sorted copy of the library's folios, cut into rows, and feeds it to the list through an
 * inner adapter that fills recycled CoverGroup rows. On attach it registers handlers on the
 * library's add and remove signals and on each shown folio's change signal, and any of these
 * signals rebuilds every row; on detach the handlers come off. Scroll events go to a
 * PreviewCachingStrategy that shares the covers' preview provider.
 */
package no.zentelix.sykepleien.android.library;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.R;
import no.zentelix.sykepleien.android.library.model.LibraryModel;
import no.zentelix.sykepleien.android.library.preview.FolioPreviewProvider;
import no.zentelix.sykepleien.android.library.preview.PreviewLoadPriority;
import no.zentelix.sykepleien.android.model.Folio;
import no.zentelix.sykepleien.android.signal.Signal;

/**
 * The covers of the library's folios, newest first, in rows of as many columns as covers of
 * R.dimen.library_cover_width fit the screen's width. Each item is a row, a List<Folio>, shown by a
 * CoverGroup. The rows follow the library model while the view is attached.
 */
public class CoverGridView extends ListView
{
	@Inject LibraryModel _libraryModel;
	@Inject FolioPreviewProvider _previewProvider;

	private final int _numColumns;
	private final int _spacing;
	private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator();
	private final List<List<Folio>> _rows = new ArrayList<List<Folio>>();
	/**
	 * The folios whose change signal carries _folioChangedHandler, kept so exactly those handlers
	 * can be removed before a rebuild or on detach.
	 */
	private final List<Folio> _shownFolios = new ArrayList<Folio>();

	private final Signal.Handler<List<Folio>> _foliosChangedHandler = new Signal.Handler<List<Folio>>()
	{
		@Override
		public void onDispatch(List<Folio> folios)
		{
			updateRows();
		}
	};

	private final Signal.Handler<List<String>> _folioChangedHandler = new Signal.Handler<List<String>>()
	{
		@Override
		public void onDispatch(List<String> properties)
		{
			updateRows();
		}
	};

	private final BaseAdapter _adapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return _rows.size();
		}

		@Override
		public Object getItem(int position)
		{
			return _rows.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled group keeps the column count it was built with, which matches because
			// _numColumns never changes after construction.
			CoverGroup group = convertView instanceof CoverGroup ? (CoverGroup)convertView
				: new CoverGroup(getContext(), _numColumns, _spacing, _spacing, _loadPriorityGenerator, _previewProvider);
			List<Folio> row = _rows.get(position);
			// Every column is set, with null for the empty slots of a short last row, so a reused
			// group shows no stale covers from its previous row.
			for (int i = 0; i < _numColumns; i++)
			{
				group.getCoverView(i).setFolio(i < row.size() ? row.get(i) : null);
			}
			return group;
		}
	};

	public CoverGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

		Resources resources = getResources();
		_spacing = resources.getDimensionPixelSize(R.dimen.library_cover_spacing);
		// For example, a 1080-pixel-wide screen with 300-pixel covers gives 3 columns; the max
		// keeps one column when a cover is wider than the screen.
		_numColumns = Math.max(1, resources.getDisplayMetrics().widthPixels / resources.getDimensionPixelSize(R.dimen.library_cover_width));

		setAdapter(_adapter);
		setOnScrollListener(new PreviewCachingStrategy(this, _previewProvider));
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		_libraryModel.getFolios().getAddSignal().add(_foliosChangedHandler);
		_libraryModel.getFolios().getRemoveSignal().add(_foliosChangedHandler);
		// Rebuilds at once, because changes made while detached were not heard.
		updateRows();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		_libraryModel.getFolios().getAddSignal().remove(_foliosChangedHandler);
		_libraryModel.getFolios().getRemoveSignal().remove(_foliosChangedHandler);
		for (Folio folio : _shownFolios)
		{
			folio.getChangedSignal().remove(_folioChangedHandler);
		}
		super.onDetachedFromWindow();
	}

	private void updateRows()
	{
		// The old handlers come off first, so a folio that left the library stops triggering
		// rebuilds and no folio gets the handler twice.
		for (Folio folio : _shownFolios)
		{
			folio.getChangedSignal().remove(_folioChangedHandler);
		}
		_shownFolios.clear();
		_shownFolios.addAll(_libraryModel.getFolios().values());
		Collections.sort(_shownFolios, new Comparator<Folio>()
		{
			@Override
			public int compare(Folio a, Folio b)
			{
				// Newest publication date first, with equal dates ordered by ascending id so the
				// order is the same on every rebuild.
				int byDate = b.getPublicationDate().compareTo(a.getPublicationDate());
				return byDate != 0 ? byDate : a.getId().compareTo(b.getId());
			}
		});

		_rows.clear();
		// For example, 7 folios in 3 columns give rows of 3, 3 and 1.
		for (int i = 0; i < _shownFolios.size(); i += _numColumns)
		{
			// Each slice is copied, because a subList view would break at the next clear of
			// _shownFolios.
			_rows.add(new ArrayList<Folio>(_shownFolios.subList(i, Math.min(i + _numColumns, _shownFolios.size()))));
		}
		for (Folio folio : _shownFolios)
		{
			folio.getChangedSignal().add(_folioChangedHandler);
		}
		_adapter.notifyDataSetChanged();
	}
}
