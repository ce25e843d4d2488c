/*
 * Builds the views for a dynamic's praise line and its reply lines, and holds helpers for the
 * emoji panel. getReplyTextView lays clickable spans over each reply: names open a user's detail
 * page, while the content either offers to delete the user's own reply or prepares a reply to
 * someone else, reporting both through ITextLinkListener. DeleteEmoji removes a whole bracketed
 * emoji token or one character before the cursor, and showIndexMark redraws the page dots for the
 * emoji pager. All methods use the constructor's context for inflating, resources and starting
 * activities.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.weight.edittext.ExpressionUtil;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.panel.emoji.EmojiAdapter;
import com.syrenex.xuyuanchi.widget.MyDialog;

import java.util.ArrayList;

/**
 * 多条回复的处理类
 */
public class DynamicReplyHandler {
    public Context mContext;

    /**
     * Callback for content-span clicks: type 0 asks to delete reply_id, type 1 asks to reply to it
     * with custId set to the reply's author; dyPos, deleteReplyIndx and fa_lay come through
     * unchanged from getReplyTextView.
     */
    public interface ITextLinkListener {
        /**
         * TextLink的点击事件
         */
        public void onTextLink(int dyPos, int type, String reply_id, String custId, int deleteReplyIndx, LinearLayout fa_lay);
    }

