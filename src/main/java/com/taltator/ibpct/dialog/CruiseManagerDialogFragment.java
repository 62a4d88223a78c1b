/*
 * Builds the cruise order in chooseList, the one piece of state shared by saved-row loading,
 * adapter binding, toggle and save. The page sets the player item, preset limit, cruise index,
 * edit mode and NVR flag before show. onCreateView then clears the old choice, seeds it from the
 * database in edit mode and starts observing the paged preset list. As rows bind, saved choices
 * are swapped for the list's own items; taps change the order through toggle; save turns the list
 * into numbered rows in one transaction.
 */
package com.taltator.ibpct.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.device.PresetItem;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.AppRuntimeDatabase;
import com.taltator.ibpct.model.room.entity.PresetItemAddValue;
import com.taltator.ibpct.page.home.PtzViewModel;
import com.taltator.ibpct.player.PlayerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the presets a PTZ cruise visits, in the order they are tapped (at most the cruise's
 * preset limit; only presets that are set can be chosen). The list is the channel's presets from
 * the page's PtzViewModel. Save writes the choice as the channel's PresetItemAddValue rows, which
 * the page reads back to build the cruise, then tells the listener. In edit mode the rows saved
 * before start out chosen.
 */
public class CruiseManagerDialogFragment extends BaseDialogFragment {

    public interface CruiseManagerListener {
        void savePresetList();
    }

    private boolean editMode;
    private int cruiseIdx;
    private boolean nvr;
    private PlayerItem playerItem;
    /**
     * Left at 0, nothing can be chosen and the count reads 0/0.
     */
    private int maxChoosePresetSize;
    private CruiseManagerListener listener;

    /**
     * Order here is the cruise order: an item's index becomes its saved position and, plus one,
     * the number shown beside it.
     */
    private final List<PresetItem> chooseList = new ArrayList<>();
    /**
     * Preset numbers from saved rows that the paged list has not yet bound; each is removed the
     * first time its preset binds.
     */
    private final List<Integer> savedPresetIdxList = new ArrayList<>();
    private PresetAdapter presetAdapter;
    private TextView countTextView;

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setCruiseIdx(int cruiseIdx) {
        this.cruiseIdx = cruiseIdx;
    }

    public int getCruiseIdx() {
        return cruiseIdx;
    }

    public void setNvr(boolean nvr) {
        this.nvr = nvr;
    }

    public void setPlayerItem(PlayerItem playerItem) {
        this.playerItem = playerItem;
    }

    public void setMaxChoosePresetSize(int maxChoosePresetSize) {
        this.maxChoosePresetSize = maxChoosePresetSize;
    }

