/*
 * Shows the top-level grid of payment product categories, built either from a product list cached
 * in SQLite or from a fresh server request. When the view is created it sends a request if the
 * table is empty, if the stored MID/TID differ from the current ones, if no record can be read, or
 * if the record is 24 hours old or more. Otherwise it parses the cached JSON. The fragment is its
 * own Volley listener: getProdListAllEx sends a hashed request, requestStarted shows a blocking
 * progress dialog, requestCompleted renders the categories and writes the JSON back to the cache,
 * and requestEndedWithError reports the failure. Tapping a category opens either the international
 * category screen or the domestic product list, passing on the "FromPage" value this fragment
 * received.
 */
package com.weltanor.onepay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.weltanor.onepay.Model.ProductClass;
import com.weltanor.onepay.SqliteManager.DatabaseHandler;
import com.weltanor.onepay.SqliteManager.Products;
import com.weltanor.onepay.Utils.AlertError;
import com.weltanor.onepay.Utils.DateTime;
import com.weltanor.onepay.Utils.ImageAdapter;
import com.weltanor.onepay.Utils.SHA512;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;
import com.weltanor.onepay.mVas.RequestBuilder;
import com.weltanor.onepay.mVas.StaticValue;
import com.weltanor.onepay.mVas.VolleyClient;
import com.weltanor.onepay.mVas.VolleyListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTransactions extends Fragment implements VolleyListener {
    protected View mView;
    private SharedPreferencesUtils sharedPreferencesUtils;
    private DatabaseHandler databaseHandler;
    /**
     * Cached product row read in onViewCreated; saveDataToDB reuses it to choose between update
     * and insert.
     */
    private Products existingProd;
    /**
     * Null until requestStarted first runs, which is why both result callbacks check it before
     * dismissing.
     */
    private ProgressDialog loading;
    /**
     * Origin screen taken from the "FromPage" argument; stays empty when the fragment has no
     * arguments.
     */
    private String fromPage;
    /**
     * Set to this fragment in onViewCreated and handed to VolleyClient, so responses arrive at the
     * callbacks below.
     */
    private VolleyListener volleylistener;

    public FragmentTransactions() {
        // Required empty public constructor
        sharedPreferencesUtils = new SharedPreferencesUtils();
        fromPage = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_menu_transaction, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getProdListAllEx();
                // The spinner is cleared as soon as the request is queued, not when it answers;
                // the progress dialog covers the wait.
                pullToRefresh.setRefreshing(false);

            }
        });

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            fromPage = bundle.getString("FromPage");
        }

        final Button favBtn = (Button) mView.findViewById(R.id.fav);
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new FragmentFavouritePayeeList();
                Bundle bundle = new Bundle();
                bundle.putString("FromPage", "Transaction");

                fragment.setArguments(bundle);
                // Replaces whatever occupies this view's parent container, so the fragment must
                // still be attached when clicked; the back stack entry lets Back return here.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(((ViewGroup) (getView().getParent())).getId(), fragment, "fragmentFav")
                        .addToBackStack(null).commit();
            }
        });
        // The favourites shortcut is hidden when this screen was itself opened from the favourite
        // list.
        if (fromPage.equals("Favourite")) {
            favBtn.setVisibility(View.GONE);
        } else {
            favBtn.setVisibility(View.VISIBLE);
        }

        volleylistener = this;

        databaseHandler = DatabaseHandler.getInstance(mView.getContext());
        // An empty product table always means a network fetch, skipping the freshness checks
        // below.
        if (databaseHandler.countProd() <= 0) {
            getProdListAllEx();
        } else {
            try {
                String prevMid = sharedPreferencesUtils.getStringSharedPreferences(mView.getContext(), sharedPreferencesUtils.MY_PREFS_PREV_INFO, sharedPreferencesUtils.PREFS_MID);
                String prevTid = sharedPreferencesUtils.getStringSharedPreferences(mView.getContext(), sharedPreferencesUtils.MY_PREFS_PREV_INFO, sharedPreferencesUtils.PREFS_TID);
                String MID = sharedPreferencesUtils.getStringSharedPreferences(mView.getContext(), sharedPreferencesUtils.MY_PREFS_INFO, sharedPreferencesUtils.PREFS_MID);
                String TID = sharedPreferencesUtils.getStringSharedPreferences(mView.getContext(), sharedPreferencesUtils.MY_PREFS_INFO, sharedPreferencesUtils.PREFS_TID);
                // Cached products are reused only when the MID and TID saved under the
                // previous-info preferences match the current ones; any difference triggers a new
                // request.
                if (prevMid.equals(MID) && prevTid.equals(TID)) {
                    existingProd = databaseHandler.getProd();

                    if (existingProd != null) {
                        if (comparePreviousDataDateTime(existingProd.getDate())) {
                            //call request API because stored data is 24 hours old or more
                            getProdListAllEx();
                        } else {
                            //load existing SQLite Data
                            JSONArray product = new JSONArray(existingProd.getData());
                            viewProuctsByCategory(product);
                        }
                    } else {
                        //call request API
                        getProdListAllEx();
                    }
                } else {
                    //call request API
                    getProdListAllEx();
                }
            } catch (JSONException e) {
                // A cached string that fails to parse leaves the grid empty and sends no request.
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns true when previousDate is at least 24 hours before now, e.g. 25 hours gives true and
     * 23 gives false. The current time is formatted with DateTime.dateTimeFormat, the same format
     * constant saveDataToDB passes when stamping the row.
     */
    private boolean comparePreviousDataDateTime(String previousDate) {
        boolean getData = false;

        DateTime dateTime = new DateTime();
        String currentDate = dateTime.getDateTime(DateTime.dateTimeFormat);

        long milliSec = dateTime.compareTwoDate(currentDate, previousDate);
        long hour = dateTime.convertHourFromMilli(milliSec);
        if (hour >= 24) {
            getData = true;
        }
        return getData;
    }

    /**
     * Builds and sends the product-list request from the session, MID, TID, channel and auth key
     * held in shared preferences. The response is handled asynchronously by the VolleyListener
     * callbacks in this class.
     */
    private void getProdListAllEx() {
        String SessionID = sharedPreferencesUtils.getStringSharedPreferences(getActivity().getApplicationContext(), SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_SESSIONID);
        String MID = sharedPreferencesUtils.getStringSharedPreferences(getActivity().getApplicationContext(), SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_MID);
        String TID = sharedPreferencesUtils.getStringSharedPreferences(getActivity().getApplicationContext(), SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_TID);
        String AuthKey = sharedPreferencesUtils.getStringSharedPreferences(getActivity().getApplicationContext(), SharedPreferencesUtils.MY_PREFS_AUTH, SharedPreferencesUtils.PREFS_AUTH_KEY);
        String channel = sharedPreferencesUtils.getStringSharedPreferences(getActivity().getApplicationContext(), SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_CHANNEL);
        // A missing or empty stored auth key falls back to RequestBuilder's default key so the
        // hash can still be computed.
        if (AuthKey == null || AuthKey.isEmpty()) {
            AuthKey = RequestBuilder.default_sAuthKey;
        }

        RequestBuilder requestBuilder = new RequestBuilder();
        // A new reference ID is generated on every call, so the hash below differs even when every
        // other input is unchanged.
        String refID = requestBuilder.generateRefID();

        SHA512 sha512 = new SHA512();
        // The hash input joins SessionID, AuthKey, channel, MID and refID in exactly that order;
        // TID is not part of it and is only sent in the request body.
        String salt = sha512.hash(SessionID + AuthKey + channel + MID + refID);

        JSONObject jsonObject = requestBuilder.getProdListAllEx(SessionID, salt, channel, TID, MID, refID);

        VolleyClient volleyClient = new VolleyClient(getActivity().getApplicationContext(), volleylistener);
        volleyClient.request(RequestBuilder.opName_getProdLists, jsonObject);
    }

    /**
     * Collapses the product array into one tile per category, keeping the first product seen for
     * each. Every non-domestic product becomes the single StaticValue.INT tile. For example,
     * products in categories A (domestic), A (domestic), B (international) and C (international)
     * yield two tiles: A, and INT named after the B product.
     */
    private void viewProuctsByCategory(JSONArray product) {
        try {
            Set<String> CatType = new HashSet<>();
            final ArrayList<ProductClass> products = new ArrayList<ProductClass>();
            for (int i = 0; i < product.length(); i++) {
                String catType = product.getJSONObject(i).getString(StaticValue.CAT_TYPE);
                // Replacing the category with INT before the duplicate check makes all
                // international products share one tile.
                if (product.getJSONObject(i).getInt(StaticValue.IS_DOMESTIC_PROD) == 0) {
                    catType = StaticValue.INT;
                }
                if (!CatType.contains(catType)) {
                    CatType.add(catType);
                    // List order follows the first appearance of each category in the array; the
                    // set is used only for membership tests.
                    products.add(new ProductClass(
                            catType,
                            product.getJSONObject(i).getString(StaticValue.CAT_NAME),
                            product.getJSONObject(i).getInt(StaticValue.IS_DOMESTIC_PROD)));
                }
            }
            GridView view = (GridView) mView.findViewById(R.id.gridview);
            view.setAdapter(new ImageAdapter(getActivity().getApplicationContext(), products, true));
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int pos,
                                        long id) {

                    // An INT tile carries a domestic flag of 0 because that flag is what put the
                    // product under INT.
                    if (products.get(pos).getDomestic() == 0) {//Go to international
                        Intent i = new Intent(getActivity().getApplicationContext(), InternationalCategory.class);
                        i.putExtra("FromPage", fromPage);
                        startActivity(i);
                    } else {//domestic product show domestic product list
                        Intent i = new Intent(getActivity().getApplicationContext(), ProductLists.class);
                        // The domestic list receives the tile's value unprefixed, whereas
                        // InternationalCategory prefixes its categories with "I".
                        i.putExtra(StaticValue.CATEGORY_TYPE, products.get(pos).getImgID());
                        i.putExtra("FromPage", fromPage);
                        startActivity(i);
                    }
                }
            });


        } catch (JSONException e) {
            // A JSON error stops building tiles and leaves the grid unchanged; callers still
            // continue after this returns.
            e.printStackTrace();
        }
    }

    @Override
    public void requestStarted() {
        // A new non-cancelable dialog is created for each request, so the grid cannot be used
        // until a callback dismisses it.
        loading = new ProgressDialog(getActivity());
        loading.setMessage("Loading...");
        loading.setCancelable(false);
        loading.show();
    }

    @Override
    public void requestCompleted(JSONObject jsonObject) {
        try {
            if (loading != null) {
                loading.dismiss();
            }
            Log.v("TAG", "-----GET PROD LIST SUCCESS-----");
            Log.v("TAG", jsonObject.toString());

            // An empty ErrMsg means success; a missing ErrMsg key throws and is caught below,
            // after the dialog is already dismissed.
            String ErrMsg = jsonObject.getString("ErrMsg");
            if (ErrMsg.isEmpty()) {
                JSONArray product = jsonObject.getJSONArray("ProdInfo");
                viewProuctsByCategory(product);
                // viewProuctsByCategory catches its own JSON errors, so the raw array is saved
                // even if building the tiles failed.
                saveDataToDB(product.toString());
            } else {
                dialogMessage(getResources().getString(R.string.title_get_all_prod_failed), ErrMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(VolleyError volleyError) {
        Log.v("TAG", "VOLLEY ERROR");
        if (loading != null) {
            loading.dismiss();
        }
        NetworkResponse networkResponse = volleyError.networkResponse;
        Log.v("TAG", "network response: " + networkResponse);
        // With no network response, as on a timeout or no connection, only Volley's message is
        // shown; otherwise the HTTP status is prefixed, e.g. "Status Code: 500: " followed by the
        // message.
        if (volleyError.networkResponse == null) {
            dialogMessage(getResources().getString(R.string.title_get_all_prod_failed), volleyError.getMessage());
        } else {
            dialogMessage(getResources().getString(R.string.title_get_all_prod_failed), "Status Code: " + networkResponse.statusCode + ": " + volleyError.getMessage());
        }
    }

    private void dialogMessage(String title, String message) {
        AlertError error = new AlertError();
        error.prompt(getActivity(), title, message, false);
    }

    private void saveDataToDB(String data) {
        DateTime dateTime = new DateTime();
        // This timestamp is what comparePreviousDataDateTime reads on a later visit to decide
        // whether the cache is stale.
        String date = dateTime.getDate(DateTime.dateTimeFormat);
        // Inserts a row only when the table holds none. Otherwise it overwrites the stored row,
        // keyed by its id, so a refresh never adds a second row.
        if (existingProd == null) {
            // existingProd is only set when onViewCreated took the matching MID/TID path, so it is
            // read again here for the first-fetch and changed-terminal cases.
            existingProd = databaseHandler.getProd();
        }
        if (existingProd == null) {//no stored product record
            databaseHandler.addProd(new Products(date, data));
        } else {
            databaseHandler.updateProd(new Products(existingProd.getId(), date, data));
        }
    }

}
