/*
 * Drives the favourite-payee screens through the activity helpers inherited from AppRun and checks
 * what the gateway returns at each step. The private helper opens the favourites list and waits
 * for it to fill, and nickNames reads the names shown in it. The tests use those names to find
 * rows by text instead of by fixed position. Changes made in one activity, such as adding,
 * renaming or deleting a favourite, are checked by opening a fresh Dashboard, because that makes
 * the list load from the gateway again.
 */
package com.weltanor.onepay;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltanor.onepay.mVas.StaticValue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourite payees listed, paid, added, renamed and deleted through the gateway stand-in. */
public class FavouritesTest extends AppRun {

    /** Opens the favourites from the home screen and waits for the gateway's rows. */
    private ListView favourites(Dashboard dashboard) {
        // Calls the click handler directly with a null view, so the handler must not use its view
        // argument.
        dashboard.favourites(null);
        // The rows come back from the gateway asynchronously, so the test waits until both the
        // ListView and its adapter exist before it reads anything.
        idleUntil(() -> dashboard.findViewById(R.id.favList) != null
                && ((ListView) dashboard.findViewById(R.id.favList)).getAdapter() != null);
        ListView list = dashboard.findViewById(R.id.favList);
        // Robolectric does not lay out list children on its own; without this step getChildCount
        // stays 0 and nickNames returns an empty list.
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Reads only the child views that have been laid out, so the list must be populated first, as
     * favourites() does.
     */
    private static List<String> nickNames(ListView list) {
        List<String> names = new ArrayList<>();
        // Child views are read in display order, so an index in the returned list is also the
        // position for performItemClick.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.nickName)).getText().toString());
        }
        return names;
    }

    @Test
    public void favouriteFromTheCatalogueIsPaidPrefilled() {
        Dashboard dashboard = home();
        // Clicking the real button, instead of calling favourites(null), also covers the click
        // binding in the layout.
        dashboard.findViewById(R.id.fav).performClick();
        idleUntil(() -> dashboard.findViewById(R.id.favList) != null
                && ((ListView) dashboard.findViewById(R.id.favList)).getAdapter() != null);
        ListView list = dashboard.findViewById(R.id.favList);
        shadowOf(list).populateItems();
        // Finds the row by its nickname. If that name were missing, indexOf would return -1 and
        // the click would not reach a row.
        shadowOf(list).performItemClick(nickNames(list).indexOf("Shop electric"));

        Intent pay = nextStarted(ProductDetail.class);
        // A favourite opens the payment screen with its category and then fills in the stored
        // account and amount, which the next assertions check.
        assertEquals("BIL", pay.getStringExtra(StaticValue.CATEGORY_TYPE));
        ProductDetail detail = open(ProductDetail.class, pay);
        assertEquals("1000200030", ((EditText) detail.findViewById(R.id.accNo)).getText().toString());
        assertEquals("85.40", ((EditText) detail.findViewById(R.id.amtValue)).getText().toString());
    }

    @Test
    public void favouriteIsAddedThroughTheCatalogueInFavouriteMode() throws Exception {
        Dashboard dashboard = home();
        ListView list = favourites(dashboard);
        // Two favourites exist at the start, and the delete test depends on this count as well.
        assertEquals(2, list.getChildCount());
        dashboard.findViewById(R.id.addFav).performClick();
        idleUntil(() -> dashboard.findViewById(R.id.gridview) != null
                && ((GridView) dashboard.findViewById(R.id.gridview)).getAdapter() != null);
        // In add-favourite mode the dashboard shows the catalogue grid and hides the fav button.
        assertEquals(View.GONE, dashboard.findViewById(R.id.fav).getVisibility());
        tap((GridView) dashboard.findViewById(R.id.gridview), "BILL PAYMENT");

        ProductLists products = open(ProductLists.class, nextStarted(ProductLists.class));
        tap((GridView) products.findViewById(R.id.gridview), "Metro Electric");
        AddFavouritePayee add = open(AddFavouritePayee.class, nextStarted(AddFavouritePayee.class));
        assertEquals(View.VISIBLE, add.findViewById(R.id.amt).getVisibility());
        // Submitting with every field empty has to raise the fill_required_form alert, and must
        // not reach the gateway.
        add.submit(null);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.fill_required_form)));

        type(add, R.id.accNo, "1000200031");
        type(add, R.id.nickName, "Aunt electric");
        type(add, R.id.amt, "12.34");
        add.submit(null);
        nextStarted(Dashboard.class);

        // Opens a new Dashboard with an empty intent so the list is fetched again and includes the
        // favourite just saved.
        ListView after = favourites(open(Dashboard.class, new Intent()));
        assertTrue(nickNames(after).contains("Aunt electric"));
        shadowOf(after).performItemClick(nickNames(after).indexOf("Aunt electric"));
        // ManageFavouritePayee receives the favourite as a JSON string extra, so the stored amount
        // and the product code from the Metro Electric choice can be checked here.
        JSONObject added = new JSONObject(nextStarted(ManageFavouritePayee.class).getStringExtra("favouriteDetail"));
        assertEquals("12.34", added.getString("FavBeneAmt"));
        assertEquals("BIL01", added.getString("FavProdCode"));
    }

    @Test
    public void favouriteEditIsCancelledThenRenamedAndDeleted() {
        Dashboard dashboard = home();
        ListView list = favourites(dashboard);
        shadowOf(list).performItemClick(nickNames(list).indexOf("Mum phone"));
        Intent manageIntent = nextStarted(ManageFavouritePayee.class);

        ManageFavouritePayee manage = open(ManageFavouritePayee.class, manageIntent);
        // Edit, cancel and edit again: the cancelled text must not reach the label, and reopening
        // the editor must refill it from the current name.
        manage.edit(null);
        type(manage, R.id.editNickname, "Typed but not saved");
        manage.cancelEdit(null);
        assertEquals("Mum phone", ((TextView) manage.findViewById(R.id.nickName)).getText().toString());
        manage.edit(null);
        assertEquals("Mum phone", ((EditText) manage.findViewById(R.id.editNickname)).getText().toString());
        type(manage, R.id.editNickname, "");
        manage.save(null);
        // An empty nickname is rejected with fill_the_form, and the screen stays open.
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.fill_the_form)));
        type(manage, R.id.editNickname, "Mother");
        manage.save(null);
        idleUntil(manage::isFinishing);

        assertTrue(nickNames(favourites(open(Dashboard.class, new Intent()))).contains("Mother"));

        // Reuses the intent from before the rename; deletion still has to remove the renamed row.
        ManageFavouritePayee delete = open(ManageFavouritePayee.class, manageIntent);
        Dialog before = ShadowDialog.getLatestDialog();
        delete.delete(null);
        press(nextDialog(before), "OK");
        idleUntil(delete::isFinishing);
        List<String> left = nickNames(favourites(open(Dashboard.class, new Intent())));
        assertFalse(left.contains("Mother"));
        // The list started with two favourites, so one is left after the delete.
        assertEquals(1, left.size());
    }
}
