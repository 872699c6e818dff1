/*
 * Callback that receives the full list of saved game previews on each change.
 */
package com.jalvara.inreverse2.ui.main.savedgames

interface SavedGamesChangeListener {
    fun onChange(allSavedGames: ArrayList<SavedGamePreview>)
}
