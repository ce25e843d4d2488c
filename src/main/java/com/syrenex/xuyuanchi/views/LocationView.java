/*
 * Stacks a full-width image with a fixed location drawable stretched by FIT_XY and an address
 * caption pinned to the bottom edge in white text on a themed background. All three constructors
 * run init, which builds both children and adds them. setAddress then shows or hides the caption,
 * sets its text, measures it, and re-applies layout params that fix the image height at 100dp.
 */
package com.syrenex.xuyuanchi.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.syrenex.xuyuanchi.R;

public class LocationView extends RelativeLayout {
    ImageView image;
    TextView address;

    public LocationView(Context context) {
        super(context);
        init(context);
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LocationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        image = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        image.setLayoutParams(params);
        image.setImageResource(R.drawable.default_location_attachment_bg);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        address = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        address.setLayoutParams(textParams);
        address.setGravity(Gravity.CENTER);
        address.setBackgroundColor(context.getResources().getColor(R.color.location_text_background));
        address.setTextColor(Color.WHITE);
        address.setPadding(10, 10, 10, 10);
        // The image is added before the caption, so the caption is drawn over the lower part of
        // the image.
        addView(image);
        addView(address);
    }

    public void setAddress(String text) {
        // INVISIBLE rather than GONE, so an empty or null address hides the caption but keeps its
        // layout space.
        if (TextUtils.isEmpty(text)) address.setVisibility(View.INVISIBLE);
        else address.setVisibility(View.VISIBLE);
        address.setText(text);

        Rect bounds =new Rect();
        Paint paint = address.getPaint();
        int textLen=0;
        // For empty text the placeholder string only reaches the measurement below, because
        // setText already ran, and textLen stays 0, so getTextBounds measures zero characters.
        if(TextUtils.isEmpty(text)){
            text = getResources().getString(R.string.unknown_loaction);
        }else{
            textLen= text.length();
        }
        paint.getTextBounds(text, 0, textLen, bounds);

        // Replaces the image params created in init: the width still matches the parent and the
        // height becomes 100dp converted to pixels.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                QyxWeightDensityUtils.dp2px(getContext(), 100));
        image.setLayoutParams(params);

        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Fresh params carry no rules, so ALIGN_PARENT_BOTTOM must be added again or the caption
        // would move to the top.
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        address.setLayoutParams(textParams);
    }
}
