/*
 * Binds a list of AudioData to rows inflated from item_audio. onCreateViewHolder inflates a row,
 * and its ViewHolder looks up the five views once. onBindViewHolder fills those views from the
 * track at that position, colours the row whose position equals activeIndex and sets a click
 * handler that passes that row's track to the listener. The adapter holds the list it was given
 * and reads it on every bind and count.
 */
package is.mp3player.tohaaljunayd;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The track list: a row shows the picture, title, translation, verse count and duration, and the
 * active row stands out. Tapping a row hands its AudioData to the listener.
 */
public class AudioDataAdapter extends RecyclerView.Adapter<AudioDataAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClicked(AudioData audio);
    }

    private final ArrayList<AudioData> audioDatas;
    private final OnItemClickListener listener;
    /**
     * -1 matches no position, so no row is highlighted until setActiveIndex is called.
     */
    private int activeIndex = -1;

    public AudioDataAdapter(ArrayList<AudioData> audioDatas, OnItemClickListener listener) {
        this.audioDatas = audioDatas;
        this.listener = listener;
    }

    /**
     * Only stores the index; rows already on screen keep their old background until they are bound
     * again.
     */
    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still lets item_audio's layout params apply.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AudioData audio = audioDatas.get(position);
        holder.image.setImageResource(audio.getImage());
        holder.title.setText(audio.getTitle());
        holder.translation.setText(audio.getTranslation());
        // For example, 7 is shown as "7 ayat".
        holder.ayat.setText(audio.getAyat() + " ayat");
        holder.duration.setText(audio.getDuration());
        // Both branches set a colour, so a recycled row that was active at another position loses
        // the highlight.
        holder.itemView.setBackgroundColor(position == activeIndex
                ? ContextCompat.getColor(holder.itemView.getContext(), R.color.active_row) : Color.TRANSPARENT);
        // The lambda captures this bind's AudioData rather than the position, and rebinding
        // replaces it.
        holder.itemView.setOnClickListener(view -> listener.onItemClicked(audio));
    }

    @Override
    public int getItemCount() {
        return audioDatas.size();
    }

    /**
     * Holds the looked-up views so binding does not call findViewById each time.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView translation;
        final TextView ayat;
        final TextView duration;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            translation = itemView.findViewById(R.id.translation);
            ayat = itemView.findViewById(R.id.ayat);
            duration = itemView.findViewById(R.id.duration);
        }
    }
}
