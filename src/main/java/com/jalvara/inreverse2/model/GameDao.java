/*
 * Stores and reads saved games in the default Realm. saveGame and importGameSession write
 * asynchronously: the transaction builds GameObject and GuestGameObject rows through newGameObject
 * and newGuestGameObject, then reports the outcome to InreverseWriteCallback. Single-record reads,
 * deletes and renames run synchronously on the caller's thread, each opening its own Realm from
 * getDefaultInstance and closing it before returning, so calls share no Realm state.
 * readAllSavedGames goes through getAllSavedGames, whose async query hands its results back once,
 * and then turns the managed rows into plain preview objects. Audio is kept as byte arrays and
 * turned back into shorts with ArrayUtils.
 */
package com.jalvara.inreverse2.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvara.inreverse2.Utils.ArrayUtils;
import com.jalvara.inreverse2.ui.main.GameSession;
import com.jalvara.inreverse2.ui.main.HostRecord;
import com.jalvara.inreverse2.ui.main.IInreverseIO;
import com.jalvara.inreverse2.ui.main.InreverseApplication;
import com.jalvara.inreverse2.ui.main.InreverseException;
import com.jalvara.inreverse2.ui.main.InreverseExceptionCode;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGamePreview;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGamesChangeListener;
import com.jalvara.inreverse2.ui.main.savedgames.SavedGuestPreview;
import com.jalvara.inreverse2.ui.main.ui.viewmodels.InreverseAudioConstants;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.inject.Singleton;

@Singleton
public class GameDao implements IInreverseIO {

    /**
     * Subfolder of the app's files directory that writeGameSessionToDrive writes its .inreverse
     * JSON files into.
     */
    static String GameFolder = "InreverseGames";

    public GameDao() {
        Log.d("REALM", "GameDao: CREATED");

    }

    @Override
    public void saveGame(GameSession gameSession, InreverseWriteCallback writeCallback) {
        // This instance stays open while the transaction runs on a background thread and is closed
        // in whichever of the success or error callbacks fires.
        Realm mRealm = Realm.getDefaultInstance();
        mRealm.executeTransactionAsync(realm -> {
            // Inside the transaction, queries and writes go through the background realm passed to
            // the lambda, not mRealm.
            GameObject game = realm.where(GameObject.class).equalTo("sessionId", gameSession.sessionId).findFirst();
            if (game != null) {
                // An already stored session gets one more guest round, so saving the same
                // sessionId again keeps adding GuestGameObject rows rather than replacing the
                // game.
                game.addGuestGame(newGuestGameObject(gameSession, realm));
            } else {
                realm.copyToRealmOrUpdate(newGameObject(gameSession, realm));
            }
        }, () -> {
            try {
                // A null error string tells the caller the save succeeded.
                if (writeCallback != null) {
                    writeCallback.gameSaved(null);
                }
                mRealm.close();
            } catch (Exception e) {
            }
        }, error -> {
            try {
                if (writeCallback != null) {
                    // On failure the caller gets the error's toString text instead of null.
                    writeCallback.gameSaved(error.toString());
                }
                mRealm.close();
            } catch (Exception e) {
            }
        });
    }

    @Override
    public void importGameSession(GameSession gameSession, InreverseWriteCallback writeCallback) {
        Realm mRealm = Realm.getDefaultInstance();

        mRealm.executeTransactionAsync(realm -> {
            GameObject game = realm.where(GameObject.class).equalTo("sessionId", gameSession.sessionId).findFirst();
            // Unlike saveGame, an existing session is left as it is, so importing the same
            // sessionId twice adds nothing.
            if (game == null) {
                realm.copyToRealmOrUpdate(newGameObject(gameSession, realm));
            } // else - do nothing
        }, () -> {
            try {
                if (writeCallback != null) {
                    writeCallback.gameSaved(null);
                }
                mRealm.close();
            } catch (Exception e) {
            }
        }, error -> {
            try {
                if (writeCallback != null) {
                    writeCallback.gameSaved(error.toString());
                }
                mRealm.close();
            } catch (Exception e) {
            }
        });
    }

    /**
     * Must run inside a write transaction, and createObject with sessionId as primary key fails if
     * that key already exists, so both callers first check with findFirst that it does not.
     */
    private GameObject newGameObject(GameSession session, Realm realm) {
        GameObject gameObject = realm.createObject(GameObject.class, session.sessionId);
        gameObject.setName(session.name);
        gameObject.setDate(session.date);
        gameObject.setPathToAudio("to be removed");
        gameObject.setReceivedFrom(session.receivedFrom);

        // Realm stores these as byte arrays; readers turn them back into shorts with
        // ArrayUtils.toShort.
        gameObject.setByteWaveForm(ArrayUtils.toBytes(session.getWaveFormPreview()));

        gameObject.setHostRecord(ArrayUtils.toBytes(session.hostRecord.hostAudio));

        // The fragment offsets are copied into a RealmList because a Realm field holds lists only
        // in that type.
        RealmList<Integer> splits = new RealmList<>();
        splits.addAll(session.hostRecord.hostFragments);
        gameObject.setHostSplits(splits);

        // A session with no guest audio, such as a host-only import, is stored with no guest
        // rounds.
        if (session.guestAudio != null && !session.guestAudio.isEmpty()) {
            gameObject.addGuestGame(newGuestGameObject(session, realm));
        }
        return gameObject;
    }

