/*
 * Releases view trees and builds simple rows of labelled values. cleanupView unbinds a view and,
 * when it is a group, all its descendants: it clears listeners, backgrounds and image drawables,
 * destroys WebViews, removes children once they are processed and then requests garbage
 * collection. loadFont and setAppFont apply one typeface to every TextView in a container tree.
 * addViewtoLayout appends a bold title and a comma-normalized value as a horizontal row, with a
 * divider line between rows.
 */
package com.sb.qrcode.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.utils.ScreenUtil;
import com.sb.qrcode.R;

public class ViewUtils {

    /**
     * The root view is unbound but not detached from its parent, and only its descendants are
     * removed. Any error during cleanup is ignored, and System.gc only requests a collection.
     */
    public static void cleanupView(Activity act, int resourceID) {
        try {
            View view = act.findViewById(resourceID);
            if (view != null) {
                unbindViewReferences(view);

                if (view instanceof ViewGroup) {
                    unbindViewGroupReferences((ViewGroup) view);
                }
            }
            System.gc();
        } catch (Throwable e) {
        }

    }


    public static void loadFont(Activity act, int resourceID) {
        // The font must already exist as fontsb.otf in the app's internal files directory; this
        // method does not create it. resourceID must name a ViewGroup.
        Typeface type = Typeface.createFromFile(act.getFilesDir().toString() + "/fontsb.otf");
        ViewGroup childlayout = act.findViewById(resourceID);

        setAppFont(childlayout, type);
    }

    public static void setAppFont(ViewGroup mContainer, Typeface mFont) {

        if (mContainer == null || mFont == null) return;

        final int mCount = mContainer.getChildCount();

// Loop through all of the children.
        for (int i = 0; i < mCount; ++i) {
            final View mChild = mContainer.getChildAt(i);
            // EditText and Button extend TextView, so they match here as well; the EditText branch
            // below sets the same typeface again on EditText views.
            if (mChild instanceof TextView) {
                // Set the font if it is a TextView.
                ((TextView) mChild).setTypeface(mFont);

            }

            if (mChild instanceof EditText) {
                // Set the font if it is an EditText.
                ((EditText) mChild).setTypeface(mFont);
            } else if (mChild instanceof ViewGroup) {
                // Recursively attempt another ViewGroup.
                setAppFont((ViewGroup) mChild, mFont);
            }
        }
    }

    /**
     * Traverses all views in the group, unbinds each of them from its listeners
     * and drawables, and then removes the children from the group.
     *
     * @param viewGroup - The group to unbind.
     */
    private static void unbindViewGroupReferences(ViewGroup viewGroup) {
        // Each child is unbound depth-first while it is still attached, and children are removed
        // only after the loop, so getChildAt finds every child during it.
        int nrOfChildren = viewGroup.getChildCount();
        for (int i = 0; i < nrOfChildren; i++) {
            View view = viewGroup.getChildAt(i);
            unbindViewReferences(view);
            if (view instanceof ViewGroup)
                unbindViewGroupReferences((ViewGroup) view);
        }
        try {
            viewGroup.removeAllViews();
        } catch (Throwable mayHappen) {
            // AdapterViews, ListViews and potentially other ViewGroups don't support the removeAllViews operation
        }
        ;
    }

