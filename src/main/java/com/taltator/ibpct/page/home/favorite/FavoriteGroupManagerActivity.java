/*
 * Shows every favourite group from the local database in a list, lets the user add a group or
 * rename one through a text dialog, and deletes a group together with its items. The list mirrors
 * a Room LiveData query: groupList is refilled on each emission and the adapter redrawn. Writes
 * made on background threads therefore reach the screen only through that query, never by editing
 * groupList directly. Rows of the system default group hide their rename and delete buttons.
 */
package com.taltator.ibpct.page.home.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.EditValueDialogFragment;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.FavoriteGroup;
import com.taltator.ibpct.page.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds, renames and deletes favourite groups. The system default group stays.
 */
public class FavoriteGroupManagerActivity extends BaseActivity {

    /**
     * Filled only by the LiveData observer; the adapter and view holders only read it.
     */
    private final List<FavoriteGroup> groupList = new ArrayList<>();
    private GroupAdapter groupAdapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FavoriteGroupManagerActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_activity_favorite_manager);
        getCustomTitleView().setTitleContent(R.string.live_favorite_groups);
        RecyclerView recyclerView = findViewById(R.id.favorite_group_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        groupAdapter = new GroupAdapter();
        recyclerView.setAdapter(groupAdapter);
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        // Observed with the activity as owner, so updates stop when it is destroyed; a null
        // emission just empties the list.
        appDatabase.favoriteDao().favoriteGroupList().observe(this, favoriteGroups -> {
            groupList.clear();
            if (favoriteGroups != null) {
                groupList.addAll(favoriteGroups);
            }
            groupAdapter.notifyDataSetChanged();
        });
        findViewById(R.id.favorite_group_add).setOnClickListener(v -> editGroupName(null));
    }

    /**
     * A null group adds a new one.
     */
    private void editGroupName(FavoriteGroup group) {
        EditValueDialogFragment dialogFragment = new EditValueDialogFragment();
        // The same dialog serves both actions: a new group starts from an empty name, a rename
        // from the current one, and input is capped at 20 characters.
        dialogFragment.setTitle(getString(group == null ? R.string.live_new_group : R.string.live_rename));
        dialogFragment.setMaxInputLength(20);
        dialogFragment.setDefaultEditName(group == null ? "" : group.getGroupName());
        dialogFragment.setListener(value -> {
            // An empty name is refused with a message and false is returned, so nothing is
            // written.
            if (TextUtils.isEmpty(value)) {
                showMessage(R.string.content_null);
                return false;
            }
            AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
            // The insert or rename runs on a new thread; the list changes only when the observed
            // query emits the updated table.
            new Thread(() -> {
                if (group == null) {
                    FavoriteGroup favoriteGroup = new FavoriteGroup();
                    favoriteGroup.setGroupName(value);
                    appDatabase.favoriteDao().insertGroup(favoriteGroup);
                } else {
                    appDatabase.favoriteDao().renameGroup(group.getId(), value);
                }
            }).start();
            return true;
        });
        dialogFragment.show(getSupportFragmentManager(), "edit_favorite_group");
    }

    class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {
        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_manager_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            holder.bind(groupList.get(position));
        }

        @Override
        public int getItemCount() {
            return groupList.size();
        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameTextView;
        private final View renameView;
        private final View deleteView;

        GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.favorite_group_name);
            renameView = itemView.findViewById(R.id.favorite_group_rename);
            deleteView = itemView.findViewById(R.id.favorite_group_delete);
            // The holder reads its group from the item view's tag at click time, and bind sets
            // that tag, so a recycled row acts on the group it shows now.
            renameView.setOnClickListener(v -> editGroupName((FavoriteGroup) itemView.getTag()));
            deleteView.setOnClickListener(v -> {
                FavoriteGroup group = (FavoriteGroup) itemView.getTag();
                AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
                // The group's items and then the group itself are deleted in one transaction, so a
                // failure in either step leaves neither removed.
                new Thread(() -> appDatabase.runInTransaction(() -> {
                    appDatabase.favoriteDao().deleteGroupItems(group.getId());
                    appDatabase.favoriteDao().deleteGroup(group.getId());
                })).start();
            });
        }

        void bind(FavoriteGroup group) {
            itemView.setTag(group);
            // A group whose defaultSystem is 1 is the system default: an empty name shows the
            // default folder title, and the row gets no rename or delete button.
            boolean isSystem = group.getDefaultSystem() == 1;
            nameTextView.setText(isSystem && TextUtils.isEmpty(group.getGroupName()) ? getString(R.string.ls_MyFavoriteFolders) : group.getGroupName());
            renameView.setVisibility(isSystem ? View.GONE : View.VISIBLE);
            deleteView.setVisibility(isSystem ? View.GONE : View.VISIBLE);
        }
    }
}