    private GuestGameObject newGuestGameObject(GameSession session, Realm realm) {
        // Each call gets a fresh random key, so every save creates a distinct guest row; the date
        // is the save time, and the name stays unset until updateTitle gives one.
        GuestGameObject guestGameObject = realm.createObject(GuestGameObject.class, UUID.randomUUID().toString());
        guestGameObject.setDate(new Date());
        guestGameObject.setGuestRecord(ArrayUtils.toBytes(session.getFullReversedGuestRecord()));
        return guestGameObject;
    }

    @Deprecated
    private String writeGameSessionToDrive(GameSession session) throws InreverseException {
        try {
            String json = new Gson().toJson(session);

            String fileName = session.sessionId + ".inreverse";

            File filesDirectory = new File(InreverseApplication.context.getFilesDir(), GameFolder);
            // mkdir returns false when the folder already exists, so its result is not checked; a
            // folder that cannot be made shows up as an IOException when the file is opened.
            filesDirectory.mkdir();
            File createFile = new File(filesDirectory, fileName);

            FileOutputStream fileOutputStream = new FileOutputStream(createFile);
            fileOutputStream.write(json.getBytes(StandardCharsets.UTF_8));
            fileOutputStream.close();
            return createFile.getPath();
        } catch (IOException ex) {
            throw new InreverseException(InreverseExceptionCode.FailedToSave);
        }
    }

    @Override
    public GameSession loadGameWithSessionId(String sessionId) {
        Realm mRealm = Realm.getDefaultInstance();
        GameObject gameObject = mRealm.where(GameObject.class)
                .equalTo("sessionId", sessionId).findFirst();
        if (gameObject == null) {
            mRealm.close();
            return null;
        }

        GameSession session = new GameSession();
        session.sessionId = gameObject.getSessionId();
        session.date = gameObject.getDate();
        session.name = gameObject.getName();

        RealmList<Integer> splitList = gameObject.getHostSplits();
        // HostRecord takes an array, so the managed list is copied out; for example splits 0,
        // 22050 and 44100 become a three-element Integer array.
        Integer[] fragments = splitList.toArray(new Integer[splitList.size()]);

        short[] audio = ArrayUtils.toShort(gameObject.getHostAudio());
        session.hostRecord = new HostRecord(audio, fragments);
        mRealm.close();
        return session;

    }

    @Override
    public void readAllSavedGames(SavedGamesChangeListener listener) {
        // Previews are built inside the one-shot results callback, while the Realm owning the rows
        // is still open, and handed to the listener as plain objects.
        getAllSavedGames(results -> {
            Log.d(toString(), "loaded?" + results.size() + Thread.currentThread().getName());
            ArrayList<SavedGamePreview> previews = new ArrayList<>();
            results.forEach(game -> {
                short[] waves = ArrayUtils.toShort(game.getByteWaveForm());
                String uuid = game.getSessionId();
                String name = game.getName();
                Date date = game.getDate();
                String receivedFrom = game.getReceivedFrom();
                // 44100 samples per second
                int duration = ArrayUtils.toShort(game.getHostAudio()).length / InreverseAudioConstants.SAMPLE_RATE;

                SavedGamePreview gamePreview = new SavedGamePreview(uuid, name, date, waves, receivedFrom);
                // Duration is whole seconds from integer division of the host sample count, so
                // 100000 samples at 44100 per second give 2, and anything under one second gives
                // 0.
                gamePreview.setDurationSeconds(duration);

                // Guest rounds become child previews only when the game has a guest list.
                if (game.getGuestGames() != null) {
                    game.getGuestGames().forEach(g -> {
                        String guestId = g.getGuestGameId();
                        String guestName = g.getName();
                        Date guestDate = g.getDate();
                        SavedGuestPreview previewGuest = new SavedGuestPreview(guestId, guestName, guestDate);
                        gamePreview.getGuestPreviews().add(previewGuest);
                    });
                }
                previews.add(gamePreview);
            });

            Log.d(toString(), "loaded after?" + results.size() + Thread.currentThread().getName());

            listener.onChange(previews);
        });

    }

