/*
 * Static setter that stores a PreferencesStore in a SpotlightActivity's field; DaggerAppComponent
 * calls it for several activity types that extend SpotlightActivity.
 */
package com.ixrozo.norvano;

import app.prefs.PreferencesStore;

public abstract class BaseActivityInjector {

    public static void injectRepository(SpotlightActivity instance, PreferencesStore preferencesStore) {
        instance.sharedPreferencesRepository = preferencesStore;
    }

}
