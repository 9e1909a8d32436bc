/*
 * Callbacks for leaving the level, picking a background and playing a sound.
 */
package game

/**
 * Play-screen commands of the in-game settings and tools that no dialog interface declares.
 */
interface PlayView {
    fun onExitRequested()
    fun onPickBackground()
    fun onPlaySound()
}