    /**
     * Runs an asynchronous query sorted newest date first and hands only the first loaded result
     * to changeListener.
     */
    private void getAllSavedGames(InreverseChangeListener changeListener) {
        Log.d("REALM", "readAllSavedGames: loading games");

        Realm mRealm = Realm.getDefaultInstance();

        // findAllAsync returns at once with results not yet loaded, which is why the work happens
        // in the change listener rather than here.
        RealmResults<GameObject> results = mRealm.where(GameObject.class).sort("date", Sort.DESCENDING).findAllAsync();
        Log.d("REALM", "readAllSavedGames: games loaded");

        results.addChangeListener(new RealmChangeListener<RealmResults<GameObject>>() {
            @Override
            public void onChange(RealmResults changedResults) {
                Log.d("REALM", "readAllSavedGames: reporting change");
                changeListener.onChange(changedResults);
                // Removing the listeners after the first delivery keeps later database changes
                // from calling changeListener again.
                results.removeAllChangeListeners();
                // Closing is posted to the main thread rather than done inside this callback, and
                // the isClosed check skips an instance that is already closed.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!mRealm.isClosed()) {
                        mRealm.close();
                    }
                });
            }
        });
    }

    @Override
    public short[] loadAudio(SavedGamePreview savedGame) {
        Realm mRealm = Realm.getDefaultInstance();
        short[] audio = new short[0];
        try {
            GameObject gameObject = mRealm.where(GameObject.class)
                    .equalTo("sessionId", savedGame.getGameId()).findFirst();

            if (gameObject != null && gameObject.getHostAudio() != null) {
                audio = ArrayUtils.toShort(gameObject.getHostAudio());
            }
        } finally {
            mRealm.close();
        }
        return audio;
    }

    @Override
    public short[] loadAudio(SavedGuestPreview savedGame) {
        // Guest audio is looked up by the guest round's own key, not by its parent game.
        return loadGuestAudioId(savedGame.getGuestGameId());
    }

    @Override
    public short[] loadGuestAudioId(String guestGameId) {
        Realm mRealm = Realm.getDefaultInstance();
        short[] audio = new short[0];
        try {
            GuestGameObject guestGameObject = mRealm.where(GuestGameObject.class)
                    .equalTo("guestGameId", guestGameId).findFirst();
            if (guestGameObject != null) {
                audio = ArrayUtils.toShort(guestGameObject.getGuestRecord());
            }
        } finally {
            mRealm.close();
        }
        return audio;
    }

    @Override
    public void deleteGameSession(SavedGamePreview savedGame, SavedGamesChangeListener listener) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                GameObject game = realm.where(GameObject.class).equalTo("sessionId", savedGame.getGameId()).findFirst();
                if (game != null) {
                    // The game's guest rounds go with it.
                    game.getGuestGames().deleteAllFromRealm();
                    // The game row is deleted last, since once it is gone its guestGames list can
                    // no longer be read.
                    game.deleteFromRealm();
                }
            }
        });
        realm.close();
    }

    @Override
    public void deleteGuestGameSession(SavedGuestPreview guestRound, SavedGamesChangeListener listener) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                GuestGameObject game = realm.where(GuestGameObject.class).equalTo("guestGameId", guestRound.getGuestGameId()).findFirst();
                if (game != null) {
                    game.deleteFromRealm();
                }
            }
        });
        realm.close();
    }

    @Override
    public void updateTitle(SavedGamePreview savedGame, String newName) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                GameObject game = realm.where(GameObject.class).equalTo("sessionId", savedGame.getGameId()).findFirst();
                if (game != null) {
                    game.setName(newName);
                }
            }
        });
        realm.close();
    }

    @Override
    public void updateTitle(SavedGuestPreview savedGame, String newName) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                GuestGameObject game = realm.where(GuestGameObject.class).equalTo("guestGameId", savedGame.getGuestGameId()).findFirst();
                if (game != null) {
                    game.setName(newName);
                }
            }
        });
        realm.close();
    }

    @Deprecated
    private GameSession readGameSession(File file) {
        Gson gson = new Gson();
        GameSession gameSession = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            try {
                inputStream.read(data);
            } finally {
                inputStream.close();
            }
            gameSession = gson.fromJson(new String(data), GameSession.class);
            gameSession.filePath = file.getAbsolutePath();
            gameSession.saved = true;

        } catch (Exception e) {
            Log.d("GameStore", "readSavedGame: exception reading saved game " + e.toString());
        }
        return gameSession;
    }

    @Override
    public boolean recordExistsWithId(String sessionId) {
        Realm mRealm = Realm.getDefaultInstance();
        GameObject game = mRealm.where(GameObject.class).equalTo("sessionId", sessionId).findFirst();
        mRealm.close();
        return game != null;
    }

}
