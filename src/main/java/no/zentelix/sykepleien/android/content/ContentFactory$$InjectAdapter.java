package no.zentelix.sykepleien.android.content;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import no.zentelix.sykepleien.android.folioview.controller.FolioViewUtils;
import no.zentelix.sykepleien.android.folioview.model.FolioViewModel;
import no.zentelix.sykepleien.android.image.BitmapFactory;
import no.zentelix.sykepleien.android.pdf.PdfManager;
import no.zentelix.sykepleien.android.signal.SignalFactory;
import no.zentelix.sykepleien.android.utils.ActivityLifecycleService;

/**
 * A {@code Binder} of {@code no.zentelix.sykepleien.android.content.ContentFactory}.
 * Injects its dependencies using the {@code @Inject} annotation on its fields.</p> <p>This
 * class is created by the Dagger Compiler and should not be referenced by user code. In particular,
 * use a {@code @Provides} method instead of instantiating this class directly. Unfortunately, this
 * class must be public due to restrictions in the Java language.
 */
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements Provider<ContentFactory>, MembersInjector<ContentFactory>
{
	/**
	 * One binding per injected field of ContentFactory. These are set in attach and stay null
	 * until the linker calls it.
	 */
	private Binding<RendererFactory> _rendererFactory;
	private Binding<FolioViewUtils> _folioViewUtils;
	private Binding<BitmapFactory> _bitmapFactory;
	private Binding<PdfManager> _pdfManager;
	private Binding<FolioViewModel> _folioViewModel;
	private Binding<SignalFactory> _signalFactory;
	private Binding<ActivityLifecycleService> _activityLifecycleService;

	public ContentFactory$$InjectAdapter()
	{
		// The two strings are the provider key and the members-injection key for ContentFactory.
		// true marks the binding as a singleton, matching the class's @Singleton annotation.
		// Moving or renaming the class means changing both strings.
		super("no.zentelix.sykepleien.android.content.ContentFactory", "members/no.zentelix.sykepleien.android.content.ContentFactory", true, ContentFactory.class);
	}

	/**
	 * Notifies the Binding instances of the objects to be injected. 
	 * The {@code Binding}s for the members or constructors own dependencies are retrieved here.
	 *
	 * @param linker containing this Binding
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker)
	{
		// Each key is the fully qualified name of the field's type and must match the bound type's
		// name exactly.
		_rendererFactory = (Binding<RendererFactory>)linker.requestBinding("no.zentelix.sykepleien.android.content.RendererFactory", ContentFactory.class);
		_folioViewUtils = (Binding<FolioViewUtils>)linker.requestBinding("no.zentelix.sykepleien.android.folioview.controller.FolioViewUtils", ContentFactory.class);
		_bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding("no.zentelix.sykepleien.android.image.BitmapFactory", ContentFactory.class);
		_pdfManager = (Binding<PdfManager>)linker.requestBinding("no.zentelix.sykepleien.android.pdf.PdfManager", ContentFactory.class);
		_folioViewModel = (Binding<FolioViewModel>)linker.requestBinding("no.zentelix.sykepleien.android.folioview.model.FolioViewModel", ContentFactory.class);
		_signalFactory = (Binding<SignalFactory>)linker.requestBinding("no.zentelix.sykepleien.android.signal.SignalFactory", ContentFactory.class);
		_activityLifecycleService = (Binding<ActivityLifecycleService>)linker.requestBinding("no.zentelix.sykepleien.android.utils.ActivityLifecycleService", ContentFactory.class);
	}

	/**
	 * Adds the {@code Binding}s representing the object graph's dependencies to the set provided. 
	 * Do not add injected members (i.e., members annotated with {@code @Inject}) unless they are 
	 * to be injected by this {@code Binding}'s direct owner.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// All seven go into the members set because ContentFactory's constructor takes no
		// arguments, so getBindings is left untouched.
		injectMembersBindings.add(_rendererFactory);
		injectMembersBindings.add(_folioViewUtils);
		injectMembersBindings.add(_bitmapFactory);
		injectMembersBindings.add(_pdfManager);
		injectMembersBindings.add(_folioViewModel);
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(_activityLifecycleService);
	}

	/**
	 * Constructs an instance by injecting its dependencies. If a {@code Binding} was declared as a 
	 * dependency in {@link #attach}, its {@link #get} method will be called here. 
	 * All dependencies declared by the injection constructor are <em>required</em> to be non-null.
	 */
	@Override
	public ContentFactory get()
	{
		// Fields are assigned only after the constructor returns, so ContentFactory's constructor
		// must not use any of them.
		ContentFactory result = new ContentFactory();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects dependencies into the fields and methods of an existing object. If a {@code Binding} was 
	 * declared using {@link Binder#bind} (rather than {@link Binder#requestInjection}) its 
	 * {@link #get} method will be called here. All dependencies declared by the injection fields and 
	 * methods are <em>required</em> to be non-null.
	 */
	@Override
	public void injectMembers(ContentFactory object)
	{
		// Each get follows that dependency's own binding, which decides between a shared and a new
		// instance. A field left out of this list stays null.
		object._rendererFactory = _rendererFactory.get();
		object._folioViewUtils = _folioViewUtils.get();
		object._bitmapFactory = _bitmapFactory.get();
		object._pdfManager = _pdfManager.get();
		object._folioViewModel = _folioViewModel.get();
		object._signalFactory = _signalFactory.get();
		object._activityLifecycleService = _activityLifecycleService.get();
	}

}
