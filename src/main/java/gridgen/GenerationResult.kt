package gridgen

import com.belmelor.android.crossword.core.LevelData
import com.belmelor.android.crossword.db.DbGenClue

/**
 * A generated crossword, its score (higher is better) and the clues it uses, whose last-used
 * time is stamped once it is kept.
 */
class GenerationResult(val data: LevelData, val score: Int, val usedClues: List<DbGenClue>)
