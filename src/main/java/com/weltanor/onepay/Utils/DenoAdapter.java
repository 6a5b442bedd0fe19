/*
 * Shows a list of denomination strings as radio buttons, one per row, and keeps a single one
 * checked even as rows are recycled. getView binds each row's text and checked state from
 * mSelectedPosition. A click unchecks the button remembered in mSelectedRB, records the new
 * position and button, and reports the position to the activity through chooseDeno. The selection
 * lives only in these two fields, so it starts empty whenever a new adapter is built.
 */
package com.weltanor.onepay.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltanor.onepay.ProductDetail;
import com.weltanor.onepay.R;

import java.util.List;

public class DenoAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> deno;
    RadioGroup rgp;
    LayoutInflater layoutInflater;
    private ProductDetail activity;

    /**
     * -1 means nothing is chosen yet, so no row matches and every button starts unchecked.
     */
    private int mSelectedPosition = -1;

    /**
     * Button currently showing the selection. It can be a recycled view, so getView re-points it
     * whenever it binds the selected position.
     */
    private RadioButton mSelectedRB;

    public DenoAdapter(ProductDetail activity, Context mContext, List<String> deno) {
        this.activity = activity;
        this.mContext = mContext;
        this.deno = deno;

        rgp = new RadioGroup(mContext);
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return deno.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Holder pattern: findViewById runs once per inflated row, and reused rows take the button
        // from the view's tag.
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.deno_adapter, parent, false);
            holder = new Holder();
            holder.radioButton = convertView.findViewById(R.id.denoBtn);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final RadioButton radioButton = holder.radioButton;
        // A recycled row is bound anew to this position's denomination and checked state.
        radioButton.setText(deno.get(position));
        radioButton.setChecked(position == mSelectedPosition);
        if (position == mSelectedPosition) {
            mSelectedRB = radioButton;
        }

        // Only one denomination stays checked: uncheck the previously selected button
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the already selected row skips the uncheck. Otherwise the old button is
                // cleared by hand, because each button sits in its own row and nothing else
                // unchecks it.
                if (position != mSelectedPosition && mSelectedRB != null) {
                    mSelectedRB.setChecked(false);
                }

                mSelectedPosition = position;
                mSelectedRB = (RadioButton) v;

                activity.chooseDeno(position);
            }
        });

        return convertView;
    }

    private class Holder {
        RadioButton radioButton;
    }
}