    /**
     * Unbinds this view from its listeners and clears its background. If the view is an
     * ImageView its drawables are released as well; if it is a WebView it is destroyed.
     *
     * @param view - The view to unbind.
     */
    private static void unbindViewReferences(View view) {
        // Setting the on click listener to null (we don't want the click to do anything)
        try {
            // Each setter has its own try, so a view that rejects one listener still has the
            // others cleared.
            view.setOnClickListener(null);
        } catch (Throwable mayHappen) {
        }
        ;
        try {
            view.setOnCreateContextMenuListener(null);
        } catch (Throwable mayHappen) {
        }
        ;
        try {
            view.setOnFocusChangeListener(null);
        } catch (Throwable mayHappen) {
        }
        ;
        try {
            view.setOnKeyListener(null);
        } catch (Throwable mayHappen) {
        }
        ;
        try {
            view.setOnLongClickListener(null);
        } catch (Throwable mayHappen) {
        }
        ;
        try {
            view.setOnClickListener(null);
        } catch (Throwable mayHappen) {
        }
        ;

        // Setting the background to null
        setNullLayout(view);
        // If the view is an ImageView, release its drawables as well
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            if (iv != null) {
                setNullViewDrawable(iv);
            }
        } else if (view instanceof WebView) {
            ((WebView) view).destroy();
        }

    }

    /**
     * Does nothing for null; otherwise clears the background both as a drawable and as a resource,
     * then discards any drawing cache.
     */
    public static void setNullLayout(View view) {
        if (view != null) {
            view.setBackgroundDrawable(null);
            view.setBackgroundResource(0);
            view.destroyDrawingCache();
        }

    }

    public static void setNullViewDrawable(ImageView iv) {
        if (iv != null) {
            // The callbacks are detached before the drawables are dropped, so neither drawable
            // keeps a reference back to this view.
            if (iv.getDrawable() != null)
                iv.getDrawable().setCallback(null);
            if (iv.getBackground() != null)
                iv.getBackground().setCallback(null);
            iv.setImageDrawable(null);
            iv.getResources().flushLayoutCache();
            iv.destroyDrawingCache();
            iv.setBackgroundDrawable(null);
            iv.setBackgroundResource(0);
        }

    }

    /**
     * Removes leading commas and then collapses runs of commas, so ",,a,,,b," becomes "a,b,". A
     * trailing comma is kept, an input made only of commas becomes an empty string, and temp must
     * not be null.
     */
    private static String standizationString(String temp) {

        while (temp.indexOf(",") == 0) {
            temp = temp.substring(1, temp.length());
        }


        // Once the leading commas are gone, a double comma cannot begin at index 0, so "> 0" finds
        // every remaining run. The loop repeats because a single replaceAll pass turns three
        // commas into two.
        while (temp.indexOf(",,") > 0) {
            temp = temp.replaceAll(",,", ",");
        }

        return temp;
    }

    public static void addViewtoLayout(Activity act, ScreenUtil sc, LinearLayout lLayout, String title, String value, boolean lastValue, int width) {
        // Sizes come from array resource ids passed through sc.getResourceID; setTextSize treats
        // this integer as scaled pixels.
        int _fontSize = act.getResources().getInteger(sc.getResourceID(R.array.font_size));

        LinearLayout child = new LinearLayout(act);
        child.setOrientation(LinearLayout.HORIZONTAL);
        child.setGravity(Gravity.CENTER_VERTICAL);
        int padd = (int) act.getResources().getDimension(sc.getResourceID(R.array.layout_padding));
        child.setPadding(padd, padd, padd, padd);

        LayoutParams childParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        child.setMinimumHeight((int) act.getResources().getDimension(sc.getResourceID(R.array.layout_height)));
        child.setLayoutParams(childParam);


        TextView tv = new TextView(act);
        // The title column's width is the width argument passed through ImageUtils.getPxFromDip;
        // the value column fills the rest of the row after a 10 dp left margin.
        LayoutParams tvParam = new LayoutParams(ImageUtils.getPxFromDip(width, act), LayoutParams.WRAP_CONTENT);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(act.getResources().getColor(R.color.black_text_default));
        tv.setTextSize(_fontSize);
        tv.setText(title);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setLayoutParams(tvParam);
        child.addView(tv);

        String temp = standizationString(value);

        TextView tv1 = new TextView(act);


        LayoutParams tv1Param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        tv1Param.leftMargin = Math.round(sc.convertDpToPixel(10));
        tv1.setGravity(Gravity.CENTER_VERTICAL);
        tv1.setTextColor(act.getResources().getColor(R.color.black_text_default));
        tv1.setTextSize(_fontSize);
        tv1.setText(temp);
        tv1.setLayoutParams(tv1Param);
        child.addView(tv1);

        lLayout.addView(child);
        // A divider follows every row except the one flagged lastValue, so there is no line after
        // the last row.
        if (!lastValue) {
            View v = new View(act);
            LayoutParams vParam = new LayoutParams(LayoutParams.FILL_PARENT, (int) act.getResources().getDimension(sc.getResourceID(R.array.line_height)));
            v.setLayoutParams(vParam);
            v.setBackgroundColor(act.getResources().getColor(R.color.lines));
            lLayout.addView(v);
        }

    }

}
