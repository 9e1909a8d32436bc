package ads;

import android.text.SpannableStringBuilder;

/**
 * Holds a single value shown in place of a separator.
 */
public class SlashSpannableBuilder extends SpannableStringBuilder {
	public static CharSequence SEPARATOR = "/";

	SlashSpannableBuilder(CharSequence source) {
		super(source);
	}
	/**
	 * Any insert replaces the whole text; any deletion leaves only the separator. Empty-to-empty
	 * replacements pass through.
	 */
	@Override
	public SpannableStringBuilder replace(int start, int end, CharSequence tb,
			int tbstart, int tbend) {
		// a value is inserted
		if (tbend>tbstart){
			//clear current text
			super.replace(0, this.length(), "", 0, 0);
			//add value
			return super.replace(0, 0, tb, tbstart, tbend);
		}
		// remove value
		else if (end>start){
			//clear current text
			super.replace(0, this.length(), "", 0, 0);
			//add separator
			return super.replace(0, 0, SlashSpannableBuilder.SEPARATOR, 0, 1);
		}
		return super.replace(start, end, tb, tbstart, tbend);
	}
}
