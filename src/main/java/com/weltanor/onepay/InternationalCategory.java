/*
 * Lists international product categories using the product JSON that FragmentTransactions caches
 * in SQLite, with no network call. onCreate parses the stored array and keeps one tile per
 * category type among products flagged non-domestic. It maps known type codes to display names and
 * drops the first character of the type for the tile. Tapping a tile opens ProductLists with the
 * category re-prefixed by "I", and forwards FromPage when one was given. An error prompt appears
 * when nothing is cached or the cached array is empty.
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
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class InternationalCategory extends AppCompatActivity {
    private String fromPage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_category);
        setUpToolbar();
        fromPage = getIntent().getStringExtra("FromPage");

        try {
            Set<String> CatType = new HashSet<>();
            final ArrayList<ProductClass> products = new ArrayList<ProductClass>();
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(this);
            Products prod = databaseHandler.getProd();
            if (prod != null) {
                JSONArray product = new JSONArray(prod.getData());

                // A non-empty array with no international products still builds an empty grid and
                // shows no prompt.
                if (product.length() > 0) {
                    for (int i = 0; i < product.length(); i++) {
                        String catType = product.getJSONObject(i).getString(StaticValue.CAT_TYPE);
                        // The type is recorded only inside the non-domestic branch, so a domestic
                        // product sharing a type does not block a later international one.
                        if (!CatType.contains(catType)) {
                            if (product.getJSONObject(i).getInt(StaticValue.IS_DOMESTIC_PROD) == 0) {
                                CatType.add(catType);
                                // Each ternary replaces catName only on a match and otherwise
                                // keeps the previous value. A type matching IENT ends as
                                // ENTERTAINMENT, and a type outside the six known codes keeps its
                                // raw code as the display name.
                                String catName = catType.equals(StaticValue.IPRE)?StaticValue.PREPAID:catType;
                                catName = catType.equals(StaticValue.IENT)?StaticValue.ENTERTAINMENT:catName;
                                catName = catType.equals(StaticValue.IBIL)?StaticValue.BILLPAYMENT:catName;
                                catName = catType.equals(StaticValue.IISD)?StaticValue.IDD:catName;
                                catName = catType.equals(StaticValue.IEWA)?StaticValue.WALLETRELOAD:catName;
                                catName = catType.equals(StaticValue.ICVR)?StaticValue.CREDITVOUCHER:catName;
                                // The click handler prepends "I" to this trimmed value to rebuild
                                // the category sent to ProductLists.
                                catType = catType.substring(1);
                                products.add(new ProductClass(
                                        catType,
                                        catName));
                            }
                        }
                    }
                    GridView view = (GridView) findViewById(R.id.gridview);
                    view.setAdapter(new ImageAdapter(this, products, true));
                    view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                                long id) {
                            // The two branches differ only in whether FromPage is forwarded and in
                            // which context starts ProductLists.
                            if (!fromPage.isEmpty()) {
                                Intent i = new Intent(getApplicationContext(), ProductLists.class);
                                String category = "I";
                                category = category + products.get(pos).getImgID();
                                i.putExtra(StaticValue.CATEGORY_TYPE, category);
                                i.putExtra("FromPage", fromPage);
                                startActivity(i);
                            } else {
                                Intent i = new Intent(InternationalCategory.this, ProductLists.class);
                                String category = "I";
                                category = category + products.get(pos).getImgID();
                                i.putExtra(StaticValue.CATEGORY_TYPE, category);
                                startActivity(i);
                            }
                        }
                    });
                } else {//list of category is 0
                    AlertError error = new AlertError();
                    error.prompt(this,
                            getResources().getString(R.string.failed_populate_data), true);
                }
            } else {//no stored product data
                AlertError error = new AlertError();
                error.prompt(this,
                        getResources().getString(R.string.failed_populate_data), true);
            }
        } catch (JSONException e) {
            // A parse failure leaves the screen showing only the toolbar, with no prompt.
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The activity is finished, and the key event is still passed on to super.
                kill_activity();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void kill_activity() {
        finish();
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // This runs after home-as-up is enabled, so the toolbar has a navigation icon to tint
            // white.
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's Up arrow behaves exactly like the Back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
