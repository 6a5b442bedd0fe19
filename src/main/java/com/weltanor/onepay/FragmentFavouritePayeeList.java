/*
 * Fragment listing the merchant's saved favourite payees from a GetFavBill request. onViewCreated
 * reads FromPage, wires the list tap and the Add button, then sends the request. requestCompleted
 * replaces favInfo with the reply's FavInfo array and builds the rows from it in the same order,
 * so a row position indexes favInfo. A tap either builds a ProductDetail intent from the stored
 * product entries that share the favourite's ProdCode, or hands the favourite's JSON to
 * ManageFavouritePayee. An expired session ends in a logout that restarts Login in a new task.
 */
package com.weltanor.onepay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.weltanor.onepay.Model.FavouritePayeeClass;
import com.weltanor.onepay.SqliteManager.DatabaseHandler;
import com.weltanor.onepay.SqliteManager.Products;
import com.weltanor.onepay.Utils.AlertError;
import com.weltanor.onepay.Utils.SHA512;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;
import com.weltanor.onepay.mVas.RequestBuilder;
import com.weltanor.onepay.mVas.StaticValue;
import com.weltanor.onepay.mVas.VolleyClient;
import com.weltanor.onepay.mVas.VolleyListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved favourite payees (GetFavBill). From the catalogue ("Transaction") a tap pays the
 * favourite; otherwise it opens the favourite for rename or delete. Add opens the catalogue in
 * "Favourite" mode.
 */
public class FragmentFavouritePayeeList extends Fragment implements VolleyListener {
    protected View mView;
    /**
     * Stays "" when there are no arguments. Dashboard passes "Dashboard", and only "Transaction"
     * selects the pay path.
     */
    private String fromPage = "";
    private ProgressDialog loading;
    private ListView listView;
    /**
     * Empty until a successful reply replaces it; entry i backs row i of the list.
     */
    private JSONArray favInfo = new JSONArray();
    private SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();

