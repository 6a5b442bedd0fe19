/*
 * Activity that shows one category's products as a grid of tiles. onCreate parses the stored
 * product JSON and groups the entries of the category named in the intent by ProdCode. It then
 * fills two parallel lists, tiles and groups, at the same index, so a tapped grid position picks
 * both. In "Favourite" mode a tap sends the product code and subcode from the group's first entry
 * to AddFavouritePayee; otherwise the whole group goes to ProductDetail. With no stored data an
 * error prompt is shown instead.
 */
package com.weltanor.onepay;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.weltanor.onepay.Model.ProductClass;
import com.weltanor.onepay.SqliteManager.DatabaseHandler;
import com.weltanor.onepay.SqliteManager.Products;
import com.weltanor.onepay.Utils.AlertError;
import com.weltanor.onepay.Utils.ImageAdapter;
import com.weltanor.onepay.mVas.StaticValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the products of one category from the stored product JSON, one tile per ProdCode in the
 * order first seen. A tap opens the product, or in "Favourite" mode the add-favourite form.
 */
public class ProductLists extends AppCompatActivity {
    /**
     * Null when the intent has no FromPage; "Favourite".equals handles that and opens
     * ProductDetail.
     */
    private String fromPage = "";
    /**
     * If the intent has no category, no entry's CAT_TYPE equals null, so the grid stays empty.
     */
    private String category = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_lists);
        setUpToolbar();
        category = getIntent().getStringExtra(StaticValue.CATEGORY_TYPE);
        fromPage = getIntent().getStringExtra("FromPage");

        try {
            Products prod = DatabaseHandler.getInstance(this).getProd();
            if (prod != null) {
                JSONArray product = new JSONArray(prod.getData());

                // Entries of this category grouped by ProdCode; LinkedHashMap keeps first-seen order.
                Map<String, JSONArray> groups = new LinkedHashMap<>();
                for (int i = 0; i < product.length(); i++) {
                    JSONObject entry = product.getJSONObject(i);
                    // Only exact matches count; for example, entries with categories "A", "B", "A"
                    // and code "P" in both "A" entries give one tile for "A" that holds two
                    // entries.
                    if (entry.getString(StaticValue.CAT_TYPE).equals(category)) {
                        String prodCode = entry.getString("ProdCode");
                        if (!groups.containsKey(prodCode)) {
                            groups.put(prodCode, new JSONArray());
                        }
                        groups.get(prodCode).put(entry);
                    }
                }

                final ArrayList<ProductClass> products = new ArrayList<ProductClass>();
                final ArrayList<JSONArray> productGroups = new ArrayList<JSONArray>();
                for (JSONArray group : groups.values()) {
                    // A group is created only when an entry is added to it, so index 0 always
                    // exists; that entry names the tile and gives its image.
                    JSONObject first = group.getJSONObject(0);
                    products.add(new ProductClass(first.getString(StaticValue.IMG_ID), first.getString(StaticValue.PRODUCT_DESC)));
                    productGroups.add(group);
                }

                GridView view = (GridView) findViewById(R.id.gridview);
                view.setAdapter(new ImageAdapter(this, products, false));
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int pos,
                                            long id) {
                        try {
                            JSONArray group = productGroups.get(pos);
                            if ("Favourite".equals(fromPage)) {
                                Intent i = new Intent(ProductLists.this, AddFavouritePayee.class);
                                i.putExtra(StaticValue.CATEGORY_TYPE, category);
                                i.putExtra("prodName", products.get(pos).getProdName());
                                // Only the first entry's code and subcode are passed, even when
                                // the group holds several entries.
                                i.putExtra("prodCode", group.getJSONObject(0).getString("ProdCode"));
                                i.putExtra("prodSubCode", group.getJSONObject(0).getString("ProdSubCode"));
                                i.putExtra("accNo", "");
                                startActivity(i);
                            } else {
                                Intent i = new Intent(ProductLists.this, ProductDetail.class);
                                i.putExtra(StaticValue.CATEGORY_TYPE, category);
                                i.putExtra(StaticValue.PRODUCT_DESC, products.get(pos).getProdName());
                                i.putExtra(StaticValue.IMG_ID, products.get(pos).getImgID());
                                // The whole group is passed as a string, so ProductDetail receives
                                // every entry that shares this ProdCode.
                                i.putExtra(StaticValue.PRODUCT_LIST, group.toString());
                                startActivity(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {//no stored product data
                AlertError error = new AlertError();
                error.prompt(this,
                        getResources().getString(R.string.failed_populate_data), true);
            }
        } catch (JSONException e) {
            // Malformed stored JSON is only logged and leaves the grid empty.
            e.printStackTrace();
        }
    }

    /**
     * Back finishes this activity, and the key is still passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on Back and still returns whatever super reports for the key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                kill_activity();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void kill_activity() {
        finish();
    }

    /**
     * Shows the up arrow, tinted white, in place of the title; onSupportNavigateUp turns it into
     * Back.
     */
    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The toolbar arrow behaves like Back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
