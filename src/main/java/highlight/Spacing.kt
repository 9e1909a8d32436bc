package highlight

/** Left, top, right and bottom distances in pixels. */
class Spacing(val left: Int, val top: Int, val right: Int, val bottom: Int)
