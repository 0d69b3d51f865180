/*
 * Lays out one row of cover views side by side in a grid of covers. The constructor inflates one
 * CoverView per column. onMeasure splits the available width into equal cover widths and measures
 * each cover at that width. onLayout then places the covers left to right, aligned at their
 * bottoms. The computed width is also passed to the preview provider, so cached portrait previews
 * match the cover size.
 */
package no.zentelix.sykepleien.android.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import no.zentelix.sykepleien.android.R;
import no.zentelix.sykepleien.android.foliomodel.Dimension;
import no.zentelix.sykepleien.android.library.preview.FolioPreviewProvider;
import no.zentelix.sykepleien.android.library.preview.PreviewLoadPriority;

public class CoverGroup extends ViewGroup {
	
	private List<CoverView> _coverViews;
	private int _numColumns;
	/**
	 * Both paddings equal the horizontal spacing, so the gaps at the row's outer edges match the
	 * gaps between covers.
	 */
	private final int _horizontalSpacing, _verticalSpacing, _paddingLeft, _paddingRight;
	private FolioPreviewProvider _previewProvider;
	
	private Dimension _coverDimension = new Dimension(0, 0);
	/**
	 * Set during onMeasure; it stays zero until the first measure pass.
	 */
	private int _coverWidth = 0;

	public CoverGroup(Context context, int numColumns, int horizontalSpacing, int verticalSpacing, PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator, FolioPreviewProvider previewProvider) {
		super(context);
		
		_numColumns = numColumns;
		// numColumns must be positive, because onMeasure divides by it.
		_coverViews = new ArrayList<CoverView>(_numColumns);
		_previewProvider = previewProvider;
		_horizontalSpacing = horizontalSpacing;
		_verticalSpacing = verticalSpacing;
		_paddingLeft = horizontalSpacing; 
		_paddingRight = horizontalSpacing; 
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for (int i = 0; i < numColumns; i++)
		{
			// Inflated with no parent, so a view gets layout params only when addView attaches it.
			CoverView coverView = (CoverView)inflater.inflate(R.layout.cover_layout, null);
			coverView.setLoadPriorityGenerator(loadPriorityGenerator);
			_coverViews.add(coverView);
			addView(coverView);
		}
	}
	
	public CoverView getCoverView(int column)
	{
		return _coverViews.get(column);
	}
	
	public int getNumColumns()
	{
		return _numColumns;
	}
	
	public int getCoverWidth()
	{
		return _coverWidth;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = _paddingLeft;
		
		for (int i = 0; i < _numColumns; i++)
		{
			CoverView coverView = getCoverView(i);
			// Each bottom edge sits _verticalSpacing above the row's bottom. Covers of different
			// heights therefore line up at their bottoms, and a shorter cover has its spare space
			// above it.
			coverView.layout(x, (getMeasuredHeight() - coverView.getMeasuredHeight()) - _verticalSpacing, x + coverView.getMeasuredWidth(), getMeasuredHeight() - _verticalSpacing);
			// Advances by _coverWidth, not by the cover's measured width. With width 1000, spacing
			// 20 and 3 columns, the covers start at x = 20, 346 and 672.
			x = x + _coverWidth + _horizontalSpacing;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: width 1000, spacing 20 and 3 columns give (1000 - 40 - 20 - 20) / 3 = 306. The
		// remainder of the integer division is left unused.
		_coverWidth = (width - (_horizontalSpacing * (_numColumns - 1)) - _paddingLeft - _paddingRight) / _numColumns;
		
		if (_coverDimension.width != _coverWidth) {
			_previewProvider.setPortraitWidthToCache(_coverWidth);
		}
		
		int largestHeight = 0;
		for (int i = 0; i < _numColumns; i++)
		{
			CoverView coverView = getCoverView(i);
			coverView.setCoverWidth(_coverWidth);
			// forceLayout makes the cover measure again even when its spec is unchanged, since
			// setCoverWidth can change its content.
			coverView.forceLayout();
			coverView.measure(MeasureSpec.makeMeasureSpec(_coverWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			if (coverView.getMeasuredHeight() > largestHeight) {
				largestHeight = coverView.getMeasuredHeight();
			}
		}
		
		// The height is the tallest cover plus one vertical gap, which onLayout leaves below the
		// covers.
		setMeasuredDimension(width, largestHeight + _verticalSpacing);
	}
}