    public void setListener(CruiseManagerListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cruise_manager_layout, container, false);
        // The fragment is reused across shows, so the last show's choice and pending saved numbers
        // are dropped before the new view fills them.
        chooseList.clear();
        savedPresetIdxList.clear();
        countTextView = view.findViewById(R.id.cruise_choose_count);
        RecyclerView recyclerView = view.findViewById(R.id.cruise_preset_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        presetAdapter = new PresetAdapter();
        recyclerView.setAdapter(presetAdapter);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.dialog_sure).setOnClickListener(v -> save());
        // Without a player item the list stays empty and save only closes the dialog.
        if (playerItem != null) {
            if (editMode) {
                List<PresetItemAddValue> saved = AppDatabaseIml.getInstance().getAppRuntimeDatabase().presetItemAddValueDao()
                        .presetItemAddValueList2(playerItem.getDeviceId(), playerItem.getChannel());
                for (PresetItemAddValue item : saved) {
                    // Every saved number is queued, even one past the limit that is not chosen;
                    // such a number never matches in indexOf, so binding leaves it unchosen.
                    savedPresetIdxList.add(item.getPresetIdx());
                    PresetItem presetItem = new PresetItem();
                    presetItem.setPresetIdx(item.getPresetIdx());
                    presetItem.setPresetName(item.getPresetNameValue());
                    presetItem.setEnablePreset(item.getEnablePreset());
                    presetItem.setReadOnly(item.getReadOnly());
                    // Saved rows are taken in the order the query returns them, and only the first
                    // maxChoosePresetSize are chosen.
                    if (chooseList.size() < maxChoosePresetSize) {
                        chooseList.add(presetItem);
                    }
                }
            }
            // The view model is scoped to the activity, so the dialog sees the page's preset list;
            // observing with the view lifecycle stops updates once the view is destroyed.
            new ViewModelProvider(requireActivity()).get(PtzViewModel.class)
                    .getPresetItemLiveData(playerItem.getDeviceId(), playerItem.getChannel(), playerItem.getSource())
                    .observe(getViewLifecycleOwner(), pagingData -> presetAdapter.submitData(getViewLifecycleOwner().getLifecycle(), pagingData));
        }
        showCount();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presetAdapter = null;
        countTextView = null;
    }

    private void showCount() {
        countTextView.setText(chooseList.size() + "/" + maxChoosePresetSize);
    }

    /**
     * Matches by preset number, not by object, so an item rebuilt from a saved row and the list's
     * item for the same preset count as one; returns -1 when absent.
     */
    private int indexOf(PresetItem presetItem) {
        for (int i = 0; i < chooseList.size(); i++) {
            if (chooseList.get(i).getPresetIdx() == presetItem.getPresetIdx()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A tap on a set preset adds it at the end of the cruise, or takes it out again.
     */
    private void toggle(PresetItem presetItem) {
        // A preset that is not set (enable flag other than 1) cannot be toggled either way.
        if (presetItem.getEnablePreset() != 1) {
            return;
        }
        int index = indexOf(presetItem);
        if (index >= 0) {
            chooseList.remove(index);
        } else if (chooseList.size() < maxChoosePresetSize) {
            chooseList.add(presetItem);
        }
        showCount();
        // A full refresh is needed because removing one item renumbers every later one, and the
        // differ does not compare the chosen state.
        presetAdapter.notifyDataSetChanged();
    }

    private void save() {
        if (playerItem == null) {
            dismiss();
            return;
        }
        String deviceId = playerItem.getDeviceId();
        int channel = playerItem.getChannel();
        List<PresetItemAddValue> rows = new ArrayList<>();
        for (int i = 0; i < chooseList.size(); i++) {
            PresetItem presetItem = chooseList.get(i);
            PresetItemAddValue row = new PresetItemAddValue();
            row.setDeviceId(deviceId);
            row.setChannel(channel);
            row.setPresetIdx(presetItem.getPresetIdx());
            // The position is the item's index in chooseList, so the first preset tapped gets 0.
            row.setPosition(i);
            row.setCruiseIdx(cruiseIdx);
            row.setPresetNameValue(presetItem.getPresetName());
            row.setName(presetItem.getPresetName());
            row.setEnablePreset(presetItem.getEnablePreset());
            row.setReadOnly(presetItem.getReadOnly());
            row.setEnable(1);
            rows.add(row);
        }
        AppRuntimeDatabase database = AppDatabaseIml.getInstance().getAppRuntimeDatabase();
        // Clearing by device and channel and then inserting run in one transaction, so a failure
        // leaves the old rows; an empty choice leaves the channel with no rows.
        database.runInTransaction(() -> {
            database.presetItemAddValueDao().clearAll(deviceId, channel);
            database.presetItemAddValueDao().insertAll(rows);
        });
        dismiss();
        // The listener is told only after the rows are written, so the page reads the new rows.
        if (listener != null) {
            listener.savePresetList();
        }
    }

    private String presetName(PresetItem presetItem) {
        // A non-empty name wins; otherwise the label is followed by the number, e.g. preset 4
        // shows 5 on an NVR and 4 elsewhere.
        if (!TextUtils.isEmpty(presetItem.getPresetName())) {
            return presetItem.getPresetName();
        }
        // NVR preset numbers start at 0 on the device and at 1 on screen.
        return getString(R.string.ptz_Preset_id) + " " + (nvr ? presetItem.getPresetIdx() + 1 : presetItem.getPresetIdx());
    }

    private class PresetAdapter extends PagingDataAdapter<PresetItem, PresetViewHolder> {

        PresetAdapter() {
            super(new DiffUtil.ItemCallback<PresetItem>() {
                @Override
                public boolean areItemsTheSame(@NonNull PresetItem oldItem, @NonNull PresetItem newItem) {
                    // Items are the same when their preset numbers match; contents compare only
                    // name and enable flag, leaving the chosen marks to notifyDataSetChanged.
                    return oldItem.getPresetIdx() == newItem.getPresetIdx();
                }

                @Override
                public boolean areContentsTheSame(@NonNull PresetItem oldItem, @NonNull PresetItem newItem) {
                    return TextUtils.equals(oldItem.getPresetName(), newItem.getPresetName())
                            && oldItem.getEnablePreset() == newItem.getEnablePreset();
                }
            });
        }

        @NonNull
        @Override
        public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PresetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cruise_manager_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PresetViewHolder holder, int position) {
            PresetItem presetItem = getItem(position);
            // Paging placeholders come back null and are left unbound.
            if (presetItem == null) {
                return;
            }
            // Presets saved before start out chosen in their saved order (edit mode); the list's
            // own item takes the saved one's place when the list first shows it.
            int index = indexOf(presetItem);
            // Integer.valueOf makes this remove by value rather than by index, and each number is
            // removed only once, so later binds of the same preset do not replace the item again.
            // E.g. a saved row for preset 3 named Door at index 0 is replaced by the list's preset
            // 3, now named Gate, and save writes Gate.
            if (savedPresetIdxList.remove(Integer.valueOf(presetItem.getPresetIdx())) && index >= 0) {
                chooseList.set(index, presetItem);
            }
            holder.nameTextView.setText(presetName(presetItem));
            holder.nameTextView.setEnabled(presetItem.getEnablePreset() == 1);
            holder.orderTextView.setText(index >= 0 ? String.valueOf(index + 1) : "");
            holder.chooseImageView.setImageResource(index >= 0 ? R.mipmap.checkbox_check : R.mipmap.checkbox_normal);
            holder.itemView.setOnClickListener(v -> toggle(presetItem));
        }
    }

    private static class PresetViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameTextView;
        private final TextView orderTextView;
        private final ImageView chooseImageView;

        PresetViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.cruise_preset_name);
            orderTextView = itemView.findViewById(R.id.cruise_preset_order);
            chooseImageView = itemView.findViewById(R.id.cruise_preset_choose);
        }
    }
}
