/*
 * Binds a red packet's recipient records to list rows, showing name, formatted amount, avatar, a
 * best-luck marker, thanks text or a thank prompt, and the record time. Rows reuse recycled views
 * through a holder stored in each view's tag. A click on the user's own unthanked row is reported
 * to the host through the ITanksRed callback. A click on an avatar opens either the user's own
 * profile or the other person's detail screen.
 */
package com.syrenex.xuyuanchi.activity.red;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aswife.ui.RoundedImageView;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.contacts.UserDetailActivity;
import com.syrenex.xuyuanchi.activity.personl.MeDetailActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.utilities.QyxDateUtils;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 红包详情Adapter
 */
public class RedDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * The constructor replaces this default with the caller's list, which getCount then reads
     * directly, so that list must not be null.
     */
    private ArrayList<RedRecordEntity> entities = new ArrayList<RedRecordEntity>();
    private Context mContext;
    private SimpleDateFormat sdf = null;
    private ITanksRed tanksRed;

    public RedDetailAdapter(Context context, ArrayList<RedRecordEntity> entities, ITanksRed tanksRed) {
        super();
        this.entities = entities;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        // recordTime must match this pattern; otherwise ParseException is caught, logged and the date is cleared.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        this.tanksRed = tanksRed;
    }

    /**
     * Swaps in the given list reference rather than a copy, then asks the attached ListView to
     * rebind its rows.
     */
    public void setData(ArrayList<RedRecordEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RedRecordEntity redEntity = entities.get(position);
        // New rows inflate the layout and cache their child views in a holder; recycled rows take
        // the holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_red_record_layout, parent, false);
            // viewHodler is a single field overwritten on every call, so only the current getView
            // call may rely on it.
            viewHodler = new RedDetailViewHodler();
            viewHodler.name = (TextView) convertView.findViewById(R.id.name_tv);
            viewHodler.thank_tv = (TextView) convertView.findViewById(R.id.thank_tv);
            viewHodler.date = (TextView) convertView.findViewById(R.id.date_tv);
            viewHodler.money = (TextView) convertView.findViewById(R.id.money_tv);
            viewHodler.imageView = (RoundedImageView) convertView.findViewById(R.id.avatar);
            viewHodler.is_bast = (LinearLayout) convertView.findViewById(R.id.is_bast);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (RedDetailViewHodler) convertView.getTag();
        }
        viewHodler.name.setText(redEntity.nickName);
        viewHodler.money.setText(MessageFormat.format(mContext.getResources().getString(R.string.red_size), redEntity.recordMoney));
        viewHodler.imageView.SetUrl(APIConfiguration.getAvatarUrlNormal(redEntity.custId, 1));
        // Only the value 1 shows the best-luck marker; every other value hides it, which also
        // resets recycled rows.
        if (redEntity.isluck == 1) {
            viewHodler.is_bast.setVisibility(View.VISIBLE);
        } else {
            viewHodler.is_bast.setVisibility(View.GONE);
        }
        //如果thankswords为空，说明没有回复红包谢谢你
        if (!TextUtils.isEmpty(redEntity.thankswords)) {
            viewHodler.thank_tv.setText(redEntity.thankswords);
            viewHodler.thank_tv.setVisibility(View.VISIBLE);
            viewHodler.thank_tv.setTextColor(mContext.getResources().getColor(R.color.the_color_normal));
        } else {
            //因为回复通知红包谢谢你，只有自己才能回复
            if (redEntity.custId.equals(QYXApplication.getCustId())) {
                viewHodler.thank_tv.setVisibility(View.VISIBLE);
                viewHodler.thank_tv.setText(R.string.thank);
                viewHodler.thank_tv.setTextColor(mContext.getResources().getColor(R.color.the_main_color_normal));
            } else {
                viewHodler.thank_tv.setVisibility(View.GONE);
            }
        }
        try {
            // A time that does not match the pattern throws ParseException; the stack trace is
            // printed and the date text is cleared.
            long millionSeconds = sdf.parse(redEntity.recordTime).getTime();//毫秒
            String timeStr = QyxDateUtils.generateDateTimeString(new Date(millionSeconds));
            viewHodler.date.setText(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
            viewHodler.date.setText("");
        }
        // A new listener is attached on every bind so it captures this row's entity. It only fires
        // the callback when the row is the user's own and has no thanks yet.
        viewHodler.thank_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (redEntity.custId.equals(QYXApplication.getCustId()) && TextUtils.isEmpty(redEntity.thankswords)) {
                    tanksRed.onTanksRed();
                }
            }
        });
        viewHodler.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row with an empty custId opens nothing; the user's own id goes to
                // MeDetailActivity, and any other id goes to UserDetailActivity as the cust_id
                // extra.
                if (!TextUtils.isEmpty(redEntity.custId)) {
                    Intent intent = new Intent();
                    if (redEntity.custId.equals(QYXApplication.getCustId())) {
                        intent.setClass(mContext, MeDetailActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        intent.setClass(mContext, UserDetailActivity.class);
                        intent.putExtra("cust_id", redEntity.custId);
                        mContext.startActivity(intent);
                    }
                }
            }
        });

        return convertView;
    }

    private RedDetailViewHodler viewHodler;

    private class RedDetailViewHodler {
        private TextView name, date, money, thank_tv;
        private RoundedImageView imageView;
        private LinearLayout is_bast;
    }

    public interface ITanksRed {
        void onTanksRed();
    }
}
