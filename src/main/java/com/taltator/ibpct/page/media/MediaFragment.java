/*
 * Lists the current user's saved media rows from the local database and shows an empty view when
 * there are none. Each row shows its thumbnail, name, save time and a photo or video label. The
 * media query is switched through the runtime-data query: on each emission the user id is read
 * again and a fresh media query replaces the old one. So whenever the runtime data changes, the
 * list follows whichever user id is current then. A tap opens the file in the image or video
 * viewer according to its media type.
 */
package com.taltator.ibpct.page.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.MediaData;
import com.taltator.ibpct.page.base.BaseFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Home tab 2: the screenshots and recordings the players saved for the current user, newest first.
 * A picture opens ViewImageActivity and a video ViewVideoActivity.
 */
public class MediaFragment extends BaseFragment {

    /**
     * One formatter per fragment, used only in onBindViewHolder on the main thread, since
     * SimpleDateFormat is not thread-safe.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Refilled by the database observer on each emission; the adapter reads it by position.
     */
    private final List<MediaData> mediaDataList = new ArrayList<>();
    private MediaAdapter mediaAdapter;
    private View emptyView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.media_fg_layout, container, false);
        emptyView = rootView.findViewById(R.id.media_empty);
        RecyclerView recyclerView = rootView.findViewById(R.id.media_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        mediaAdapter = new MediaAdapter();
        recyclerView.setAdapter(mediaAdapter);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // switchMap drops the previous media LiveData when the runtime data emits, so rows for an
        // earlier user id stop arriving.
        Transformations.switchMap(AppDatabaseIml.getInstance().getAppRuntimeDatabase().appRuntimeDataDao().query(),
                appRuntimeData -> AppDatabaseIml.getInstance().getAppDatabase().mediaDao().liveDataMediaList(Repository.getInstance().getCurrentLoginUserId()))
                .observe(getViewLifecycleOwner(), list -> {
                    mediaDataList.clear();
                    if (list != null) {
                        mediaDataList.addAll(list);
                    }
                    mediaAdapter.notifyDataSetChanged();
                    // A null list counts as empty, so it also brings up the empty view.
                    emptyView.setVisibility(mediaDataList.isEmpty() ? View.VISIBLE : View.GONE);
                });
    }

    private void openMedia(MediaData mediaData) {
        if (mediaData.getMediaType() == MediaData.VIDEO) {
            // Appending an empty string turns the channel into text for the viewer, for example
            // channel 2 becomes "2".
            ViewVideoActivity.start(requireActivity(), mediaData.getFilePath(), mediaData.getName(), mediaData.getDeviceId(), mediaData.getChannel() + "");
        } else {
            ViewImageActivity.start(requireActivity(), mediaData.getFilePath(), mediaData.getName(), mediaData.getDeviceId(), mediaData.getChannel() + "");
        }
    }

    class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {

        @NonNull
        @Override
        public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
            MediaData mediaData = mediaDataList.get(position);
            holder.nameTextView.setText(mediaData.getName());
            holder.timeTextView.setText(timeFormat.format(new Date(mediaData.getTime())));
            holder.typeTextView.setText(mediaData.getMediaType() == MediaData.VIDEO ? R.string.media_video : R.string.media_photo_pic);
            // Glide loads the saved file from its path into the row's image, and the request is
            // bound to that image view.
            Glide.with(holder.imageView).load(new File(mediaData.getFilePath())).into(holder.imageView);
            // The listener is set on every bind so that a recycled row opens the item it now
            // shows.
            holder.itemView.setOnClickListener(v -> openMedia(mediaData));
        }

        @Override
        public int getItemCount() {
            return mediaDataList.size();
        }
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView nameTextView;
        final TextView timeTextView;
        final TextView typeTextView;

        MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.media_item_image);
            nameTextView = itemView.findViewById(R.id.media_item_name);
            timeTextView = itemView.findViewById(R.id.media_item_time);
            typeTextView = itemView.findViewById(R.id.media_item_type);
        }
    }
}
