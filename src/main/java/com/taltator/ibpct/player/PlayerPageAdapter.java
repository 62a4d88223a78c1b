/*
 * Outer adapter of the player view: it shows pageSize pages, and each bound page gets a new grid
 * layout and PlayerAdapter built from the play type, page index, screen count and aspect ratio.
 * The setters only change fields, so they take effect on pages bound afterwards.
 * onConfigurationChanged makes every page rebind at once.
 */
package com.taltator.ibpct.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;

/**
 * Pages of the player view: each page is a grid of screenSize screens (a PlayerAdapter); page i
 * shows the play list positions i * screenSize onwards.
 */
public class PlayerPageAdapter extends RecyclerView.Adapter<PlayerPageAdapter.ViewHolder> {

    private final Context context;
    private final String playType;
    private final HsPlayerView.OnPlayerCenterButtonClickListener listener;
    /**
     * Starts at 1, so a single page shows until setPageSize is called and the adapter is notified.
     */
    private int pageSize = 1;
    private int screenSize;
    private float screenAspectRatio;

    public PlayerPageAdapter(Context context, String playType, int screenSize, float screenAspectRatio, HsPlayerView.OnPlayerCenterButtonClickListener listener) {
        this.context = context;
        this.playType = playType;
        this.screenSize = screenSize;
        this.screenAspectRatio = screenAspectRatio;
        this.listener = listener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setDefaultScreenSize(int screenSize) {
        this.screenSize = screenSize;
    }

    public void setScreenAspectRatio(float screenAspectRatio) {
        this.screenAspectRatio = screenAspectRatio;
    }

    /**
     * A new orientation changes the screens' room, so every page is laid out again.
     */
    public void onConfigurationChanged(int newConfig) {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.hs_palyer_page_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Layout manager and adapter are replaced on every bind, so a recycled page never keeps
        // the grid or screens of the page it showed before.
        holder.recyclerView.setLayoutManager(new GridLayoutManager(context, columns(screenSize)));
        holder.recyclerView.setAdapter(new PlayerAdapter(context, playType, position, screenSize, screenAspectRatio, listener));
    }

    @Override
    public int getItemCount() {
        return pageSize;
    }

    /**
     * 1, 4, 9 and 16 screens make square grids; 8 screens make four columns.
     */
    private static int columns(int screenSize) {
        if (screenSize == 8) {
            return 4;
        }
        // Square root rounded up: 4 screens give 2 columns, 9 give 3, 6 give 3 (ceil of 2.45). A
        // size of 0 still gets 1 column through max.
        return Math.max(1, (int) Math.ceil(Math.sqrt(screenSize)));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView recyclerView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
        }
    }
}
