/*
 * Keeps a working copy of the stored place list and a list of search results, each shown by its
 * own adapter, and reports back through one result intent. Every edit of the search text runs
 * search. search clears the old results and swaps the results list with the saved places. For a
 * non-empty query it asks the local search first and then the online geocode. Both answers merge
 * through addResults. Tapping a result stores it and reloads the saved list. Tapping a saved place
 * returns it and closes the screen. Deletes made through LocationAdapter come back through
 * onAddressesChanged.
 */
package com.ixdelor.weather.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixdelor.weather.R;
import com.ixdelor.weather.adapter.LocationAdapter;
import com.ixdelor.weather.adapter.SearchResultAdapter;
import com.ixdelor.weather.database.ApplicationModules;
import com.ixdelor.weather.database.Preference;
import com.ixdelor.weather.database.PreferenceHelper;
import com.ixdelor.weather.models.FamousCity;
import com.ixdelor.weather.models.Location.Address;
import com.ixdelor.weather.models.search.SearchAddress;
import com.ixdelor.weather.request.RequestSender;
import com.ixdelor.weather.request.RequestType;
import com.ixdelor.weather.request.UrlBuilder;
import com.ixdelor.weather.util.WeatherUtils;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

/**
 * My locations: the saved places, a search that adds a place, and the current-location switch.
 * MainActivity starts it for request 110 and reads back KEY_ADDRESS_LIST_BE_CHANGED when the list
 * or the switch changed, and KEY_FORMATTED_ADDRESS when a saved place was tapped to be shown.
 */
public class MyLocationActivity extends BaseActivity implements LocationAdapter.OnChangeListener {

    private EditText searchText;
    private ListView searchList;
    /**
     * Shown only while the query is empty; search swaps it with searchList.
     */
    private View myLocationsLayout;
    private TextView selectText;
    private View deleteSelectedView;

    // Preference's own list, so LocationAdapter's positions are those of the stored list.
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Merged answers of the local search and the geocode for the current query; addResults keeps
     * their formatted addresses unique, and SearchResultAdapter's positions index into it.
     */
    private ArrayList<Address> searchResults = new ArrayList<>();
    private LocationAdapter locationAdapter;
    private SearchResultAdapter searchAdapter;
    /**
     * Mirrors the adapter's mode so the select text can toggle it.
     */
    private boolean selectMode = false;

