package no.zentelix.sykepleien.android.content.overlays;

import no.zentelix.sykepleien.android.content.IContent;
import no.zentelix.sykepleien.android.foliomodel.Overlay;
import no.zentelix.sykepleien.android.model.Article;

/**
 * Content shown for one overlay of an article.
 */
public interface IOverlayView extends IContent
{
    Overlay getData();

    Article getArticle();
}
