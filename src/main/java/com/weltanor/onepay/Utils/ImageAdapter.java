/*
 * Builds product tiles for a list. Each row shows a product logo, fetched by Picasso from an
 * address built from the product's image ID, inside a gray outlined rectangle, with the product
 * name in upper case. The isBackgroundBlack flag, fixed at construction, picks the logo's
 * background color.
 */
package com.weltanor.onepay.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.onepay.Model.ProductClass;
import com.weltanor.onepay.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageAdapter extends ArrayAdapter<ProductClass> {

    private boolean isBackgroundBlack;

    public ImageAdapter(Context cont, List<ProductClass> image, boolean isBackgroundBlack) {
        // Resource id 0 is passed because getView inflates R.layout.image_adapter itself instead
        // of relying on ArrayAdapter's default view.
        super(cont, 0, image);
        this.isBackgroundBlack = isBackgroundBlack;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        final ProductClass productClass = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.image_adapter, parent, false);
        }
        // Lookup view for data population
        ImageView imageView = convertView.findViewById(R.id.logo);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Populate the data into the template view using the data object
        LinearLayout linearLayout = convertView.findViewById(R.id.imageAdapterWrapper);

        //create rectangle box
        ShapeDrawable rectangle = new ShapeDrawable();
        rectangle.setShape(new RectShape());
        rectangle.getPaint().setColor(getContext().getResources().getColor(R.color.gray));
        // A 4-pixel stroke in STROKE style draws only the outline, so the gray shows as a border
        // and the interior stays unfilled.
        rectangle.getPaint().setStrokeWidth(4);
        rectangle.getPaint().setStyle(Paint.Style.STROKE);

        // setBackground exists only from API 16, so on older devices the tile gets no border.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            linearLayout.setBackground(rectangle);
        }

        // Both branches set the logo height to 220 pixels. Only the background differs: the
        // primary color or transparent.
        if (isBackgroundBlack) {
            imageView.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
            imageView.getLayoutParams().height = 220;
        }else{
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.getLayoutParams().height = 220;
        }

        imageView.setPadding(4,4,4,4);

        //using Picasso library to load images
        String url = "http://www.logos.example/mobilelogo/" + productClass.getImgID() + ".png";
        // Picasso fetches asynchronously and sets the image on the view when it arrives, so
        // getView returns before the logo is shown.
        Picasso.get()
                .load(url)
                .into(imageView);

        TextView prodName = convertView.findViewById(R.id.prodName);
        // getProdName must not be null here, or toUpperCase throws. Upper-casing uses the default
        // locale.
        prodName.setText(productClass.getProdName().toUpperCase());
        // Return the completed view to render on screen
        return convertView;
    }
}
