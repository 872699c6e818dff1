// Stand-in for Realm Java (io.realm): its native library cannot load on a host JVM; keeps objects in a file in the app's files dir.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance per getDefaultInstance call; all instances of a configuration share one store, so
 * what one commits is seen at once by the others on any thread. Objects returned by queries are
 * the store's live objects: changing them inside a transaction is saved at commit.
 */
public class Realm {
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "realm-background");
        t.setDaemon(true);
        return t;
    });

    final Store store;
    final RealmConfiguration config;
    private volatile boolean closed;

    private Realm(Store store, RealmConfiguration config) {
        this.store = store;
        this.config = config;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context;
    }

    static synchronized File filesDir() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return applicationContext.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /** Opens the default configuration's store, loading its file and migrating it first if needed. */
    public static Realm getDefaultInstance() {
        RealmConfiguration config;
        synchronized (Realm.class) {
            config = defaultConfiguration;
        }
        if (config == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and `Realm.setDefaultConfiguration()` before calling this method.");
        }
        return new Realm(Store.of(config).open(config), config);
    }

    /** Runs the configuration's migration if the file holds an older schema version; a current file is left as it is. */
    public static void migrateRealm(RealmConfiguration configuration) throws FileNotFoundException {
        Store store = Store.of(configuration);
        if (!store.fileExists()) {
            throw new FileNotFoundException("Cannot migrate a Realm file which doesn't exist: " + configuration.file);
        }
        store.open(configuration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, this, clazz, null);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        return store.createObject(clazz, primaryKeyValue);
    }

    /** A managed object is returned as it is; an unmanaged one updates the stored object with its primary
     * key (which is returned) or, if there is none, becomes managed itself. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return store.copyOrUpdate(object);
    }

    /** Runs the transaction on this thread and commits it (writing the file), or cancels it if it throws. */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkUiThread(config.allowWritesOnUiThread, "Transactions");
        store.begin();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            store.cancel();
            throw e;
        }
        store.commit();
    }

    /** Runs the transaction on a background thread; onSuccess or onError is then posted to this thread's Looper. */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        final Handler handler = onSuccess != null || onError != null ? looperHandler("Async transaction callbacks") : null;
        BACKGROUND.execute(() -> {
            Throwable failure = null;
            Realm realm = new Realm(store, config);
            try {
                realm.executeTransaction(transaction);
            } catch (Throwable e) {
                failure = e;
            } finally {
                realm.close();
            }
            final Throwable error = failure;
            if (handler != null) {
                handler.post(() -> {
                    if (error == null) {
                        if (onSuccess != null) {
                            onSuccess.onSuccess();
                        }
                    } else if (onError != null) {
                        onError.onError(error);
                    }
                });
            }
        });
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    static void checkUiThread(boolean allowed, String what) {
        if (!allowed && Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(what + " on the UI thread have been disabled in the RealmConfiguration.");
        }
    }

    static Handler looperHandler(String what) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException(what + " need a thread with a Looper.");
        }
        return new Handler(looper);
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
