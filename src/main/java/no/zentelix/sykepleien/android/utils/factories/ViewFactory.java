package no.zentelix.sykepleien.android.utils.factories;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

import no.zentelix.sykepleien.android.folioview.view.ScrollView2D;

/**
 * Makes the views that content classes build themselves from, so they come from the object graph.
 */
@Singleton
public class ViewFactory {
	@Inject
	public ViewFactory() {
	}

	public ScrollView2D createScrollView(final Context context) {
		return new ScrollView2D(context);
	}
}
