/*
 * Lists the e-mail logins saved on the phone and switches to one by logging in again with its
 * stored account and password. The list comes from a Room LiveData over the login accounts. That
 * LiveData rebuilds the shared accounts list and refreshes the adapter whenever the table changes.
 * A tap on any row except the current user's runs LoginViewModel.login, and an empty result
 * message opens HomeActivity and closes this page. Adding an account sets
 * Repository.currentAddAccountMode to 1 and opens LoginActivity.
 */
package com.taltator.ibpct.page.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.LoginAccount;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.page.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts logged in on this phone before: tapping one logs in with it; "add" opens the login
 * page to add another account.
 */
public class SwitchAccountActivity extends BaseActivity {
    /**
     * Backing list for the adapter: read in onBindViewHolder and getItemCount, and refilled in
     * place by the Room observer on the main thread.
     */
    private final List<LoginAccount> accounts = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, SwitchAccountActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);
        getCustomTitleView().setTitleContent(R.string.change_account);
        LoginViewModel loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        loginViewModel.getLoginLiveData().observe(this, msg -> {
            dismissLoading();
            if (TextUtils.isEmpty(msg)) {
                HomeActivity.start(this);
                finish();
            } else {
                showMessage(msg);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; row
                // views are looked up by id on every bind instead of being cached.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.account_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                LoginAccount account = accounts.get(position);
                // Rows are matched to the logged-in user by userId, not by account text. The
                // current row shows its marker and ignores taps, so the user can't log in again as
                // the same account from here.
                boolean current = TextUtils.equals(account.userId, Repository.getInstance().getCurrentLoginUserId());
                ((TextView) holder.itemView.findViewById(R.id.account_name)).setText(account.account);
                holder.itemView.findViewById(R.id.account_current).setVisibility(current ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(v -> {
                    if (!current) {
                        showLoading();
                        loginViewModel.login(account.account, account.password);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return accounts.size();
            }
        };
        recyclerView.setAdapter(adapter);
        AppDatabaseIml.getInstance().getAppDatabase().loginAccountDao().queryAll().observe(this, list -> {
            // Cleared and refilled on each emission, so a login saved while this page is open (for
            // example by LoginViewModel.login) appears without reopening it.
            accounts.clear();
            for (LoginAccount account : list) {
                // Only e-mail accounts can log in again from here.
                if (account.loginType == 1) {
                    accounts.add(account);
                }
            }
            adapter.notifyDataSetChanged();
        });
        findViewById(R.id.add).setOnClickListener(v -> {
            Repository.currentAddAccountMode = 1;
            LoginActivity.start(this);
        });
    }
}
