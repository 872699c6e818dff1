/*
 * Stores game sessions as JSON files in an InreverseGames folder under the app's private files
 * directory. writeToDisk writes a ready-made JSON string to a file named by recordTitle.
 * readFromDisk reads a named file back, parses it with Gson into a GameSession marked as saved,
 * and returns null if anything fails. Both methods resolve the folder through
 * InreverseApplication.context, so the application's onCreate must already have run.
 */
package com.jalvara.inreverse2.ui.main;

import android.util.Log;

import com.google.gson.Gson;
import com.jalvara.inreverse2.model.GameObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class InreverseJSONIO {
    static String GameFolder = "InreverseGames";

    public void saveGame(GameSession gameSession){

    }

    public GameSession loadGame(String id){
        return null;
    }

    public GameSession loadGame(GameObject gameObject){
        return null;
    }

    public void deleteGame(GameObject gameObject){

    }

    public void deleteGameAtPath(String gameObjectPath){
        File gameFile = new File(gameObjectPath);
        gameFile.delete();
    }
    
    /**
     * An IOException from creating or writing the file becomes InreverseException(NotEnoughSpace)
     * without the original cause, and other exceptions are rethrown unchanged. A file with the
     * same name is overwritten.
     */
    public void writeToDisk(String json, String recordTitle) throws InreverseException, IOException {
        try{
            File gameFolder = new File(InreverseApplication.context.getFilesDir(), GameFolder);
            // The result of mkdir is not checked: it is false when the folder already exists, and
            // a real failure surfaces as an IOException when the file is opened.
            gameFolder.mkdir();

            File gameObjectFile = new File(gameFolder, recordTitle);
            FileOutputStream fos = new FileOutputStream(gameObjectFile);
            try {
                fos.write(json.getBytes(StandardCharsets.UTF_8));
            } finally {
                fos.close();
            }

        } catch (IOException e) {
            throw new InreverseException(InreverseExceptionCode.NotEnoughSpace);
        } catch (Exception e) {
            throw e;
        }
    }

    public GameSession readFromDisk(String fileName) {
        File gameFolder = new File(InreverseApplication.context.getFilesDir(), GameFolder);
        return readGameSession(new File(gameFolder.getPath() + "/" + fileName));
    }

    /**
     * The buffer is sized from the file length so the whole file goes into one read. Any
     * exception, including a missing file or JSON that Gson cannot map, is logged and leaves null
     * as the result.
     */
    private GameSession readGameSession(File gameFile) {
        Gson gson = new Gson();
        GameSession gameSession = null;

        try {
            FileInputStream fis = new FileInputStream(gameFile);
            byte[] buffer = new byte[(int) gameFile.length()];

            try {
                fis.read(buffer);
            }
            finally {
                fis.close();
            }

            gameSession = gson.fromJson(new String(buffer), GameSession.class);
            // Set after parsing, replacing whatever the JSON held, so the path and saved flag
            // describe the file that was actually read.
            gameSession.filePath = gameFile.getAbsolutePath();
            gameSession.saved = true;

        } catch (Exception e){
            Log.d("GameStore", "readSavedGame: exception reading saved game " + e.toString());
        }
        return gameSession;
    }
}
