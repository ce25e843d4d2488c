/*
 * Binds a personal red packet's records to list rows, showing name, avatar, an amount string and
 * the record time. An empty record time marks a row as not yet taken, which picks a different
 * amount format and hides the date. Rows reuse views through a holder stored in each view's tag,
 * and an avatar click opens either the user's own profile or the other person's detail screen.
 */
package com.syrenex.xuyuanchi.activity.red;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aswife.ui.RoundedImageView;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.contacts.UserDetailActivity;
import com.syrenex.xuyuanchi.activity.personl.MeDetailActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 红包详情Adapter
 */
public class RedDetailPersonalAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * The constructor replaces this empty default with the caller's list, which getCount and
     * getItem then read directly, so it must not be null.
     */
    private ArrayList<RedRecordEntity> entities = new ArrayList<>();
    private Context mContext;

    public RedDetailPersonalAdapter(Context context, ArrayList<RedRecordEntity> entities) {
        super();
        this.entities = entities;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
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
        // The row position doubles as the item id, so ids follow the list order and are not stable
        // if the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RedRecordEntity redEntity = entities.get(position);
        // New rows inflate the item layout and cache their child views in a holder; recycled rows
        // take that holder back from the view tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_red_personal_record_layout, parent, false);
            viewHodler = new RedDetailViewHodler();
            viewHodler.name = (TextView) convertView.findViewById(R.id.name_tv);
            viewHodler.date = (TextView) convertView.findViewById(R.id.date_tv);
            viewHodler.money = (TextView) convertView.findViewById(R.id.money_tv);
            viewHodler.imageView = (RoundedImageView) convertView.findViewById(R.id.avatar);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (RedDetailViewHodler) convertView.getTag();
        }
        viewHodler.name.setText(redEntity.nickName);
        viewHodler.imageView.SetUrl(APIConfiguration.getAvatarUrlNormal(redEntity.custId, 1));
        // For example, a row with recordTime "" shows take_apart with the amount and hides the
        // date, while a filled time shows red_size and the time text as given, unparsed. Both
        // branches set the date's visibility, so recycled rows are reset.
        if (TextUtils.isEmpty(redEntity.recordTime)) {
            viewHodler.money.setText(MessageFormat.format(mContext.getResources().getString(R.string.take_apart), redEntity.recordMoney));
            viewHodler.date.setVisibility(View.GONE);
        } else {
            viewHodler.money.setText(MessageFormat.format(mContext.getResources().getString(R.string.red_size), redEntity.recordMoney));
            viewHodler.date.setText(redEntity.recordTime);
            viewHodler.date.setVisibility(View.VISIBLE);
        }
        // A row with an empty custId opens nothing; the user's own id opens MeDetailActivity, and
        // any other id opens UserDetailActivity with the cust_id extra.
        viewHodler.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    /**
     * A single field overwritten on every getView call, so it only holds the holder of the row
     * currently being bound.
     */
    private RedDetailViewHodler viewHodler;

    private class RedDetailViewHodler {
        private TextView name, date, money;
        private RoundedImageView imageView;
    }
}
