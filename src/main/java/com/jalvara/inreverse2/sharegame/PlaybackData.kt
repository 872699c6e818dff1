package com.jalvara.inreverse2.sharegame

/**
 * Playback state of an imported game's recording. progress is the played fraction, from 0 to 1.
 */
class PlaybackData
{
    var playing: Boolean = false
    var progress: Float = 0f
}