    /**
     * One intent for the whole stay: markListChanged and showAddress both add extras to it, so a
     * result can carry the change flag and a chosen address together.
     */
    private final Intent resultIntent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);

        Toolbar toolbar = findViewById(R.id.toolbar_my_location);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchText = findViewById(R.id.et_search_location);
        searchList = findViewById(R.id.lv_search_result);
        myLocationsLayout = findViewById(R.id.ll_my_locations);
        selectText = findViewById(R.id.tv_select_locations);
        deleteSelectedView = findViewById(R.id.tv_delete_selected);
        RecyclerView locationList = findViewById(R.id.rv_my_location);
        SwitchCompat currentLocationSwitch = findViewById(R.id.switch_current_location);

        // The adapter is handed this same list object, so reloadAddresses refills it in place
        // instead of replacing it.
        addresses.addAll(Preference.getAddressList(this));
        // isLongClick is ignored, so short and long taps on a saved place both return it.
        locationAdapter = new LocationAdapter(this, addresses, false, (v, position, isLongClick) -> showAddress(position), this);
        locationList.setLayoutManager(new LinearLayoutManager(this));
        locationList.setAdapter(locationAdapter);

        searchAdapter = new SearchResultAdapter(this, searchResults, (v, position, isLongClick) -> addSearchResult(position));
        searchList.setAdapter(searchAdapter);

        // The switch starts from the stored flag; each change is saved at once and also counts as
        // a list change for MainActivity.
        currentLocationSwitch.setChecked(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this));
        currentLocationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", isChecked, this);
            markListChanged();
        });

        selectText.setOnClickListener(v -> setSelectMode(!selectMode));
        deleteSelectedView.setOnClickListener(v -> {
            // In select mode the adapter deletes the whole selection and ignores the position.
            if (!locationAdapter.isSelectionEmpty()) locationAdapter.confirmDelete(0);
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the reset to empty in addSearchResult, which
                // brings the saved places back into view.
                search(s.toString().trim());
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed, so onBackAction and any result already set apply.
        onBackPressed();
        return true;
    }

    /**
     * Compared with the query an answer was made for, so answers that arrive after the text
     * changed are dropped.
     */
    private String currentQuery() {
        return searchText.getText().toString().trim();
    }

    /**
     * An empty query shows the saved places again and asks nobody. Otherwise the offline search
     * answers first, then the online geocode adds the places it finds.
     */
    private void search(String query) {
        // Old results are cleared first so they never show under a newer query while its answers
        // are pending.
        searchResults.clear();
        searchAdapter.notifyDataSetChanged();
        searchList.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
        myLocationsLayout.setVisibility(query.isEmpty() ? View.VISIBLE : View.GONE);
        if (query.isEmpty()) return;

        // The geocode request is sent only after the local answer, and only while that query is
        // still current; onSuccess treats its third argument as the query it answers.
        ApplicationModules.getInstants().searchLocal(this, query, (searched, found) -> {
            // A later keystroke has made this answer stale.
            if (!searched.equals(currentQuery())) return;
            addResults(found);
            new RequestSender().sendRequestWithTag(UrlBuilder.buildGeocodeUrl(searched), "SEARCH_ADDRESS", true, this, RequestType.ADDRESS_DETAILS, searched);
        });
    }

    /**
     * An address whose formatted address is already listed is skipped. Example: local search gives
     * A and B, the geocode gives B and C; the list ends A, B, C.
     */
    private void addResults(List<Address> found) {
        for (Address address : found) {
            boolean listed = false;
            for (Address result : searchResults) {
                if (result.getFormatted_address().equals(address.getFormatted_address())) listed = true;
            }
            if (!listed) searchResults.add(address);
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * The geocode answer: its results have the shape of Address. They are shown and kept for the
     * offline search under the query text.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(RequestType requestType, String jsonResponse, String query) {
        // An answer for a query the user has since changed is neither shown nor saved.
        if (!query.equals(currentQuery())) return;
        try {
            List<Address> found = new ArrayList<>();
            SearchAddress searchAddress = new SearchAddress();
            searchAddress.key = query;
            searchAddress.results = new ArrayList<>();
            // Each entry of the results array is read twice: as an Address to show, and as a
            // FamousCity of name and coordinates for the offline store.
            for (JsonElement element : JsonParser.parseString(jsonResponse).getAsJsonObject().getAsJsonArray("results")) {
                Address address = new Gson().fromJson(element, Address.class);
                found.add(address);

                FamousCity city = new FamousCity();
                city.address_name = address.getFormatted_address();
                city.latitude = address.getGeometry().getLocation().getLat();
                city.longitude = address.getGeometry().getLocation().getLng();
                searchAddress.results.add(city);
            }
            addResults(found);
            // Saved on an io thread; the outcome is only logged, and a failure leaves the shown
            // results as they are.
            ApplicationModules.getInstants().saveAddressSearched(this, searchAddress)
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> DebugLog.logd("saved search: " + query), error -> DebugLog.loge(error));
        } catch (Exception e) {
            // A parse failure anywhere in the loop drops the whole answer: nothing is added or
            // saved, and the local results remain.
            DebugLog.loge(e);
        }
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
        // The offline results stay.
        DebugLog.loge("search error " + errorCode + ": " + message);
    }

    /**
     * Order matters: the place is stored, the list is reloaded from storage, then the query is
     * cleared, which runs search with an empty query.
     */
    private void addSearchResult(int position) {
        Preference.saveAddress(this, searchResults.get(position));
        reloadAddresses();
        markListChanged();
        WeatherUtils.setKeyboardVisible(this, false);
        searchText.setText("");
    }

    private void showAddress(int position) {
        // The position comes from LocationAdapter, which shows this same list.
        resultIntent.putExtra("KEY_FORMATTED_ADDRESS", addresses.get(position).getFormatted_address());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Entering or leaving select mode also shows or hides the delete action.
     */
    private void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        locationAdapter.setSelectMode(selectMode);
        selectText.setText(selectMode ? R.string.txt_done_selecting : R.string.txt_select_locations);
        deleteSelectedView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
    }

    /**
     * A single delete has already left the adapter's list as stored; a delete in select mode
     * removed entries from storage only, so the list is read again.
     */
    @Override
    public void onAddressesChanged() {
        reloadAddresses();
        markListChanged();
    }

    private void reloadAddresses() {
        addresses.clear();
        addresses.addAll(Preference.getAddressList(this));
        locationAdapter.notifyDataSetChanged();
    }

    /**
     * RESULT_OK stays set even if the user then leaves with back, so MainActivity still reloads.
     */
    private void markListChanged() {
        resultIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        setResult(RESULT_OK, resultIntent);
    }
}