    public DynamicReplyHandler(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 点赞人名的显示
     */
    public void setPraiseView(ArrayList<Praise> praise, LinearLayout praise_ll, TextView praise_tv) {
        // Null or empty praise hides the whole row; otherwise names are trimmed and comma-joined,
        // e.g. "Al " and "Bo" become "Al,Bo", then passed through Utils.ToDBC before display.
        if (praise != null && praise.size() > 0) {
            praise_ll.setVisibility(View.VISIBLE);
            String s = "";
            for (int i = 0; i < praise.size(); i++) {
                if (i == praise.size() - 1) {
                    s = s + praise.get(i).nickname.trim();
                } else {
                    s = s + praise.get(i).nickname.trim() + ",";
                }
            }
            s = Utils.ToDBC(s);
            praise_tv.setText(s);
        } else {
            praise_ll.setVisibility(View.GONE);
        }
    }

    /**
     * 单条回复的可点击视图
     */
    public View getReplyTextView(int dyPos, final EditText edit_content, Reply replyDel, int deleteReplyIndx, LinearLayout fa_lay, ITextLinkListener mLinkListener) {
        // Inflated against a throwaway RelativeLayout so layout params resolve without attaching
        // the row.
        View replyLay = LayoutInflater.from(mContext).inflate(R.layout.item_reply, new RelativeLayout(mContext), false);
        TextView txtView = (TextView) replyLay.findViewById(R.id.reply_all_tv);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String reply = mContext.getResources().getString(R.string.dynamic_reply);
        // pcustid 0 means a direct reply reading "name: content"; otherwise the text reads name,
        // the dynamic_reply string, the parent nickname and a colon.
        if (replyDel.pcustid == 0) {
            ssb.append(replyDel.nickname.trim() + ": ");
        } else {
            ssb.append(replyDel.nickname.trim() + reply + replyDel.pnickname.trim() + ": ");
        }
        // Both name spans are type 0; tllf has source id 0 and opens the replier's page, while
        // tllr carries pcustid and opens the parent replier's page.
        TextLinkListener tllf = new TextLinkListener(dyPos, deleteReplyIndx, edit_content, 0, replyDel, fa_lay, 0, mLinkListener);
        TextLinkListener tllr = new TextLinkListener(dyPos, deleteReplyIndx, edit_content, 0, replyDel, fa_lay, replyDel.pcustid, mLinkListener);
        ssb.setSpan(tllf, 0, replyDel.nickname.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.append(ExpressionUtil.getExpressionString(mContext, replyDel.content.trim().replace(" ", "")));
        TextLinkListener tlll = new TextLinkListener(dyPos, deleteReplyIndx, edit_content, 2, replyDel, fa_lay, 0, mLinkListener);
        // With a parent, the reply word is painted black, the parent name gets tllr, and the
        // content span starts one character after the parent name; without one it starts at
        // nickname.length() + 1, so for "Al: hi" the name covers 0 to 2 and the content 3 to 6.
        if (replyDel.pcustid != 0) {
            ssb.setSpan(new ForegroundColorSpan(Color.BLACK), replyDel.nickname.length(), replyDel.nickname.length() + reply.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ssb.setSpan(tllr, replyDel.nickname.length() + reply.length(), replyDel.nickname.length() + replyDel.pnickname.length() + reply.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ssb.setSpan(tlll, replyDel.nickname.length() + reply.length() + replyDel.pnickname.length() + 1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else
            ssb.setSpan(tlll, replyDel.nickname.length() + 1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the spans draw but
        // never receive clicks.
        txtView.setMovementMethod(LinkMovementMethod.getInstance());
        txtView.setText(ssb);
        return replyLay;
    }

    /**
     * 回复中TextView内容的点击事件的封装
     */
    public class TextLinkListener extends ClickableSpan {
        private EditText edit_content;
        private LinearLayout fa_lay;
        private int deleteReplyIndx = 0;
        private int dyPos;
        /**
         * 0 marks a name span and 2 a content span; it picks both the click action and the paint
         * colour.
         */
        private int type;
        private ITextLinkListener mLinkListener;
        private Reply r;
        /**
         * For name spans a non-zero value selects pcustid over custid; content spans get 0, which
         * is forwarded as the custId string on delete.
         */
        private int source_id; // 用于删除回复所调的接口

        public TextLinkListener(int dyPos, int deleteReplyIndx, EditText edit_content, int type, Reply r, LinearLayout fa_lay, int id, ITextLinkListener listener) {
            this.type = type;
            this.dyPos = dyPos;
            this.r = r;
            this.source_id = id;
            this.mLinkListener = listener;
            this.edit_content = edit_content;
            this.deleteReplyIndx = deleteReplyIndx;
            this.fa_lay = fa_lay;
        }


        @Override
        public void onClick(View widget) {
            switch (type) {
                case 0: // 用户点击
                    if (source_id == 0) {
                        mContext.startActivity(QYXApplication.getInstance().getOpenCustDetailPageIntent(Long.valueOf(r.custid)));
                    } else {
                        mContext.startActivity(QYXApplication.getInstance().getOpenCustDetailPageIntent(Long.valueOf(r.pcustid)));
                    }
                    break;

                case 2:  // 回复
                    final String runame = r.nickname;
                    final String rid = r.replyid;
                    // Tapping the content of one's own reply asks for confirmation and reports
                    // type 0 only on "sure"; anyone else's reply sets the input hint to reply to
                    // that nickname and reports type 1 at once.
                    if (r.custid.equals(QYXApplication.getCustId())) {
                        MyDialog.Builder alertDialog = new MyDialog.Builder(mContext);
                        alertDialog.setTitle(R.string.dialog_title);
                        alertDialog.setMessage(mContext.getResources().getString(R.string.delete_dynamic_dialog));
                        alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mLinkListener.onTextLink(dyPos, 0, rid, source_id + "", deleteReplyIndx, fa_lay);
                            }
                        });
                        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.create().show();

                    } else {
                        edit_content.setHint(mContext.getResources().getString(R.string.dynamic_reply).trim() + runame.trim() + ":");
                        mLinkListener.onTextLink(dyPos, 1, rid, r.custid + "", deleteReplyIndx, fa_lay);
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Name spans use reply_name_color and content spans black; all use the 14sp dimension
            // with no underline, replacing ClickableSpan's default link look.
            if (type == 0) {
                ds.setColor(mContext.getResources().getColor(R.color.reply_name_color));
            } else {
                ds.setColor(mContext.getResources().getColor(R.color.the_color_black));
            }
            ds.setTextSize(mContext.getResources().getDimension(R.dimen.font_size_14sp));
            ds.setUnderlineText(false);
        }
    }

    /**
     * 点击[]删除
     */
    public void DeleteEmoji(EditText mEditText, String emoji_name) {
        // 删除表情
        if (null != mEditText) {
            // The selection start serves as the cursor; nothing happens on empty text or a cursor
            // at 0.
            int cursorEnd = mEditText.getSelectionStart();
            String content = mEditText.getText().toString();
            if (TextUtils.isEmpty(content) || cursorEnd == 0)
                return;
            String startContent = content.substring(0, cursorEnd);
            String endContent = content.substring(cursorEnd, content.length());
            String lastContent = content.substring(cursorEnd - 1, cursorEnd);
            // last is the start of the nearest "[emoji_name" before the cursor, and lastChar the
            // nearest "] " before the final character, so a match that sits before another closed
            // token is not removed as a whole.
            int last = startContent.lastIndexOf("[" + emoji_name);
            int lastChar = startContent.substring(0, startContent.length() - 1)
                    .lastIndexOf("] ");
            // Example: "hi[ok]" with the cursor at 6 and emoji_name "ok" gives lastContent "]",
            // last 2 and lastChar -1, so "[ok]" is removed and the cursor moves to 2; otherwise
            // only the character before the cursor goes and the cursor steps back one.
            if ("]".equals(lastContent) && (last > lastChar) && last != -1) {
                mEditText.setText(startContent.substring(0, last)
                        + endContent);
                Editable info = mEditText.getText();
                if (info instanceof Spannable) {
                    Spannable spanText = (Spannable) info;
                    Selection.setSelection(spanText, last);
                }
            } else {
                mEditText.setText(startContent.substring(0, cursorEnd - 1)
                        + endContent);
                Editable info = mEditText.getText();
                if (info instanceof Spannable) {
                    Spannable spanText = (Spannable) info;
                    Selection.setSelection(spanText, cursorEnd - 1);
                }
            }
        }
    }

    /**
     * 表情页面滑动更新(小黑点)
     */
    public void showIndexMark(final EmojiAdapter emojiAdapter, LinearLayout index_group, int index) {
        int size = emojiAdapter.getCount();
        // Dots are rebuilt on each call, one per adapter item; the dot at index uses
        // R.drawable.point and the rest point_selected, with margins in raw pixels.
        index_group.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView image = new ImageView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 10;
            lp.rightMargin = 10;
            lp.topMargin = 5;
            lp.bottomMargin = 5;
            if (index == i) {
                image.setImageResource(R.drawable.point);
            } else {
                image.setImageResource(R.drawable.point_selected);
            }
            image.setLayoutParams(lp);
            index_group.addView(image);
        }
    }
}
