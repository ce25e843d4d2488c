/*
 * Handles per-message actions on a chat screen. A long click on a message view opens a titled
 * dialog whose menu depends on the content type, and the chosen entry copies, forwards, deletes,
 * collects, withdraws or saves a sticker. Delete and withdraw are passed back to the caller
 * through IDeleteOrWithdrawMsg, while collect, sticker and red-packet requests go to
 * CollectHandle, StickersHandle and RedHandler. updateTopMsg rebuilds a session's summary row from
 * its last stored message, and two helpers compute image paths and voice bubble widths. Methods
 * that use the context or the database managers need the Context constructor.
 */
package com.syrenex.xuyuanchi.chat.manage;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quavivia.android.http.utils.StringUtils;
import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.message.type.MenuMsgType;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.pelvalor.android.utilities.DateUtils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;
import com.syrenex.xuyuanchi.activity.chat.DialogLoadingActivity;
import com.syrenex.xuyuanchi.activity.mycollect.CollectHandle;
import com.syrenex.xuyuanchi.activity.red.ReceiveRedDialogActivity;
import com.syrenex.xuyuanchi.activity.red.ReceiveRedEntity;
import com.syrenex.xuyuanchi.activity.red.RedDetailActivity;
import com.syrenex.xuyuanchi.activity.red.RedHandler;
import com.syrenex.xuyuanchi.adapter.TalkLongClickViewAdapter;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.TalkLongClickViewEntity;
import com.syrenex.xuyuanchi.entities.chatbean.AttachModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgGifModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgImageModel;
import com.syrenex.xuyuanchi.stickers.StickersHandle;
import com.syrenex.xuyuanchi.widget.DialogUtility;
import com.syrenex.xuyuanchi.widget.MyDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息处理类
 */
public class ChatMsgManage {
    /**
     * Five volume-level drawables ordered from level 1 to level 5, so valid indexes are 0 to 4.
     */
    public static final int[] audioRecordVolumeResource = new int[]{R.drawable.icon_audio_record_volume1, R.drawable.icon_audio_record_volume2, R.drawable.icon_audio_record_volume3, R.drawable.icon_audio_record_volume4, R.drawable.icon_audio_record_volume5};
    /**
     * Created with every instance, so collecting works whichever constructor was used.
     */
    private CollectHandle mCollectHandle = new CollectHandle();
    //消息管理类
    private TalkMsgManager takeMsgManager = null;
    //消息中心管理类
    private TopListMsgManager topListMsgManager = null;

    /**
     * Used for dialogs, system services and starting activities; the forward action also casts it
     * to ChatActivity.
     */
    private Context mContext = null;

    /**
     * Leaves the context and both database managers null, so on such an instance only
     * getMsgPicPaths, getSoundBgWidth and the static members can run without a
     * NullPointerException.
     */
    public ChatMsgManage() {
    }

    /**
     * 构造方法
     *
     * @param _Context
     */
    public ChatMsgManage(Context _Context) {
        // Each instance gets its own pair of database managers; updateTopMsg reads through one and
        // writes through the other.
        takeMsgManager = new TalkMsgManager();
        topListMsgManager = new TopListMsgManager();
        mContext = _Context;
    }

