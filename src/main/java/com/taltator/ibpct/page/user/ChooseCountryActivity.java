/*
 * Lists every country from AppLanguageViewModel's JSON array, labelled with the name column that
 * matches the app language. start() launches this page for a result. A tap sets RESULT_OK with the
 * country's domain_abbreviation under LOCATION_CODE_KEY and finishes; leaving by back sets no
 * result, so the caller sees RESULT_CANCELED.
 */
package com.taltator.ibpct.page.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.taltator.ibpct.model.CustomViewModelFactory;
import com.taltator.ibpct.page.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The country chooser: returns the chosen country's domain_abbreviation as "location_code" to
 * the page that started it with request code 323.
 */
public class ChooseCountryActivity extends BaseActivity {
    public static final int REQUEST_CODE = 323;
    public static final String LOCATION_CODE_KEY = "location_code";
    /**
     * Indexed by the value getCurrentLanguageForChangeCountry returns, 0 to 8 for these nine
     * entries. For example German gives 3, "area_german_name", while English or any unlisted
     * language gives 0, "area_name".
     */
    private static final String[] NAME_KEYS = {"area_name", "area_name_1", "area_name", "area_german_name", "area_french_name",
            "area_japanese_name", "area_korean_name", "area_spain_name", "area_russian_name"};

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ChooseCountryActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_country);
        getCustomTitleView().setTitleContent(R.string.user_country);
        AppLanguageViewModel appLanguageViewModel = new ViewModelProvider(this, CustomViewModelFactory.get()).get(AppLanguageViewModel.class);
        // A missing or unreadable country file falls back to an empty array, so the list shows no
        // rows.
        JSONArray countries = appLanguageViewModel.getCountryArray() == null ? new JSONArray() : appLanguageViewModel.getCountryArray();
        String nameKey = NAME_KEYS[appLanguageViewModel.getCurrentLanguageForChangeCountry()];
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // An anonymous subclass is needed because ViewHolder is abstract; the row keeps no
                // fields and looks up its text view at bind time.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_country_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // optString gives an empty string when a country lacks the chosen name column or
                // its domain_abbreviation.
                JSONObject country = countries.optJSONObject(position);
                ((TextView) holder.itemView.findViewById(R.id.country_name)).setText(country.optString(nameKey));
                holder.itemView.setOnClickListener(v -> {
                    setResult(RESULT_OK, new Intent().putExtra(LOCATION_CODE_KEY, country.optString("domain_abbreviation")));
                    finish();
                });
            }

            @Override
            public int getItemCount() {
                // The row count is the array length, so positions map one to one onto array
                // indexes.
                return countries.length();
            }
        });
    }
}
