/*
 * Lays out the level list with position 0 as the header row and positions 1 to n as the levels, so
 * every level lookup subtracts one. The owning fragment sets the banner, premium-lock and
 * all-solved flags, then refreshes. The header counts solved levels each time it binds. Each cell
 * reads the last played level from PreferenceSettings to decide whether it is selected. A tap on
 * any level cell goes to the one shared click listener.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.android.crossword.core.LevelInfo;
import com.elvevex.games.crosswords.spanish.R;

import java.util.List;

import ads.PreferenceSettings;
import kotlin.Pair;

/**
 * Level grid of SelectLevelFragment: a full-row header at position 0, then one cell per level.
 * A locked level's cell is activated, which the fragment reads as "open the unlock prompt".
 */
public class LevelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_LEVEL = 1;
    // Full-row types: the banner row (ads are off, so it shows the header) and the header.
    public static final int TYPE_BANNER = 3;
    public static final int TYPE_HEADER = 4;

    /**
     * Raw list of LevelInfo, shared with the caller and emptied by clear().
     */
    private final List levels;
    private final View.OnClickListener listener;
    private final PreferenceSettings prefs;
    /**
     * Only picks the view type of row 0; both full-row types inflate the same header layout.
     */
    private boolean bannerEnabled;
    /**
     * When true, every level shows as locked, whatever its own unlocked flag says.
     */
    private boolean premiumLocked;
    private boolean allSolved;

    public LevelsAdapter(List levels, View.OnClickListener listener, PreferenceSettings prefs) {
        this.levels = levels;
        this.listener = listener;
        this.prefs = prefs;
    }

    public void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }

    public void setPremiumLocked(boolean premiumLocked) {
        this.premiumLocked = premiumLocked;
    }

    /** Set when every level of the list is solved; the header then says so. */
    public void setAllSolved(boolean allSolved) {
        this.allSolved = allSolved;
    }

    /**
     * Empties the shared list and resets the solved flag; the caller still has to notify the
     * adapter.
     */
    public void clear() {
        levels.clear();
        allSolved = false;
    }

    public LevelInfo getItem(int position) {
        // Adapter position 1 maps to list index 0. Position 0 is the header and must not be passed
        // here.
        return (LevelInfo) levels.get(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return bannerEnabled ? TYPE_BANNER : TYPE_HEADER;
        }
        return TYPE_LEVEL;
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the header; three levels give four rows.
        return levels.isEmpty() ? 0 : levels.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LEVEL) {
            View v = inflater.inflate(R.layout.item_level, parent, false);
            v.setOnClickListener(listener);
            return new LevelHolder(v);
        }
        return new HeaderHolder(inflater.inflate(R.layout.item_level_header, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            // Recounted on every bind, so the header stays right as levels are solved, at the cost
            // of one pass over the list.
            int solved = 0;
            for (Object o : levels) {
                if (((LevelInfo) o).isSolved()) {
                    solved++;
                }
            }
            TextView title = ((HeaderHolder) holder).title;
            // allSolved takes precedence over the count. Without it, 4 of 5 solved fills the count
            // string with 4 and 5.
            title.setText(allSolved ? title.getContext().getString(R.string.levels_all_solved)
                    : title.getContext().getString(R.string.levels_solved_count, solved, levels.size()));
            return;
        }
        LevelInfo info = getItem(position);
        LevelHolder h = (LevelHolder) holder;
        boolean locked = premiumLocked || !info.getUnlocked();
        h.itemView.setActivated(locked);
        Pair last = prefs.getLastLevel();
        // Selected only when both the file and the category match the saved pair (category first,
        // file second). A level without a category is never selected.
        h.itemView.setSelected(last != null && info.getFile().equals(last.getSecond())
                && info.getCategory() != null && info.getCategory().equals(last.getFirst()));
        h.name.setText(info.getName());
        h.lock.setVisibility(locked ? View.VISIBLE : View.GONE);
        h.prize.setVisibility(info.getHasPrize() ? View.VISIBLE : View.GONE);
        // A solved level, or one solved in the cloud, shows at least one star. With 2 stars the
        // text is two filled stars and one empty star. An unsolved level shows its percentage, or
        // nothing when locked.
        int stars = info.isSolved() || info.getSolvedInCloud() ? Math.max(info.getStars(), 1) : 0;
        if (stars > 0) {
            h.progress.setText("★★★".substring(0, stars) + "☆☆☆".substring(stars));
        } else {
            h.progress.setText(locked ? "" : info.getPercentage() + "%");
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_header);
        }
    }

    static class LevelHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView progress;
        final View lock;
        final View prize;

        LevelHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_level_name);
            progress = v.findViewById(R.id.tv_level_progress);
            lock = v.findViewById(R.id.iv_lock);
            prize = v.findViewById(R.id.iv_prize);
        }
    }
}
