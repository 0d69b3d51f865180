/*
 * Text view that takes a font from the app's assets and three text colors from XML attributes, and
 * starts out in the default color. The three setters switch among the colors resolved at
 * construction.
 */
package no.zentelix.sykepleien.android.library;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import no.zentelix.sykepleien.android.R;

public class CoverTextView extends TextView 
{
	/**
	 * The three colors are resolved once, in processAttributes, and never read again from
	 * resources.
	 */
	private int _defaultColor;
	private int _highlightColor;
	private int _darkColor;
	
	public CoverTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
        processAttributes(context, attrs);
	}
	
	public CoverTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		processAttributes(context, attrs);
	}
	
	private void processAttributes(Context context, AttributeSet attrs)
	{
		Resources resources = context.getResources();
		
		//Read custom attributes
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CoverTextView);
		
		String font = arr.getString(R.styleable.CoverTextView_font);
		
		if (font == null) {
			// Without a font attribute the view falls back to the Roboto-Regular asset.
			font = "Roboto-Regular";
		}
		
		// The name maps to an asset path; for example, font "Roboto-Bold" loads
		// fonts/Roboto-Bold.ttf.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + font + ".ttf");
		if(tf != null){
			setTypeface(tf);
		}
		
		// Each attribute holds a color resource id. When an attribute is absent, the listed
		// fallback resource is used instead.
		_defaultColor = resources.getColor(arr.getResourceId(R.styleable.CoverTextView_defaultTextColor, R.color.default_text_color));
		_highlightColor = resources.getColor(arr.getResourceId(R.styleable.CoverTextView_highlightTextColor, android.R.color.holo_blue_bright));
		_darkColor = resources.getColor(arr.getResourceId(R.styleable.CoverTextView_darkTextColor, R.color.dark_text_color));
		
		// Applied here so a newly inflated view shows the default color before any setter is
		// called.
		setDefaultColor();
	    
	    //Recycle the TypedArray to "invalidate it" for later use
	    arr.recycle();
	}
	
	public void setDefaultColor()
	{
		setTextColor(_defaultColor);
	}
	
	public void setHighlightColor()
	{
		setTextColor(_highlightColor);
	}
	
	public void setDarkColor()
	{
		setTextColor(_darkColor);
	}
}
