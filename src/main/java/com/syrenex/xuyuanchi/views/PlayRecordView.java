/*
 * Displays a record clip as an icon centred in the layout and a duration label on the right edge.
 * init adds both children. startPlay and stopPlay swap the icon's background between animated and
 * static drawables, choosing the received or sent variant from isReceived. The custom variants do
 * the same with any drawable id the caller gives. setDuration writes the length in whole seconds.
 */
package com.syrenex.xuyuanchi.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;

public class PlayRecordView extends RelativeLayout {
    /**
     * Public, so callers can reach the icon directly.
     */
    public ImageView imageView;
    TextView textView;

    public PlayRecordView(Context context) {
        super(context);
        init(context);
    }

    public PlayRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        imageView = new ImageView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(lp);
        addView(imageView);

        LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textLp.addRule(ALIGN_PARENT_RIGHT);
        // The label is pinned to the right edge and centred vertically, so it sits beside the
        // centred icon.
        textLp.addRule(RelativeLayout.CENTER_VERTICAL);
        textView = new TextView(getContext());
        textView.setLayoutParams(textLp);
        addView(textView);
    }

    public void stopPlay(boolean isReceived) {
        // Each call builds fresh params, which re-centres the icon whatever params it had before.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(lp);
        // Setting a static background replaces any AnimationDrawable that startPlay put there.
        imageView.setBackgroundResource(isReceived ? R.drawable.ic_receive_record
                : R.drawable.ic_send_record);
    }

    public void startPlay(boolean isReceived) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setBackgroundResource(isReceived ? R.drawable.ic_receive_record_animation
                : R.drawable.ic_send_record_animation);
        // The chosen resource must be an animation-list drawable, or this cast throws
        // ClassCastException; the animation starts right away.
        final AnimationDrawable anim = (AnimationDrawable) imageView
                .getBackground();
        anim.start();
    }

    public void startCustomAnimation(int resourceid) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        // CENTER_VERTICAL is added on top of CENTER_IN_PARENT; the icon is still centred both
        // ways.
        lp.addRule(CENTER_VERTICAL);
        imageView.setLayoutParams(lp);
        imageView.setBackgroundResource(resourceid);
        // resourceid must name an animation-list, or the cast fails.
        final AnimationDrawable anim = (AnimationDrawable) imageView
                .getBackground();
        anim.start();
    }

    public void endCustomAnimation(int resourceId) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        lp.addRule(CENTER_VERTICAL);
        imageView.setLayoutParams(lp);
        // Replacing the background swaps out whatever animation startCustomAnimation started.
        imageView.setBackgroundResource(resourceId);
    }

    public void setDuration(long duration) {
        // The duration is in milliseconds and integer division truncates, so 5999 shows as 5''.
        textView.setText(String.valueOf(duration/1000) + "''");
    }
}