    public FragmentFavouritePayeeList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_favourite_payee_list, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // getString can return null here; the "Transaction".equals check below treats null
            // like any other value that is not "Transaction".
            fromPage = bundle.getString("FromPage");
        }

        listView = (ListView) mView.findViewById(R.id.favList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Any JSONException from this tap is only printed, including the one
                    // payFavourite throws when no stored product matches.
                    JSONObject fav = favInfo.getJSONObject(position);
                    if ("Transaction".equals(fromPage)) {
                        payFavourite(fav);
                    } else {
                        Intent i = new Intent(getActivity(), ManageFavouritePayee.class);
                        i.putExtra("favouriteDetail", fav.toString());
                        startActivity(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        Button addBtn = (Button) mView.findViewById(R.id.addFav);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new FragmentTransactions();
                Bundle bundle = new Bundle();
                bundle.putString("FromPage", "Favourite");

                fragment.setArguments(bundle);
                // Replaces whatever fills this fragment's parent container, so the catalogue opens
                // in the same place, and Back returns here.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(((ViewGroup) getView().getParent()).getId(), fragment)
                        .addToBackStack(null).commit();
            }
        });

        getFavPayee();
    }

    /**
     * Builds and sends the GetFavBill request from the session values in the info preferences and
     * the auth key in the auth preferences; the reply arrives in requestCompleted or
     * requestEndedWithError.
     */
    private void getFavPayee() {
        String sessionID = sharedPreferencesUtils.getStringSharedPreferences(getActivity(), SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_SESSIONID);
        String mid = sharedPreferencesUtils.getStringSharedPreferences(getActivity(), SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_MID);
        String channel = sharedPreferencesUtils.getStringSharedPreferences(getActivity(), SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_CHANNEL);
        String authKey = sharedPreferencesUtils.getStringSharedPreferences(getActivity(), SharedPreferencesUtils.MY_PREFS_AUTH, SharedPreferencesUtils.PREFS_AUTH_KEY);

        RequestBuilder requestBuilder = new RequestBuilder();
        String refID = requestBuilder.generateRefID();
        // Same order as the balance query: session ID, auth key, MID, then the RefID that is also
        // sent.
        String hash = new SHA512().hash(sessionID + authKey + mid + refID);

        JSONObject jsonObject = requestBuilder.getFavPayee(sessionID, hash, channel, refID, mid, "");
        // The client gets the application context, but its listener is this fragment, so the
        // callbacks still come here.
        new VolleyClient(getActivity().getApplicationContext(), this).request(RequestBuilder.opName_getFavPayee, jsonObject);
    }

    /**
     * Opens ProductDetail prefilled from the favourite, with the stored entries of its product.
     * With no stored entry of that product, getJSONObject(0) throws and the tap only logs.
     */
    private void payFavourite(JSONObject fav) throws JSONException {
        // Collects every stored entry whose ProdCode equals FavProdCode; for example, a favourite
        // with code "X" and three stored "X" entries passes all three to ProductDetail.
        JSONArray productList = new JSONArray();
        Products prod = DatabaseHandler.getInstance(getActivity()).getProd();
        if (prod != null) {
            JSONArray product = new JSONArray(prod.getData());
            for (int i = 0; i < product.length(); i++) {
                if (product.getJSONObject(i).getString("ProdCode").equals(fav.getString("FavProdCode"))) {
                    productList.put(product.getJSONObject(i));
                }
            }
        }

        // The first match supplies the category, description and image that ProductDetail shows.
        JSONObject first = productList.getJSONObject(0);
        Intent i = new Intent(getActivity(), ProductDetail.class);
        i.putExtra("favouriteDetail", fav.toString());
        i.putExtra(StaticValue.CATEGORY_TYPE, first.getString(StaticValue.CAT_TYPE));
        i.putExtra(StaticValue.PRODUCT_DESC, first.getString(StaticValue.PRODUCT_DESC));
        i.putExtra(StaticValue.IMG_ID, first.getString(StaticValue.IMG_ID));
        i.putExtra(StaticValue.PRODUCT_LIST, productList.toString());
        startActivity(i);
    }

    @Override
    public void requestStarted() {
        loading = new ProgressDialog(getActivity());
        loading.setMessage("Loading...");
        loading.setCancelable(false);
        loading.show();
    }

    @Override
    public void requestCompleted(JSONObject response) {
        try {
            if (loading != null) {
                loading.dismiss();
            }
            Log.v("TAG", "-----GET FAV SUCCESS-----");
            Log.v("TAG", response.toString());

            String errMsg = response.getString("ErrMsg");
            if (errMsg.isEmpty()) {
                // Each entry must carry all seven Fav fields. A missing one throws JSONException,
                // which is only printed, and then no new adapter is set.
                favInfo = response.getJSONArray("FavInfo");
                ArrayList<FavouritePayeeClass> favs = new ArrayList<FavouritePayeeClass>();
                for (int i = 0; i < favInfo.length(); i++) {
                    JSONObject fav = favInfo.getJSONObject(i);
                    favs.add(new FavouritePayeeClass(
                            fav.getString("FavTxnID"),
                            fav.getString("FavNickName"),
                            fav.getString("FavProdName"),
                            fav.getString("FavProdCode"),
                            fav.getString("FavProdSubCode"),
                            fav.getString("FavBeneAcctNo"),
                            fav.getString("FavBeneAmt")));
                }
                // The layout resource is 0 because getView inflates its own row layout, and reuses
                // convertView when one is given.
                listView.setAdapter(new ArrayAdapter<FavouritePayeeClass>(getActivity(), 0, favs) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.favourite_payee_adapter, parent, false);
                        }
                        FavouritePayeeClass fav = getItem(position);
                        ((TextView) convertView.findViewById(R.id.nickName)).setText(fav.getNickName());
                        ((TextView) convertView.findViewById(R.id.prodName)).setText(fav.getProdName().toUpperCase());
                        ((TextView) convertView.findViewById(R.id.accNo)).setText(fav.getBeneAcctNo());
                        return convertView;
                    }
                });
            } else if (Logout.checkSession(errMsg)) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                final View promptView = inflater.inflate(R.layout.activity_prompt, null);
                ((TextView) promptView.findViewById(R.id.title)).setText(getResources().getString(R.string.title_session_exp));
                ((TextView) promptView.findViewById(R.id.promptMsg)).setText(getResources().getString(R.string.session_exp));

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setView(promptView);
                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        doLogout();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                dialogMessage(getResources().getString(R.string.title_get_fav_failed), errMsg);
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
        // With no HTTP response only the message is shown; otherwise the status code is put in
        // front of it.
        if (volleyError.networkResponse == null) {
            dialogMessage(getResources().getString(R.string.title_get_fav_failed), volleyError.getMessage());
        } else {
            dialogMessage(getResources().getString(R.string.title_get_fav_failed), "Status Code: " + networkResponse.statusCode + ": " + volleyError.getMessage());
        }
    }

    /**
     * The listener is an anonymous class because this fragment is not a LogoutListener; on success
     * Login starts in a cleared new task.
     */
    private void doLogout() {
        new Logout(getActivity(), new LogoutListener() {
            @Override
            public void logoutSuccess() {
                Intent intent = new Intent(getActivity(), Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void logoutEndedWithError(String errorMsg) {
                dialogMessage(getResources().getString(R.string.logout_failed), errorMsg);
            }
        }).doLogout("");
    }

    private void dialogMessage(String title, String message) {
        new AlertError().prompt(getActivity(), title, message, false);
    }
}