    /**
     * 长按事件
     * iDeleteMsg 删除消息的接口
     *
     * @param v
     * @param iDeleteMsg
     * @return
     */
    public boolean viewLongClick(View v, final IDeleteOrWithdrawMsg iDeleteMsg) {
        // The view's tag must be the message's QyxMsgView. A view with no tag, or a tag with a
        // null msg, shows nothing, but the click is still reported as handled.
        QyxMsgView qyxMsgView = (QyxMsgView) v.getTag();
        if (qyxMsgView != null && qyxMsgView.msg != null) {
            final QyxMsg msg = qyxMsgView.msg;

            final int type = Integer.valueOf(msg.msg_content_type);
            // Content type 10 gets no menu at all, yet the long click still counts as consumed.
            if (type == 10) {
                return true;
            }
            MyDialog.Builder dlg = new MyDialog.Builder(mContext);
            // The sender id is compared as a string with the current user's id. Own messages are
            // titled with the user's name and others with the sender's name; an empty name falls
            // back to the generic title string.
            if ((msg.from_cust_id + "").equals(QYXApplication.getCustId())) {
                if (!TextUtils.isEmpty(QYXApplication.getCustName())) {
                    dlg.setTitle(QYXApplication.getCustName());
                } else {
                    dlg.setTitle(R.string.dialog_title);
                }
            } else {
                if (!TextUtils.isEmpty(msg.from_cust_name)) {
                    dlg.setTitle(msg.from_cust_name);
                } else {
                    dlg.setTitle(R.string.dialog_title);
                }
            }

            ListView menus = new ListView(mContext);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 1 pixel divider in the app's division colour separates the menu rows.
            menus.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.layout_division_view)));    //设置分割线的颜色
            menus.setDividerHeight(1);                                                          //高度
            menus.setLayoutParams(params);

            TalkLongClickViewAdapter adapter;
            // Menu data is chosen by content type group. Types 4, 6, 17 and 31 share one menu, 16
            // builds a GIF menu from its model, and 1 and 22 get the text menu. The ten listed
            // types offer delete only, and any other type, such as 2, gets the image menu. Every
            // builder except the delete-only one receives the sender id.
            if (type == 4 || type == 17 || type == 6 || type == 31) {
                adapter = new TalkLongClickViewAdapter(mContext, ChatLongClickTextManage.getOtherData(msg.from_cust_id + ""));
            } else if (type == 16) {
                // Type 16 messages must carry a MsgGifModel; any other model class makes this cast
                // throw.
                MsgGifModel msgGifModel = (MsgGifModel) msg.baseContentModel;
                adapter = new TalkLongClickViewAdapter(mContext, ChatLongClickTextManage.getGifData(msg.from_cust_id + "", msgGifModel));
            } else if (type == 1 || type == 22) {
                adapter = new TalkLongClickViewAdapter(mContext, ChatLongClickTextManage.getTextData(msg.from_cust_id + ""));
            } else if (type == 32 || type == 34 || type == 48 || type == 47 || type == 50 || type == 49
                    || type == 56 || type == 29 || type == 28 || type == 23) {
                adapter = new TalkLongClickViewAdapter(mContext, ChatLongClickTextManage.getOnlyDeleteData());
            } else {
                adapter = new TalkLongClickViewAdapter(mContext, ChatLongClickTextManage.getImageData(msg.from_cust_id + ""));
            }

            menus.setAdapter(adapter);
            dlg.setListView(menus);
            dlg.setMessage("");
            // The dialog is shown before its item listener is attached; both happen within this
            // one call.
            dlg.create().show();

            menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Each row is a TalkLongClickViewEntity whose type selects the action. A null
                    // row does nothing and leaves the dialog open. Forwarding casts the context to
                    // ChatActivity, so it works only when this manager was built with that
                    // activity.
                    TalkLongClickViewEntity mTalkLongClickViewEntity = (TalkLongClickViewEntity) parent.getAdapter().getItem(position);
                    if (mTalkLongClickViewEntity != null) {
                        //复制
                        if (mTalkLongClickViewEntity.type == MenuMsgType.COPY) {
                            String copy_str = msg.content;
                            if (!TextUtils.isEmpty(copy_str)) {
                                // Below API 11 only the older android.text ClipboardManager
                                // exists, so it is used there; newer versions store a plain-text
                                // ClipData. Empty content copies nothing and shows no toast.
                                if (Build.VERSION.SDK_INT < 11) {
                                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboard.setText(copy_str);
                                } else {
                                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("Copied Text", copy_str);
                                    clipboard.setPrimaryClip(clip);
                                }
                                QYXApplication.showToast(R.string.text_copied_to_the_clipboard);
                            }
                        } else if (mTalkLongClickViewEntity.type == MenuMsgType.FORWARD) {
                            ((ChatActivity) mContext).startForwardMessagePickFriend(msg);//转发
                        } else if (mTalkLongClickViewEntity.type == MenuMsgType.DELETE) {
                            // Deletion itself is left to the caller's callback.
                            iDeleteMsg.onDeleteMsg(msg);//删除
                        } else if (mTalkLongClickViewEntity.type == MenuMsgType.COLLECT) {
                            collect(msg);//收藏
                        } else if (mTalkLongClickViewEntity.type == MenuMsgType.WITHDRAW) {
                            // Withdrawal first passes the two-minute check in checkMsgTime.
                            checkMsgTime(msg, iDeleteMsg);//撤回
                        } else if (mTalkLongClickViewEntity.type == MenuMsgType.ADD_TO_STICKERS) {//添加到收藏表情
                            addSticker(msg);
                        }
                        // Any chosen entry closes the menu afterwards, even a withdraw that was
                        // refused with its own dialog.
                        dlg.getDialog().dismiss();
                    }
                }
            });
            // The back key can close the menu without running any action.
            dlg.getDialog().setCancelable(true);
        }
        // Returns true on every path, so the long click is consumed even when no menu was shown.
        return true;

    }

    /**
     * 根据png格式的名称获取gif名称
     *
     * @param pngName
     * @return
     */
    public static String getGifName(String pngName) {
        // Keeps the first two underscore-separated parts and appends ".gif". For example,
        // "abc_12_big.png" gives "abc_12.gif".
        String gif_name = "";
        // A name with fewer than two parts, or a null name, throws inside the try and leaves the
        // result as the empty string.
        try {
            String[] ps = pngName.split("_");
            gif_name = ps[0] + "_" + ps[1];
            gif_name = gif_name + ".gif";
        } catch (Exception e) {
        }
        return gif_name;
    }

    /**
     * 更新消息列表
     *
     * @param mQyxMsg
     */
    public void updateTopMsg(QyxMsg mQyxMsg) {
        // Looks up the newest stored message of this sender, receiver and session; that message,
        // not mQyxMsg itself, feeds the summary.
        QyxMsg last = takeMsgManager.queryChatLast(mQyxMsg.from_cust_id, mQyxMsg.to_cust_id, mQyxMsg.sessionModel.getSessionId());
        QyxTopMsg mQyxTopMsg = new QyxTopMsg();
        // An empty session still gets a summary, with empty content, content type 1 and no time
        // set.
        if (last == null) {
            mQyxTopMsg.content = "";
            mQyxTopMsg.msg_content_type = 1;
        } else {
            // A display name for the content type takes priority; plain content is used only when
            // the type has no name.
            String content = QYXApplication.GetMsgContentTypeName(last.msg_content_type);
            if (TextUtils.isEmpty(content)) {
                content = last.content;
            }
            mQyxTopMsg.content = content;
            mQyxTopMsg.msg_content_type = last.msg_content_type;
            // insert_time is a string in milliseconds and is stored in seconds. For example,
            // "5000" becomes 5. A non-numeric value throws NumberFormatException.
            mQyxTopMsg.msg_time = Long.parseLong(last.insert_time) / 1000;
        }
        // For session type 1 the summary row is keyed by the other party's id: the receiver if the
        // current user sent the message, otherwise the sender. Session type 2 is keyed by the
        // session id. Other session types update nothing.
        if (mQyxMsg.sessionModel.getSessionType() == 1) {
            if ((mQyxMsg.from_cust_id + "").equals(QYXApplication.getCustId())) {
                topListMsgManager.updateLast(mQyxMsg.to_cust_id, mQyxMsg.sessionModel.getSessionType(), mQyxTopMsg);
            } else {
                topListMsgManager.updateLast(mQyxMsg.from_cust_id, mQyxMsg.sessionModel.getSessionType(), mQyxTopMsg);
            }
        } else if (mQyxMsg.sessionModel.getSessionType() == 2) {
            topListMsgManager.updateLast(mQyxMsg.sessionModel.getSessionId(), mQyxMsg.sessionModel.getSessionType(), mQyxTopMsg);
        }
        // Raised after every call, even when no row was written, so the message list is refreshed.
        QYXApplication.IS_REFRESH_TOP_MSG = true;
    }


    /**
     * 取聊天记录中图片路径用来显示大图，没有本地路径时使用下载地址
     *
     * @param _msgList
     * @return strs
     */
    public ArrayList<String> getMsgPicPaths(ArrayList<QyxMsgView> _msgList) {
        ArrayList<String> strs = new ArrayList<String>();
        // Null or empty input gives an empty, non-null list.
        if (_msgList == null || _msgList.size() <= 0) {
            return strs;
        }
        int size = _msgList.size();
        for (int i = 0; i < size; i++) {
            // Only content type 2 contributes. Paths keep the order of the message list, and
            // images without an attachment model are skipped.
            if (_msgList.get(i).msg.msg_content_type == 2) {
                MsgImageModel imageModel = (MsgImageModel) _msgList.get(i).msg.baseContentModel;

                if (imageModel != null) {
                    String bigpath = "";
                    AttachModel attachModel = (AttachModel) imageModel.getAttachmentModel();
                    if (attachModel != null) {
                        // The local file is preferred; without one, the download URL is built from
                        // the file id and hash.
                        if (TextUtils.isEmpty(attachModel.getFileLocalPath())) {
                            bigpath = APIConfiguration.getFileDownloadPath(attachModel.getFileId(), attachModel.getFileHash());
                        } else {
                            bigpath = attachModel.getFileLocalPath();
                        }
                        strs.add(bigpath);
                    }
                }
            }
        }
        return strs;
    }

    /**
     * 根据音频时长获取音频气泡的宽度 60秒才是声音气泡总宽度
     */
    public int getSoundBgWidth(int durationTime, int sound_msg_bg_total_width) {
        int diff_sound_width = sound_msg_bg_total_width;
        double temp = 0;
        // Durations fall into buckets of 0.3, 0.5, 0.7, 0.9 and 1 of the total width, with upper
        // bounds of 10, 20, 30, 40 and 60 seconds. For example, 25 seconds with a 200 pixel total
        // gives (int)(200 * 0.7) = 140.
        if (durationTime <= 10) {
            temp = 0.3;
        } else if (durationTime > 10 && durationTime <= 20) {
            temp = 0.5;
        } else if (durationTime > 20 && durationTime <= 30) {
            temp = 0.7;
        } else if (durationTime > 30 && durationTime <= 40) {
            temp = 0.9;
        } else if (durationTime > 40 && durationTime <= 60) {
            temp = 1;
        }
        return (int) (diff_sound_width * temp);
    }

    /**
     * 收藏消息
     *
     * @param mQyxMsg
     */
    private void collect(QyxMsg mQyxMsg) {
        String content = "";
        String pic_url = "";

        // Text messages keep their content, and image messages keep an encoded download URL of the
        // attachment. Other content types are collected with an empty content and picture.
        if (mQyxMsg.msg_content_type == 1) {
            content = mQyxMsg.content;
        } else if (mQyxMsg.msg_content_type == 2) {
            MsgImageModel imageModel = (MsgImageModel) mQyxMsg.baseContentModel;
            AttachModel attachModel = (AttachModel) imageModel.getAttachmentModel();
            if (attachModel != null) {
                pic_url = StringUtils.encodeParams(APIConfiguration.getFileDownloadPath(attachModel.getFileId(), attachModel.getFileHash()));
            }
        }
        // The sender's name is passed twice, and the other arguments are fixed values.
        mCollectHandle.addCollect(103, mQyxMsg.from_cust_id + "", mQyxMsg.from_cust_name,
                mQyxMsg.from_cust_name, content, "", pic_url, 0, null);
    }

    /**
     * 添加表情
     */
    private void addSticker(QyxMsg msg) {
        // Only messages whose model has both a file id and a file hash can be saved as stickers;
        // any other message returns without a request.
        if (msg == null || msg.baseContentModel == null) {
            return;
        }
        MsgGifModel msgGifModel = (MsgGifModel) msg.baseContentModel;
        if (msgGifModel == null || TextUtils.isEmpty(msgGifModel.getFileId()) || TextUtils.isEmpty(msgGifModel.getFileHash())) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body is a JSON string with "fileid" and "filehash" keys.
            jsonObject.put("fileid", msgGifModel.getFileId());
            jsonObject.put("filehash", msgGifModel.getFileHash());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StickersHandle.addSticker(jsonObject.toString(), new StickersHandle.IAddStickerListener() {
            @Override
            public void onAddStrickerResult(int status, String msg, String favoriteid) {
                // Whatever the status, a non-empty message from the result is shown as a toast.
                if (!TextUtils.isEmpty(msg)) {
                    QYXApplication.showToast(msg);
                }
            }
        });
    }


    /**
     * 查看红包
     *
     * @param isToDetail 是否直接跳转到详情界面
     * @param red_id
     */
    public void getRed(final String red_id, final boolean isToDetail) {
        // Without a network connection only a toast is shown and no request is made.
        if (!Utils.isNetworkConnected(mContext)) {
            QYXApplication.showToast(R.string.network_disable);
            return;
        }
        RedHandler.pickRed(red_id, new RedHandler.IPickRedListener() {
            @Override
            public void onPickRed(int status, String msg, ReceiveRedEntity mReceiveRedEntity) {
                // Only status 0 opens a screen; other statuses do nothing here.
                if (status == 0) {
                    // The detail screen opens when the caller asks for it or when the packet was
                    // already opened (isOpened 1); otherwise the receive dialog opens. Both
                    // receive the entity under the key "mReceiveRedEntity".
                    if (isToDetail || mReceiveRedEntity.isOpened == 1) {
                        Intent intent = new Intent(mContext, RedDetailActivity.class);
                        intent.putExtra("mReceiveRedEntity", mReceiveRedEntity);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, ReceiveRedDialogActivity.class);
                        intent.putExtra("mReceiveRedEntity", mReceiveRedEntity);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 检测消息是否能够撤回，超过两分钟不能撤回
     */
    private void checkMsgTime(QyxMsg msg, final IDeleteOrWithdrawMsg iDeleteMsg) {
        // Both values are in seconds, so the limit is 120 seconds. For example, a message sent at
        // 1000 can be withdrawn at 1119 but not at 1120.
        long nowDate = DateUtils.getCurrentSeconds();
        if (nowDate - msg.msg_time >= 2 * 60) {
            // A refused withdrawal only shows a one-button dialog whose click does nothing.
            DialogUtility.showSingleBtnDialog(mContext, R.string.can_not_withdraw, R.string.sure, true, new IOnBottomDialogListener() {
                @Override
                public void onClicked() {
                }
            });
        } else {
            // The caller's callback runs first, then a loading activity is started over the chat.
            iDeleteMsg.onWithdrawMsg(msg);
            Intent intent = new Intent(mContext, DialogLoadingActivity.class);
            mContext.startActivity(intent);
        }

    }


    //删除或撤回消息接口
    public interface IDeleteOrWithdrawMsg {
        /**
         * Called when the user picks delete from the long-click menu.
         */
        void onDeleteMsg(QyxMsg message);

        /**
         * Called only after the message passes the two-minute withdraw window.
         */
        void onWithdrawMsg(QyxMsg message);
    }

    /**
     * 表情符过滤器
     */
    public static InputFilter emojiFilter = new InputFilter() {
        // Matches characters whose high surrogate is U+D83C or U+D83D with any low surrogate, plus
        // the BMP range U+2600 to U+27FF.
        private Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|"
                        + "[\uD83D\uDC00-\uD83D\uDFFF]|"
                        + "[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);


        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            // The whole inserted source is searched. One match drops all of it by returning an
            // empty string, and null keeps the input unchanged.
            if (emojiMatcher.find()) {
                return "";
            } else {
                return null;
            }
        }

    };

}
