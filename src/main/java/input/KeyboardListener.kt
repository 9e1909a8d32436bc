/*
 * Callback for each character a keyboard tap produces, special keys included.
 */
package input

/**
 * Receives the characters of the in-app keyboards: letters, '_' and the special keys.
 */
interface KeyboardListener {
    fun onKey(c: Char)
}
