/*
 * Shows one library cover from an inflated layout with an image child and a title child. Once both
 * a folio and a positive cover width are set, it asks the shared preview provider for the folio's
 * portrait preview. The bitmap comes back through onPreviewLoaded and is dropped if the view was
 * bound to another folio meanwhile. The title colour follows the pressed state and whether the
 * folio is viewable.
 */
package no.zentelix.sykepleien.android.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import javax.inject.Inject;

import no.zentelix.sykepleien.android.MainApplication;
import no.zentelix.sykepleien.android.R;
import no.zentelix.sykepleien.android.library.preview.FolioPreviewProvider;
import no.zentelix.sykepleien.android.library.preview.PreviewLoadPriority;
import no.zentelix.sykepleien.android.model.Folio;
import no.zentelix.sykepleien.android.model.Orientation;

/**
 * One cover of the library: the folio's portrait preview at the cover width and its title. A tap
 * opens the folio.
 */
public class CoverView extends LinearLayout implements FolioPreviewProvider.PreviewListener
{
	@Inject FolioPreviewProvider _previewProvider;
	@Inject FolioOpenController _folioOpenController;

	/**
	 * requestPreview calls next() on this without a null check, so it must be set before a folio
	 * and a positive width are both present.
	 */
	private PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
	private ImageView _imageView;
	private CoverTextView _titleView;
	private Folio _folio;
	/**
	 * Zero means no width yet, and requestPreview asks for nothing until it is positive.
	 */
	private int _coverWidth = 0;

	public CoverView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (_folio != null)
				{
					_folioOpenController.openFolio(_folio);
				}
			}
		});
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		_imageView = (ImageView)findViewById(R.id.cover_image);
		_titleView = (CoverTextView)findViewById(R.id.cover_title);
	}

	public void setLoadPriorityGenerator(PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator)
	{
		_loadPriorityGenerator = loadPriorityGenerator;
	}

	public void setCoverWidth(int coverWidth)
	{
		// Only a real change requests a preview, so layout passes that repeat the same width don't
		// queue duplicate loads.
		if (coverWidth != _coverWidth)
		{
			_coverWidth = coverWidth;
			requestPreview();
		}
	}

	/**
	 * Shows the folio, or nothing (an empty place in the row) for null.
	 */
	public void setFolio(Folio folio)
	{
		if (folio != _folio)
		{
			// Only a different folio clears the image, so the old cover is not shown under the new
			// title while the new preview loads; rebinding the same folio keeps its image.
			_imageView.setImageDrawable(null);
			_folio = folio;
		}
		// INVISIBLE rather than GONE keeps the cover's space in its row.
		setVisibility(folio == null ? View.INVISIBLE : View.VISIBLE);
		if (folio != null)
		{
			_titleView.setText(folio.getTitle());
			updateTitleColor();
			requestPreview();
		}
	}

	@Override
	public void onPreviewLoaded(Folio folio, Orientation orientation, Bitmap preview)
	{
		// The view may show another folio by now.
		if (folio == _folio)
		{
			_imageView.setImageBitmap(preview);
		}
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		updateTitleColor();
	}

	private void requestPreview()
	{
		if (_folio != null && _coverWidth > 0)
		{
			// Each call takes a fresh priority that ranks above earlier ones, so the most recently
			// bound cover loads first; a preview already in memory is delivered at once, before
			// this returns.
			_previewProvider.getPreview(_folio, Orientation.PORTRAIT, _loadPriorityGenerator.next(), this);
		}
	}

	private void updateTitleColor()
	{
		// drawableStateChanged also runs while the view is being built, before its children exist.
		if (_titleView == null)
		{
			return;
		}
		if (isPressed())
		{
			_titleView.setHighlightColor();
		}
		else if (_folio != null && !_folio.isViewable())
		{
			_titleView.setDarkColor();
		}
		else
		{
			_titleView.setDefaultColor();
		}
	}
}
