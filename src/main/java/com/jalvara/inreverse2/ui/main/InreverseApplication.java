/*
 * Sets up app-wide pieces before any screen runs. The constructor builds the ApplicationGraph that
 * GameViewModel injects from, and onCreate publishes the application context in a static field,
 * configures Realm and queues its schema migration on a background thread.
 * InreverseApplication.context is null until onCreate runs, so code that reads it has to run
 * later.
 */
package com.jalvara.inreverse2.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.jalvara.inreverse2.model.InreverseMigration;

import dagger.hilt.android.HiltAndroidApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@HiltAndroidApp
public class InreverseApplication extends Hilt_InreverseApplication {
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public ApplicationGraph applicationGraph;
    private ExecutorService executorService;

    public InreverseApplication() {
        super();
        // Built in the constructor, so the graph exists before onCreate and before any ViewModel
        // casts the context to reach it.
        applicationGraph = DaggerApplicationGraph.create();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        Log.d("AppFlavor", "Running flavor: google");

        // Realm.init has to come before the configuration builder below is used.
        Realm.init(context);

        // The default Realm opens the file inreverse.db at schema version 2, and
        // InreverseMigration upgrades files written under an older schema version.
        final RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name("inreverse.db")
                .allowWritesOnUiThread(true)
                .allowQueriesOnUiThread(true)
                .schemaVersion(2)
                .migration(new InreverseMigration())
                .build();

        // Set as the default before the migration is queued, so Realm.getDefaultInstance uses this
        // file and schema.
        Realm.setDefaultConfiguration(realmConfiguration);
        // Migrate in the background.
        executorService = Executors.newSingleThreadExecutor();
        // The migration runs on its own single thread so onCreate does not wait for it. Exceptions
        // from it are caught and logged here.
        executorService.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    Realm.migrateRealm(realmConfiguration);
                } catch (Exception e) {
                    Log.e("InreverseApplication", "migration failed", e);
                }
            }
        });
        // The thread ends once the migration is done.
        executorService.shutdown();

    }
}
