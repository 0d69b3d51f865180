package no.zentelix.sykepleien.android.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import no.zentelix.sykepleien.android.content.RendererFactory;
import no.zentelix.sykepleien.android.folioview.controller.FolioViewUtils;
import no.zentelix.sykepleien.android.utils.factories.ViewFactory;

/**
 * A {@code Binding<ImagePanOverlayView>} implementation which satisfies
 * static members injections for {@code ImagePanOverlayView} instances.
 */
public final class ImagePanOverlayView$$InjectAdapter extends Binding<ImagePanOverlayView> implements MembersInjector<ImagePanOverlayView> {

  private Binding<ViewFactory> _viewFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<RendererFactory> _rendererFactory;

  public ImagePanOverlayView$$InjectAdapter() {
    // No provider key and not a singleton: this binding only injects members into existing
    // instances.
    super(null, "members/no.zentelix.sykepleien.android.content.overlays.ImagePanOverlayView", false, ImagePanOverlayView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The keys are the fully qualified type names of the @Inject fields, requested on behalf of
    // ImagePanOverlayView.
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("no.zentelix.sykepleien.android.utils.factories.ViewFactory", ImagePanOverlayView.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("no.zentelix.sykepleien.android.folioview.controller.FolioViewUtils", ImagePanOverlayView.class);
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("no.zentelix.sykepleien.android.content.RendererFactory", ImagePanOverlayView.class);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are field injections, so they go into the members set and none into the
    // constructor set.
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_rendererFactory);
  }

  /**
   * Injects any member fields annotated with @Inject
   */
  @Override
  public void injectMembers(ImagePanOverlayView object) {
    // Called from the view's constructor, before any of these fields are read.
    object._viewFactory = _viewFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._rendererFactory = _rendererFactory.get();
  }

}
