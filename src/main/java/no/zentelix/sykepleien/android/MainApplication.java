/*
 * Holds process-wide state for the app. onCreate builds the dependency graph from MainModule,
 * fills static fields and this object's own fields, then follows the activity resume and pause
 * signals to track the current activity. It ends by running the viewer upgrade and opening the
 * library database. Until onCreate has set _application, getApplication returns null and
 * getAppContext throws.
 */
package no.zentelix.sykepleien.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import javax.inject.Inject;

import dagger.ObjectGraph;
import no.zentelix.sykepleien.android.persistence.LibraryDatabaseHelper;
import no.zentelix.sykepleien.android.persistence.UpgradeHelper;
import no.zentelix.sykepleien.android.signal.Signal;
import no.zentelix.sykepleien.android.utils.ActivityLifecycleService;
import no.zentelix.sykepleien.android.utils.Version;

public class MainApplication extends Application
{
    public static final Version VIEWER_VERSION = new Version(31, 4, 0);

    private static MainApplication _application = null;
    private static Activity _currentActivity = null;

    private ObjectGraph _applicationGraph = null;

    @Inject
    ActivityLifecycleService _activityLifecycleService;

    @Inject
    UpgradeHelper _upgradeHelper;

    @Inject
    LibraryDatabaseHelper _libraryDatabaseHelper;

    public static MainApplication getApplication()
    {
        return _application;
    }

    public static Context getAppContext()
    {
        // Throws NullPointerException if called before onCreate has assigned _application.
        return _application.getApplicationContext();
    }

    /**
     * The activity that was resumed last and has not been paused since, or null.
     */
    public static Activity getCurrentActivity()
    {
        return _currentActivity;
    }

    public ObjectGraph getApplicationGraph()
    {
        return _applicationGraph;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        _application = this;
        _currentActivity = null;

        // The graph must exist before injectStatics and inject, because the injected fields are
        // used further down in this same method.
        _applicationGraph = ObjectGraph.create(new MainModule(this));
        _applicationGraph.injectStatics();
        _applicationGraph.inject(this);

        _activityLifecycleService.getActivityResumedSignal().add(new Signal.Handler<Activity>()
        {
            @Override
            public void onDispatch(final Activity activity)
            {
                _currentActivity = activity;
            }
        });
        _activityLifecycleService.getActivityPausedSignal().add(new Signal.Handler<Activity>()
        {
            @Override
            public void onDispatch(final Activity activity)
            {
                // Clears the reference only for the same activity, so if B resumed before A's
                // pause arrived, B stays current.
                if (_currentActivity == activity)
                {
                    _currentActivity = null;
                }
            }
        });

        // The upgrade runs before the database is first requested, and the database is opened for
        // writing here at startup rather than on first use.
        _upgradeHelper.upgradeViewer();
        _libraryDatabaseHelper.getWritableDatabase();
    }
}
