/*
 * Backs a chat ListView with a shared list of QyxMsgView rows and picks one of 33 row layouts for
 * each. ChatItemViewManager builds each row's view and holder, and ChatItemDataManager fills in
 * its content. Messages can be added with timestamp rows inserted between them, deleted, revoked
 * through an HTTP request, resent after failure, or marked as failed. Voice rows share one Player
 * singleton. Tapping a voice row queues the later unread incoming voice rows, downloads the audio
 * on a worker thread when needed, and each completion or failure callback starts the next queued
 * row. List changes are followed by notifyDataSetChanged, and the download thread hands its result
 * back through a Handler bound to the thread that built the adapter.
 */
package com.syrenex.xuyuanchi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.quavivia.android.http.listener.OnMediaPlayerListener;
import com.quavivia.android.http.media.Player;
import com.quavivia.android.http.utils.FileUtils;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.utilities.DateUtils;
import com.pelvalor.android.weight.edittext.Emoji;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.chat.SendMsgHandle;
import com.syrenex.xuyuanchi.activity.contacts.ContactsHandle;
import com.syrenex.xuyuanchi.activity.contacts.UserDetailActivity;
import com.syrenex.xuyuanchi.activity.personl.MeDetailActivity;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.callback.OnCommonCallBack;
import com.syrenex.xuyuanchi.chat.manage.ChatItemDataManager;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewManager;
import com.syrenex.xuyuanchi.chat.manage.ChatMsgManage;
import com.syrenex.xuyuanchi.chat.manage.ChatTypeManage;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.SendFile;
import com.syrenex.xuyuanchi.entities.chatbean.AttachModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgAudioModel;
import com.syrenex.xuyuanchi.invokeitems.HttpRequestHandle;
import com.syrenex.xuyuanchi.invokeitems.contacts.ApplyAddFriendInvokItem;
import com.syrenex.xuyuanchi.invokeitems.talk.RevokeMsgInvokeItem;
import com.syrenex.xuyuanchi.utilities.QyxDateUtils;
import com.syrenex.xuyuanchi.widget.DialogUtility;
import com.syrenex.xuyuanchi.widget.ZProgressHUD;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Row types used here include -1 for the synthetic timestamp rows added by addMessage and -2 for
 * the unread divider added by addUnreadMsgLineToTop. These rows sit in the same list as real
 * messages, so list scans must allow for them.
 */
public class ChatAdapter extends QuaviViaAdapter {

    /**
     * Only downloadMsg uses this, to save voice attachments under an "amr" subfolder with a
     * millisecond-based file name.
     */
    private FileUtils fileUtils = new FileUtils("QuaviVia");
    /**
     * Public and changed in place by this adapter; onGroupOnClick also receives it. Positions
     * shift whenever rows are inserted at the top or removed, so code that stores a position must
     * read it again before use.
     */
    public ArrayList<QyxMsgView> _msgList;
    private LayoutInflater _mlLayoutInflater;
    /**
     * Points to the row that is playing or last played; it is never set back to null. Its
     * is_playing flag is cleared when playback stops, completes or fails, so the bubble redraws as
     * idle.
     */
    private QyxMsgView last_palying_index;
    private ChatMsgManage mChatMsgManage = null;
    private ChatItemViewHolder mChatItemViewHolder = null;
    /**
     * Goes up by one for each timestamp row addMessage inserts and down by one for each one delMsg
     * removes. prependMessage and appendMessage leave it unchanged.
     */
    public int time_msg_count = 0;
    boolean flag = true;
    private TalkMsgManager takeMsgManager = new TalkMsgManager();
    private SendFile mSendFile = null;
    /**
     * A value of 1 shows the sender name above messages in group sessions (session type 2); any
     * other value hides it.
     */
    private int is_show_group_member_name = 0;
    /**
     * Holds the unread incoming voice rows newer than the last tapped one. addPlayMedia replaces
     * it on each tap and playMediaByTempList consumes it one row per call.
     */
    private ArrayList<QyxMsgView> playMediaList = new ArrayList<QyxMsgView>();
    private Context mContext;
    private Emoji mEmoji;
    /**
     * Its window token is needed by hideSoftKeyboard, so it must be non-null whenever a row is
     * touched.
     */
    private EditText mEditText;
    /**
     * Pixel width available to a voice bubble, passed to getSoundBgWidth together with the clip
     * length. For example, a 1080 px wide screen at density 3 gives 1080 - 360 = 720 px.
     */
    private int sound_msg_bg_total_width;
    /**
     * The context must be an Activity, because the window manager is read through a cast and any
     * other Context throws ClassCastException. A listener is also registered on the shared Player
     * instance, and its callbacks work on this adapter's rows.
     */
    public ChatAdapter(Context context, ArrayList<QyxMsgView> msgList, EditText editText, int _is_show_group_member_name) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        is_show_group_member_name = _is_show_group_member_name;
        mSendFile = new SendFile();
        mEditText = editText;
        mContext = context;
        _mlLayoutInflater = LayoutInflater.from(context);
        _msgList = msgList;
        mChatMsgManage = new ChatMsgManage(context);
        mChatItemViewHolder = new ChatItemViewHolder();
        Player.getInstance().SetOnMediaPlayerListener(new OnMediaPlayerListener() {

            @Override
            public void onSeekComplete(int currentMills, int totalMills, int videoWidth, int videoHeight) {

            }

            // Completion and failure are handled the same way: the finished row is redrawn as
            // idle, then the next queued unread voice row is started. A failed clip therefore does
            // not stall the queue.
            @Override
            public void onPlayComplete() {//播放完成，更新ui，后继播放队列新消息
                if (last_palying_index != null) {
                    last_palying_index.is_playing = false;
                    notifyDataSetChanged();
                }
                playMediaByTempList();
            }

            @Override
            public void onFail(String reason) {//播放失败，更新ui，后继播放队列新消息
                if (last_palying_index != null) {
                    last_palying_index.is_playing = false;
                    notifyDataSetChanged();
                }
                playMediaByTempList();
            }
        });
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        sound_msg_bg_total_width = dm.widthPixels - QyxWeightDensityUtils.dp2px(context, 120.0F);
        mEmoji = new Emoji();
    }

    /**
     * 设置是否显示群成员昵称
     *
     * @param is_show
     */
    public void setIsShowMemberName(int is_show) {
        // Redraws every visible row so their name labels are shown or hidden at once.
        is_show_group_member_name = is_show;
        notifyDataSetChanged();
    }

    /**
     * Synthetic timestamp and unread-divider rows count here as well.
     */
    @Override
    public int getCount() {
        return _msgList.size();
    }

    @Override
    public QyxMsgView getItem(int position) {
        return _msgList.get(position);
    }

    /**
     * Ids are plain positions, so they change whenever rows are inserted above or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must stay above the highest type number returned by getItemViewType. The switches in getView
     * handle types 0 through 32, and ListView needs that range to recycle views per type.
     */
    @Override
    public int getViewTypeCount() {
        return 33;
    }

    /**
     * Recycled views are reused by type: a new view is inflated and given a holder, or the
     * existing holder is read back from the tag. After that the shared BaseViewHolder fields are
     * bound (time, send status, avatar, name, bubble), then the type-specific content. Lambdas
     * capture message and position, so each bind installs fresh listeners.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        QyxMsgView mQyxMsgView = getItem(position);
        // The position is stored on the row at every bind, so it stays current only until the list
        // shifts and the row is drawn again.
        mQyxMsgView.index = position;
        final QyxMsg message = mQyxMsgView.msg;
        // The URL is built for every row, including system and timestamp rows that have no avatar
        // view.
        final String avatar_path = APIConfiguration.getAvatarUrlNormal(message.from_cust_id + "", 1);

        ChatItemViewHolder.BaseViewHolder baseHolder = mChatItemViewHolder.new BaseViewHolder();//基础viewHolder
        // A fresh holder is created on every call, but it is only kept when a new type 11 view is
        // inflated.
        ChatItemViewHolder.TimeViewHolder timeHolder = mChatItemViewHolder.new TimeViewHolder();//时间
        //系统类型：系统、撤销消息、陌生人发消息
        ChatItemViewHolder.SystemViewHolder systemHolder = null;

        ChatItemViewHolder.RedSystemViewHolder redSystemViewHolder = null;

        ChatItemViewHolder.VerifMsgViewHolder verifMsgViewHolder = null;

        //接收类型
        ChatItemViewHolder.ReceivedTextViewHolder receivedTextHolder = null;//文字
        ChatItemViewHolder.ReceivedImageViewHolder receivedImageHolder = null;//图片
        ChatItemViewHolder.ReceivedAudioViewHolder receivedAudioHolder = null;//音频
        ChatItemViewHolder.ReceivedLocationViewHolder receivedLocationHolder = null;//位置
        ChatItemViewHolder.ReceivedGifViewHolder receivedGifHolder = null;//表情
        ChatItemViewHolder.ReceivedFileViewHolder receivedFileHolder = null;//文件
        ChatItemViewHolder.ReceivedCradViewHolder receivedCradViewHolder = null;//名片
        ChatItemViewHolder.ReceivedRedViewHolder receivedRedViewHolder = null;//红包
        ChatItemViewHolder.ReceivedVideoChatViewHolder receivedVideoChatViewHolder = null;//视频
        ChatItemViewHolder.ReceivedTransferViewHodler receivedTransferViewHodler = null;//转账
        ChatItemViewHolder.ReceivedCrownFundViewHodler receivedCrownFundViewHodler = null;//转币
        ChatItemViewHolder.ReceivedInvitJoinGroupViewHodler receivedInvitJoinGroupViewHodler = null;//邀请入群
        ChatItemViewHolder.ReceivedReceiveFundsViewHodler receivedReceiveFundsViewHodler = null;//被领取转账消息
        ChatItemViewHolder.ReceivedFundsSystemViewHodler fundsSystemViewHodler = null;//转账系统消息
        ChatItemViewHolder.ReceivedCrowdFundSystemViewHodler crowdFundSystemViewHodler = null;//转币系统消息

        //发送类型
        ChatItemViewHolder.SendTextViewHolder sendTextHolder = null;
        ChatItemViewHolder.SendImageViewHolder sendImageHolder = null;
        ChatItemViewHolder.SendAudioViewHolder sendAudioHolder = null;
        ChatItemViewHolder.SendLocationViewHolder sendLocationHolder = null;
        ChatItemViewHolder.SendGifViewHolder sendGifHolder = null;
        ChatItemViewHolder.SendFileViewHolder sendFileHolder = null;
        ChatItemViewHolder.SendCradViewHolder sendCradViewHolder = null;
        ChatItemViewHolder.SendRedViewHolder sendRedViewHolder = null;
        ChatItemViewHolder.SendVideoChatViewHolder sendVideoChatViewHolder = null;
        ChatItemViewHolder.SendTransferViewHolder sendTransferViewHolder = null;
        ChatItemViewHolder.SendCrownFundViewHodler sendCrownFundViewHodler = null;
        ChatItemViewHolder.SendInvitJoinGroupViewHodler sendInvitJoinGroupViewHodler = null;
        ChatItemViewHolder.SendReceiveFundsViewHodler sendReceiveFundsViewHodler = null;

        // Messages of content type 10 are forced to type 1 so they render as received text. The
        // override happens only here; getItemViewType still reports the ChatTypeManage value.
        int type = getItemViewType(position);
        if (Integer.valueOf(message.msg_content_type) == 10) {//陌生人消息
            type = 1;
        }
        // Cases 0, 11, 14, 19, 30, 31 and 32 store their holder in the view tag here. The
        // remaining cases receive their holder from the ChatItemViewManager factory. The later
        // cast of the tag to BaseViewHolder needs a holder tag on every view.
        if (null == convertView) {
            convertView = ChatItemViewManager.getConvertView(type, _mlLayoutInflater, parent);
            switch (type) {
                case 0:
                    systemHolder = mChatItemViewHolder.new SystemViewHolder();
                    convertView.setTag(systemHolder);
                    break;
                case 1:
                    receivedTextHolder = ChatItemViewManager.getReceivedTextViewHolder(convertView, mLongClickListener);
                    break;
                case 2:
                    receivedImageHolder = ChatItemViewManager.getReceivedImageViewHolder(convertView);

                    // The image tag is set only when the view is first created; recycled image
                    // views keep the tag from the message they were built for.
                    receivedImageHolder.received_image.setTag(message.content);
                    break;
                case 3:
                    receivedAudioHolder = ChatItemViewManager.getReceivedAudioViewHolder(convertView, mLongClickListener);
                    // This loading state is applied only on creation; a recycled audio view gets
                    // its state from setReceivedAudioData further down.
                    if (mQyxMsgView.is_loading) {
                        receivedAudioHolder.received_read_status.setVisibility(View.GONE);
                        receivedAudioHolder.received_loading.setVisibility(View.VISIBLE);
                    } else {
                        receivedAudioHolder.received_loading.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4:
                    receivedLocationHolder = ChatItemViewManager.getReceivedLocationViewHolder(convertView, mLongClickListener);
                    break;
                case 5:
                    receivedGifHolder = ChatItemViewManager.getReceivedGifViewHolder(convertView, mLongClickListener);
                    break;
                case 6:
                    sendTextHolder = ChatItemViewManager.getSendTextViewHolder(convertView);
                    break;
                case 7:
                    sendImageHolder = ChatItemViewManager.getSendImageViewHolder(convertView, mLongClickListener);
                    break;
                case 8:
                    sendAudioHolder = ChatItemViewManager.getSendAudioViewHolder(convertView, mLongClickListener);
                    break;
                case 9:
                    sendLocationHolder = ChatItemViewManager.getSendLocationViewHolder(convertView, mLongClickListener);
                    break;
                case 10:
                    sendGifHolder = ChatItemViewManager.getSendGifViewHolder(convertView, mLongClickListener);
                    break;
                case 11:
                    timeHolder.timeText = (TextView) convertView.findViewById(R.id.time);
                    convertView.setTag(timeHolder);
                    break;
                case 12:
                    receivedFileHolder = ChatItemViewManager.getReceivedFileViewHolder(convertView, mLongClickListener);
                    break;
                case 13:
                    sendFileHolder = ChatItemViewManager.getSendFileViewHolder(convertView, mLongClickListener);
                    break;
                case 14:
                    ChatItemViewHolder.UnreadMsgViewHolder unreadMsgViewHolder = mChatItemViewHolder.new UnreadMsgViewHolder();
                    convertView.setTag(unreadMsgViewHolder);
                    break;
                case 15:
                    receivedCradViewHolder = ChatItemViewManager.getReceivedCradViewHolder(convertView, mLongClickListener);
                    break;
                case 16:
                    sendCradViewHolder = ChatItemViewManager.getSendCradViewHolder(convertView, mLongClickListener);
                    break;
                case 17:
                    receivedRedViewHolder = ChatItemViewManager.getReceivedRedViewHolder(convertView, mLongClickListener);
                    break;
                case 18:
                    sendRedViewHolder = ChatItemViewManager.getSendRedViewHolder(convertView, mLongClickListener);
                    break;
                case 19:
                    redSystemViewHolder = ChatItemViewManager.getRedSystemViewHolder(convertView);
                    convertView.setTag(redSystemViewHolder);
                    break;
                case 20:
                    receivedVideoChatViewHolder = ChatItemViewManager.getReceivedVideoChatViewHolder(convertView, mLongClickListener);
                    break;
                case 21:
                    sendVideoChatViewHolder = ChatItemViewManager.getSendVideoChatViewHolder(convertView, mLongClickListener);
                    break;
                case 22:
                    receivedTransferViewHodler = ChatItemViewManager.getGiroViewHodler(convertView, mLongClickListener);
                    break;
                case 23:
                    sendTransferViewHolder = ChatItemViewManager.getSendTransferViewHolder(convertView, mLongClickListener);
                    break;
                case 24:
                    receivedCrownFundViewHodler = ChatItemViewManager.getReceivedCrownFundViewHodler(convertView, mLongClickListener);
                    break;
                case 25:
                    sendCrownFundViewHodler = ChatItemViewManager.getSendCrownFundViewHodler(convertView, mLongClickListener);
                    break;
                case 26:
                    receivedInvitJoinGroupViewHodler = ChatItemViewManager.getReceivedInvitJoinGroupViewHodler(convertView, mLongClickListener);
                    break;
                case 27:
                    sendInvitJoinGroupViewHodler = ChatItemViewManager.getSendInvitJoinGroupViewHodler(convertView, mLongClickListener);
                    break;
                case 28:
                    receivedReceiveFundsViewHodler = ChatItemViewManager.getReceivedReceiveFundsViewHodler(convertView, mLongClickListener);
                    break;
                case 29:
                    sendReceiveFundsViewHodler = ChatItemViewManager.getSendReceiveFundsViewHodler(convertView, mLongClickListener);
                    break;
                case 30:
                    fundsSystemViewHodler = mChatItemViewHolder.new ReceivedFundsSystemViewHodler();
                    fundsSystemViewHodler.system_tv = (TextView) convertView.findViewById(R.id.system_text);
                    convertView.setTag(fundsSystemViewHodler);
                    break;
                case 31:
                    crowdFundSystemViewHodler = mChatItemViewHolder.new ReceivedCrowdFundSystemViewHodler();
                    crowdFundSystemViewHodler.system_tv = (TextView) convertView.findViewById(R.id.system_text);
                    convertView.setTag(crowdFundSystemViewHodler);
                    break;
                case 32:
                    verifMsgViewHolder = mChatItemViewHolder.new VerifMsgViewHolder();
                    verifMsgViewHolder.msgContentText = (TextView) convertView.findViewById(R.id.system_text);
                    convertView.setTag(verifMsgViewHolder);
                    break;
            }
        } else {
            // A recycled view already carries its holder in the tag. The cast matches only because
            // the view was built for the same type number.
            switch (type) {
                case 0://系统消息
                    systemHolder = (ChatItemViewHolder.SystemViewHolder) convertView.getTag();
                    break;
                case 1://接收文字
                    receivedTextHolder = (ChatItemViewHolder.ReceivedTextViewHolder) convertView.getTag();
                    break;
                case 2://接收图片
                    receivedImageHolder = (ChatItemViewHolder.ReceivedImageViewHolder) convertView.getTag();
                    break;
                case 3:
                    receivedAudioHolder = (ChatItemViewHolder.ReceivedAudioViewHolder) convertView.getTag();
                    break;
                case 4:
                    receivedLocationHolder = (ChatItemViewHolder.ReceivedLocationViewHolder) convertView.getTag();
                    break;
                case 5:
                    receivedGifHolder = (ChatItemViewHolder.ReceivedGifViewHolder) convertView.getTag();
                    break;
                case 6:
                    sendTextHolder = (ChatItemViewHolder.SendTextViewHolder) convertView.getTag();
                    break;
                case 7:
                    sendImageHolder = (ChatItemViewHolder.SendImageViewHolder) convertView.getTag();
                    break;
                case 8:
                    sendAudioHolder = (ChatItemViewHolder.SendAudioViewHolder) convertView.getTag();
                    break;
                case 9:
                    sendLocationHolder = (ChatItemViewHolder.SendLocationViewHolder) convertView.getTag();
                    break;
                case 10:
                    sendGifHolder = (ChatItemViewHolder.SendGifViewHolder) convertView.getTag();
                    break;
                case 11:
                    timeHolder = (ChatItemViewHolder.TimeViewHolder) convertView.getTag();
                    break;
                case 12:
                    receivedFileHolder = (ChatItemViewHolder.ReceivedFileViewHolder) convertView.getTag();
                    break;
                case 13:
                    sendFileHolder = (ChatItemViewHolder.SendFileViewHolder) convertView.getTag();
                    break;
                case 14://未读分割线
                    ChatItemViewHolder.UnreadMsgViewHolder unreadHolder = (ChatItemViewHolder.UnreadMsgViewHolder) convertView.getTag();
                    break;
                case 15:
                    receivedCradViewHolder = (ChatItemViewHolder.ReceivedCradViewHolder) convertView.getTag();
                    break;
                case 16:
                    sendCradViewHolder = (ChatItemViewHolder.SendCradViewHolder) convertView.getTag();
                    break;
                case 17:
                    receivedRedViewHolder = (ChatItemViewHolder.ReceivedRedViewHolder) convertView.getTag();
                    break;
                case 18:
                    sendRedViewHolder = (ChatItemViewHolder.SendRedViewHolder) convertView.getTag();
                    break;
                case 19:
                    redSystemViewHolder = (ChatItemViewHolder.RedSystemViewHolder) convertView.getTag();
                    break;
                case 20:
                    receivedVideoChatViewHolder = (ChatItemViewHolder.ReceivedVideoChatViewHolder) convertView.getTag();
                    break;
                case 21:
                    sendVideoChatViewHolder = (ChatItemViewHolder.SendVideoChatViewHolder) convertView.getTag();
                    break;
                case 22:
                    receivedTransferViewHodler = (ChatItemViewHolder.ReceivedTransferViewHodler) convertView.getTag();
                    break;
                case 23:
                    sendTransferViewHolder = (ChatItemViewHolder.SendTransferViewHolder) convertView.getTag();
                    break;
                case 24:
                    receivedCrownFundViewHodler = (ChatItemViewHolder.ReceivedCrownFundViewHodler) convertView.getTag();
                    break;
                case 25:
                    sendCrownFundViewHodler = (ChatItemViewHolder.SendCrownFundViewHodler) convertView.getTag();
                    break;
                case 26:
                    receivedInvitJoinGroupViewHodler = (ChatItemViewHolder.ReceivedInvitJoinGroupViewHodler) convertView.getTag();
                    break;
                case 27:
                    sendInvitJoinGroupViewHodler = (ChatItemViewHolder.SendInvitJoinGroupViewHodler) convertView.getTag();
                    break;
                case 28:
                    receivedReceiveFundsViewHodler = (ChatItemViewHolder.ReceivedReceiveFundsViewHodler) convertView.getTag();
                    break;
                case 29:
                    sendReceiveFundsViewHodler = (ChatItemViewHolder.SendReceiveFundsViewHodler) convertView.getTag();
                    break;
                case 30:
                    fundsSystemViewHodler = (ChatItemViewHolder.ReceivedFundsSystemViewHodler) convertView.getTag();
                    break;
                case 31:
                    crowdFundSystemViewHodler = (ChatItemViewHolder.ReceivedCrowdFundSystemViewHodler) convertView.getTag();
                    break;
                case 32:
                    verifMsgViewHolder = (ChatItemViewHolder.VerifMsgViewHolder) convertView.getTag();
                    break;
            }
        }
        // Every holder type is read as a BaseViewHolder. Which shared bindings below apply depends
        // on which of its fields the holder filled in; null fields are skipped.
        ChatItemViewHolder.BaseViewHolder baseViewHolder = (ChatItemViewHolder.BaseViewHolder) convertView.getTag();
        //时间戳
        if (null != baseViewHolder.timeText) {
            // Only timestamp rows get text. msg_time is in seconds and is scaled to milliseconds
            // with a long multiplier, so 1,700,000 seconds becomes 1,700,000,000 ms with no int
            // overflow.
            if (message.msg_content_type == -1) {
                baseViewHolder.timeText.setText(QyxDateUtils.generateDateTimeString(new Date(message.msg_time * 1000L)));
            }
        }
        if (null != baseViewHolder.send_status) {
            // Stores the row position on the failure marker so retransSendMsg can find the row
            // when the marker is clicked.
            baseViewHolder.send_status.setTag(position);
            // An empty send_status means the message is still being sent, so the spinner is shown.
            if (message.send_status.equals("")) {
                baseViewHolder.send_loading.setVisibility(View.VISIBLE);
            } else {
                baseViewHolder.send_loading.setVisibility(View.INVISIBLE);
            }
        }
        //接收头像
        if (null != baseViewHolder.avatar) {
            baseViewHolder.avatar.SetUrl(avatar_path);//加载头像
        }

        //是否显示群成员昵称
        if (message.sessionModel.getSessionType() == 2) {
            // A remark name saved for the sender replaces the sender's own name. The label is
            // hidden outside group sessions and whenever names are switched off.
            if (null != baseViewHolder.received_name) {
                if (is_show_group_member_name == 1) {
                    String from_cust_name = message.from_cust_name;
                    String temp = QYXApplication.config.getFriendsRemarkName(message.from_cust_id + "");
                    if (!TextUtils.isEmpty(temp)) {
                        from_cust_name = temp;
                    }
                    baseViewHolder.received_name.setText(from_cust_name);
                    baseViewHolder.received_name.setVisibility(View.VISIBLE);
                } else {
                    baseViewHolder.received_name.setVisibility(View.GONE);
                }
            }
        } else {
            if (null != baseViewHolder.received_name) {
                baseViewHolder.received_name.setVisibility(View.GONE);
            }
        }


        if (null != baseViewHolder.avatar) {
            // The id is compared as a string with the logged-in user's id: the user's own avatar
            // opens MeDetailActivity, and any other avatar opens UserDetailActivity with cust_id.
            baseViewHolder.avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {//单击事件，进入详情页
                    Intent intent = new Intent();
                    if ((message.from_cust_id + "").equals(QYXApplication.getCustId())) {
                        intent.setClass(mContext, MeDetailActivity.class);
                    } else {
                        intent.setClass(mContext, UserDetailActivity.class);
                        intent.putExtra("cust_id", message.from_cust_id + "");
                    }
                    mContext.startActivity(intent);
                }
            });
            // A long press on another user's avatar broadcasts ACTION_MESSAGE_AT with the sender's
            // name. A long press on the user's own avatar is consumed with no action; returning
            // true in both cases stops a click from also firing.
            baseViewHolder.avatar.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    if ((message.from_cust_id + "").equals(QYXApplication.getCustId())) {//如果长按的是自己的头像，不处理
                        return true;
                    }
                    String name = message.from_cust_name;
                    Intent intent = new Intent();// 创建Intent对象
                    intent.putExtra("cust_name", name);
                    intent.setAction(BroadcastAction.ACTION_MESSAGE_AT);
                    mContext.sendBroadcast(intent);
                    return true;
                }
            });
        }

        if (null != baseViewHolder.group) {
            // The bubble is tagged with the row itself so the shared long-click listener can find
            // the message it was pressed on.
            baseViewHolder.group.setTag(mQyxMsgView);
            baseViewHolder.group.setOnLongClickListener(mLongClickListener);
            baseViewHolder.group.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ChatItemDataManager.onGroupOnClick(mContext, message, mChatMsgManage, _msgList);
                }
            });
        }
        // The spinner is reset before the status is applied, so a recycled view does not keep the
        // previous row's spinner. The rules are: "n" shows the failure marker, an empty status
        // shows the spinner, and any other status hides both.
        if (baseViewHolder.send_loading != null) {
            baseViewHolder.send_loading.setVisibility(View.INVISIBLE);
        }
        if (baseViewHolder.send_status != null) {
            if (message.send_status.equals("n")) {
                baseViewHolder.send_status.setVisibility(View.VISIBLE);
            } else {
                baseViewHolder.send_status.setVisibility(View.GONE);
                if (message.send_status.equals("")) {
                    baseViewHolder.send_loading.setVisibility(View.VISIBLE);
                }
            }
            // A click on the failure marker asks for confirmation before resending; the marker's
            // tag holds the row position.
            baseViewHolder.send_status.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showRetransSendMsgDialog(v);//重新发送
                }
            });
        }

        // Types 11 and 14 have no case here: the timestamp text was set above, and the unread
        // divider has nothing to bind.
        switch (type) {
            case 0:
                // The system text view is looked up on every bind because the type 0 holder is
                // created without any fields filled in.
                systemHolder.systemText = (TextView) convertView.findViewById(R.id.system_text);
                ChatItemDataManager.setSystemTv(systemHolder.systemText, message.content_json, message.content);
                break;
            case 1:

                String receivedAtTop = "";
                // Content type 22 puts an "@" line built from the at_all string above the text.
                if (message.msg_content_type == 22) {
                    receivedAtTop = "@" + mContext.getString(R.string.at_all) + "\n";
                }
                receivedTextHolder.received_text.setText(mEmoji.getSpannedRate(receivedAtTop + message.content, mContext, 2));//文字
                break;
            case 2:
                ChatItemDataManager.setReceivedImageData(mContext, receivedImageHolder, message);
                break;
            case 3:
                ChatItemDataManager.setReceivedAudioData(mQyxMsgView, message, receivedAudioHolder);
                // The bubble width comes from the clip length in seconds and the available width.
                // Without an audio model the bubble keeps its previous layout width.
                MsgAudioModel receivedAudioModel = (MsgAudioModel) message.baseContentModel;
                if (receivedAudioModel != null) {
                    receivedAudioHolder.group.setLayoutParams(new LinearLayout.LayoutParams(mChatMsgManage.getSoundBgWidth(receivedAudioModel.getSecond(), sound_msg_bg_total_width), ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // mAudioClickListener reads the row from the bubble's tag, which was set in the
                // shared binding above.
                receivedAudioHolder.group.setOnClickListener(mAudioClickListener);
                break;
            case 4:
                receivedLocationHolder.received_location.setAddress(message.content);
                break;
            case 5:
                receivedGifHolder.received_gif.setTag(mQyxMsgView);
                ChatItemDataManager.showGifImage(mContext, receivedGifHolder.received_gif, message);
                break;
            case 6:
                String sendAtTop = "";
                if (message.msg_content_type == 22) {
                    sendAtTop = "@" + mContext.getString(R.string.at_all) + "\n";
                }
                sendTextHolder.send_text.setText(mEmoji.getSpannedRate(sendAtTop + message.content, mContext, 2));
                break;
            case 7:
                ChatItemDataManager.setSendImageData(mContext, mQyxMsgView, message, sendImageHolder);
                break;
            case 8:
                ChatItemDataManager.setSendAudio(mQyxMsgView, message, sendAudioHolder);
                MsgAudioModel sendAudioModel = (MsgAudioModel) message.baseContentModel;
                if (sendAudioModel != null) {
                    sendAudioHolder.group.setLayoutParams(new LinearLayout.LayoutParams(mChatMsgManage.getSoundBgWidth(sendAudioModel.getSecond(), sound_msg_bg_total_width), ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                sendAudioHolder.group.setOnClickListener(mAudioClickListener);
                break;
            case 9:
                sendLocationHolder.send_Location.setAddress(message.content);
                break;
            case 10:
                // GIF rows repeat the position tag on their own status view.
                sendGifHolder.send_status.setTag(position);
                sendGifHolder.send_gif.setTag(mQyxMsgView);
                ChatItemDataManager.showGifImage(mContext, sendGifHolder.send_gif, message);
                break;
            case 12:
                ChatItemDataManager.setReceivedFileData(mContext, message, mSendFile, receivedFileHolder);
                break;
            case 13:
                ChatItemDataManager.setSendFileData(mContext, message, mSendFile, sendFileHolder);
                break;
            case 15:
                ChatItemDataManager.setReceivedCradData(mContext, message, receivedCradViewHolder);
                break;
            case 16:
                ChatItemDataManager.setSendCradData(mContext, message, sendCradViewHolder);
                break;
            case 17:
                receivedRedViewHolder.received_money_content_tv.setText(message.content);
                break;
            case 18:
                sendRedViewHolder.send_money_content_tv.setText(message.content);
                break;
            case 19:
                ChatItemDataManager.setSystemTv(redSystemViewHolder.redContentText, message.content_json, message.content);
                break;
            case 20:
                ChatItemDataManager.setReceivedVideoData(message, receivedVideoChatViewHolder);
                break;
            case 21:
                ChatItemDataManager.setSendVideoData(message, sendVideoChatViewHolder);
                break;
            case 22:
                ChatItemDataManager.setRecivedTransferData(message, receivedTransferViewHodler);
                break;
            case 23:
                ChatItemDataManager.setSendTransferData(message, sendTransferViewHolder);
                break;
            case 24:
                ChatItemDataManager.setReceivedCrownFundData(mContext, message, receivedCrownFundViewHodler);
                break;
            case 25:
                ChatItemDataManager.setSendCrownFundData(mContext, message, sendCrownFundViewHodler);
                break;
            case 26:
                ChatItemDataManager.setReceivedInvitJoinGroupData(mContext, message, receivedInvitJoinGroupViewHodler);
                break;
            case 27:
                ChatItemDataManager.setSendInvitJoinGroupData(message, sendInvitJoinGroupViewHodler);
                break;
            case 28:
                ChatItemDataManager.setReceivedReceiveFundsData(mContext, message, receivedReceiveFundsViewHodler);
                break;
            case 29:
                ChatItemDataManager.setSendReceiveFundsData(mContext, message, sendReceiveFundsViewHodler);
                break;
            case 30:
                ChatItemDataManager.setReceivedFundsSystemInfo(mContext, message, fundsSystemViewHodler);
                break;
            case 31:
                ChatItemDataManager.setCrowFundSystemData(mContext, message, crowdFundSystemViewHodler);
                break;
            case 32:
                // The last six characters of the content become a coloured, clickable link that
                // opens the friend-verification dialog. For a 20-character message the span covers
                // 14 to 20. Content shorter than six characters would give a negative start and
                // setSpan would throw. LinkMovementMethod is required for the ClickableSpan to
                // receive taps.
                verifMsgViewHolder.msgContentText.setText(message.content);
                final int color = Color.argb(255, 2, 150, 209);
                SpannableStringBuilder builder = new SpannableStringBuilder(verifMsgViewHolder.msgContentText.getText().toString());
                // 末尾6个字符可点击，用于发送好友验证
                ClickableSpan cs = new MyClickableSpan(message.to_cust_id + "");
                builder.setSpan(cs, message.content.length() - 6, message.content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan normalSpan = new ForegroundColorSpan(color);
                builder.setSpan(normalSpan, message.content.length() - 6, message.content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                verifMsgViewHolder.msgContentText.setText(builder);
                verifMsgViewHolder.msgContentText.setMovementMethod(LinkMovementMethod.getInstance());
                break;
        }

        // Touching any row hides the keyboard. Returning false leaves the event unconsumed, so the
        // row's click and long-click handlers still run.
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideSoftKeyboard();// 点击listView空白地方，隐藏键盘
                return false;
            }
        });

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the ChatTypeManage mapping without the content-type-10 override that getView
        // applies.
        QyxMsg qyxMsg = _msgList.get(position).msg;
        return ChatTypeManage.getItemViewType(qyxMsg);
    }

    /**
     * The queue is built before playback starts. addPlayMedia compares against the tapped row's
     * time while downloadMediaAndPlay marks that row as read, so this order has to be kept.
     */
    View.OnClickListener mAudioClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            QyxMsgView qyxMsgView = (QyxMsgView) v.getTag();
            addPlayMedia(qyxMsgView);
            downloadMediaAndPlay(qyxMsgView);
        }
    };

    /**
     * The keyboard is hidden first, then ChatMsgManage shows the menu for the tagged view. For a
     * withdraw, the session id is sent as the cust_id in session type 1 and as the chat_id
     * otherwise.
     */
    View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mEditText != null) {
                hideSoftKeyboard();
            }
            return mChatMsgManage.viewLongClick(v, new ChatMsgManage.IDeleteOrWithdrawMsg() {
                @Override
                public void onDeleteMsg(QyxMsg qyxMsg) {
                    deleteMsgDialog(qyxMsg);
                }

                @Override
                public void onWithdrawMsg(QyxMsg qyxMsg) {//撤销消息
                    if (qyxMsg.sessionModel.getSessionType() == 1) {
                        revokeMsg("", qyxMsg.sessionModel.getSessionId() + "", qyxMsg);
                    } else {
                        revokeMsg(qyxMsg.sessionModel.getSessionId() + "", "", qyxMsg);
                    }
                }
            });
        }
    };

    /**
     * The message is deleted only after the user confirms in the dialog.
     */
    private void deleteMsgDialog(final QyxMsg qyxMsg) {
        DialogUtility.showDialog(mContext, R.string.delete_talk_msg, R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
            @Override
            public void onClicked() {
                delMsg(qyxMsg);
            }
        }, null);
    }

    /**
     * 根据msg_no删除列表中的数据
     */
    private void delMsg(QyxMsg msg) {
        // Deletes the first row whose msg_no matches, from both the database and the list. A
        // timestamp row directly above is removed too when it is followed by another timestamp or
        // the end of the list. For [T, A, T, B], deleting A leaves [T, T, B] and the first T is
        // dropped; deleting B leaves [T, A, T] and the last T is dropped. del_index stays 0 when
        // nothing matches or the match is at index 0, so no timestamp cleanup happens then.
        int len = _msgList.size();
        int del_index = 0;
        for (int i = 0; i < len; i++) {
            if (!_msgList.get(i).msg.msg_no.equals(msg.msg_no)) {
                continue;
            }
            takeMsgManager.deleteMsg(msg);// 从数据库中删除数据
            mChatMsgManage.updateTopMsg(msg);
            _msgList.remove(i);
            del_index = i;
            break;
        }
        if (del_index > 0) {//如果要删除的上面是时间戳
            if (_msgList.get(del_index - 1).msg.msg_content_type == -1 && (del_index == _msgList.size() || (del_index < _msgList.size() && _msgList.get(del_index).msg.msg_content_type == -1))) {//如果下面也是时间戳或已到末尾

                _msgList.remove(del_index - 1);
                --time_msg_count;
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * 添加一条消息，距上一条超过五分钟时先插入时间
     */
    public void addMessage(QyxMsgView message) {
        // Times are in seconds, so 5 * 60 is 300. With the last row at 1000 and a new message at
        // 1300, the gap of 300 inserts a timestamp row; at 1299 it does not. An empty list always
        // gets a timestamp first.
        if (_msgList.isEmpty() || (message.msg.msg_time - _msgList.get(_msgList.size() - 1).msg.msg_time) >= 5 * 60) {//如果距离上一条信息超过五分钟，插入时间
            QyxMsgView mQyxMsgViewTime = new QyxMsgView();
            QyxMsg qyxMsgTime = new QyxMsg();
            qyxMsgTime.msg_content_type = -1;
            qyxMsgTime.msg_time = message.msg.msg_time;
            mQyxMsgViewTime.is_playing = false;
            mQyxMsgViewTime.is_loading = false;
            mQyxMsgViewTime.msg = qyxMsgTime;
            _msgList.add(mQyxMsgViewTime);
            ++time_msg_count;
        }
        _msgList.add(message);// 添加信息
        notifyDataSetChanged();// 刷新list
    }

    /**
     * 插入一条未读标志到顶部
     */
    public void addUnreadMsgLineToTop() {
        // The divider is inserted at index 0, so every existing row's position moves down by one.
        QyxMsgView msgView = new QyxMsgView();
        QyxMsg qyxMsg = new QyxMsg();
        qyxMsg.msg_content_type = -2;
        msgView.msg = qyxMsg;
        _msgList.add(0, msgView);
        notifyDataSetChanged();
    }

    /**
     * 往列表最前面插入一组数据
     */
    public void prependMessage(ArrayList<QyxMsgView> messages) {
        // Rows are inserted exactly as given; no timestamp rows are created and time_msg_count is
        // unchanged.
        _msgList.addAll(0, messages);
        notifyDataSetChanged();
    }

    /**
     * 往列表最后面插入一组数据
     */
    public void appendMessage(ArrayList<QyxMsgView> messages) {
        // Adding at getCount() is the same as appending at the end; as with prependMessage, no
        // timestamp rows are added.
        _msgList.addAll(getCount(), messages);
        notifyDataSetChanged();
    }

    /**
     * 停止播放录音
     */
    public void stopPlayRecord() {
        // Nothing happens when the Player is not playing.
        if (Player.getInstance().GetIsPlaying()) {//如果在播放，停止播放
            Player.getInstance().Stop();
            if (last_palying_index != null) {
                last_palying_index.is_playing = false;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 播放录音
     *
     * @param qyxMsgView
     */
    public void playRecord(QyxMsgView qyxMsgView) {
        // Tapping the row that is already playing stops it and returns, which works as a toggle.
        // Tapping another row stops the current clip and plays the new one from the attachment's
        // local path. Passing null only clears the previous row and redraws.
        if (Player.getInstance().GetIsPlaying()) {//如果在播放，停止播放
            Player.getInstance().Stop();
            if (last_palying_index != null && last_palying_index == qyxMsgView) {//点击的是播放的那个音频
                last_palying_index.is_playing = false;
                notifyDataSetChanged();
                return;
            }
        }
        if (last_palying_index != null) {//停止播放“上次”的
            last_palying_index.is_playing = false;
        }
        if (qyxMsgView == null) {
            notifyDataSetChanged();
        } else {//播放录音
            Player.getInstance().Play(qyxMsgView.msg.baseContentModel.getAttachmentModel().getFileLocalPath());
            last_palying_index = qyxMsgView;
            last_palying_index.is_playing = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Runs on the looper of the thread that created the adapter. The row is looked up again with
     * indexOf, because positions may have changed during the download; a row removed in the
     * meantime gives -1 and is ignored.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // obj holds the row; what is 0 for a finished download and 1 for a failed one.
            int position = _msgList.indexOf(msg.obj);
            if (position < 0) {
                return false;
            }
            if (msg.what == 0) {
                updateListView(position, true);
            } else if (msg.what == 1) {
                updateListView(position, false);
            }
            return false;
        }
    });

    /**
     * Only content type 4 is downloaded; any other type leaves the path empty and posts a failure.
     * An audio row must have a non-null audio model, since the attachment is read from it. On
     * success the local path is saved in the model and the database before the result is posted.
     * The file name uses the current milliseconds plus ".amr".
     */
    private void downloadMsg(final QyxMsgView qyxMsgView) {
        Thread myThread = new Thread(new Runnable() {//创建子线程
            @Override
            public void run() {
                String path = "";
                AttachModel attachModel = null;
                if (qyxMsgView.msg.msg_content_type == 4) {//如果是语音，下载
                    MsgAudioModel msgAudioModel = (MsgAudioModel) qyxMsgView.msg.baseContentModel;
                    if (msgAudioModel != null) {
                        attachModel = (AttachModel) msgAudioModel.getAttachmentModel();
                    }
                    String url = APIConfiguration.getFileDownloadPath(attachModel.getFileId(), attachModel.getFileHash());
                    path = fileUtils.downloadFile(url, "amr", DateUtils.getCurrentMills() + ".amr", null);
                }
                if (!TextUtils.isEmpty(path)) {
                    qyxMsgView.msg.baseContentModel.getAttachmentModel().setFileLocalPath(path);
                }
                Message msg = myHandler.obtainMessage();// 获取一个Message
                // The row itself is passed, and its current position is looked up when the
                // result is handled.
                msg.obj = qyxMsgView;
                if (!TextUtils.isEmpty(path)) {
                    takeMsgManager.updateMsgFilePath(qyxMsgView.msg._id, path);// 把语音的本地地址更新到数据库中
                    msg.what = 0;
                } else {
                    msg.what = 1;
                }
                myHandler.sendMessage(msg);// 发送消息
            }
        });
        myThread.start();
    }

    /**
     * A successful download marks the row as read in the database and in memory, then plays it
     * through playRecord. A failed one only clears the loading flag so the spinner disappears.
     */
    private void updateListView(int position, boolean down_status) {
        _msgList.get(position).is_loading = false;
        if (down_status) {//下载成功
            if (_msgList.get(position).msg.have_read != 1) {//更新数据库数据，已读
                takeMsgManager.updateMsgHaveRead(_msgList.get(position).msg._id, "1");
            }
            _msgList.get(position).msg.have_read = 1;
            _msgList.get(position).is_playing = true;
            playRecord(_msgList.get(position));
        }
        notifyDataSetChanged();
    }

    /**
     * 根据新的发送状态,更新list
     *
     * @param msg_no      消息号,用于查找对应的数据项
     * @param send_status
     */
    public void updateListViewSendStatus(String msg_no, String send_status) {
        // Timestamp rows are skipped, and only the first match is updated. msg_no is the receiver
        // of equals, so a null msg_no argument throws.
        int len = _msgList.size();
        for (int j = 0; j < len; j++) {
            if (!msg_no.equals(_msgList.get(j).msg.msg_no) || _msgList.get(j).msg.msg_content_type == -1) {
                continue;
            }
            _msgList.get(j).msg.send_status = send_status;//更新发送状态
            notifyDataSetChanged();
            break;
        }
    }

    /**
     * Runs on whatever thread delivered the touch or long press, and the 20 ms sleep blocks that
     * thread. mEditText must be non-null here.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); // 强制隐藏键盘
        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对方撤销消息
     */
    public void otherWithdrawMsg(String msg_no) {
        // The first matching row is removed and a notice is appended at the end of the list, not
        // at the removed row's position. The index is not used after removal because the loop
        // stops at once.
        int len = _msgList.size();
        for (int i = 0; i < len; i++) {
            if (!_msgList.get(i).msg.msg_no.equals(msg_no)) {
                continue;
            }
            QyxMsg qyxMsg = _msgList.get(i).msg;
            _msgList.remove(i);
            updateOtherWithdrawMsg(qyxMsg);
            notifyDataSetChanged();
            break;
        }
    }

    /**
     * The notice formats the sender's name into withdraw_one_msg and gets a msg_no generated from
     * the two user ids and the session id. It is added only to the list, not to the database, and
     * the caller redraws the list.
     */
    private void updateOtherWithdrawMsg(QyxMsg message) {
        QyxMsg qyxMsg = new QyxMsg();
        qyxMsg.msg_content_type = 0;
        qyxMsg.content = MessageFormat.format(mContext.getString(R.string.withdraw_one_msg), message.from_cust_name);
        qyxMsg.to_cust_id = message.to_cust_id;
        qyxMsg.from_cust_id = message.from_cust_id;
        qyxMsg.sessionModel.setSessionId(message.sessionModel.getSessionId());
        qyxMsg.sessionModel.setSessionType(message.sessionModel.getSessionType());
        qyxMsg.msg_no = qyxMsg.getMsgNo(qyxMsg.from_cust_id + "", qyxMsg.to_cust_id + "", qyxMsg.sessionModel.getSessionId() + "");
        QyxMsgView msgView = new QyxMsgView();
        msgView.msg = qyxMsg;
        _msgList.add(msgView);
    }

    /**
     * 处理本地撤销消息逻辑
     *
     * @param message
     */
    private void updateLocaWithdrawMsg(QyxMsg message) {
        // The broadcast closes the loading dialog first. The notice reuses the original message's
        // sessionModel object, so the two share session state. It is stored in the database and
        // appended to the list. The conversation list's content field is set to the me_withdraw
        // text, and IS_REFRESH_TOP_MSG is raised so that list reloads.
        mContext.sendBroadcast(new Intent(BroadcastAction.ACTION_CLOSE_DIALOG_LOADING_ACTIVITY));
        QyxMsg qyxMsg = new QyxMsg();
        qyxMsg.msg_content_type = 0;
        qyxMsg.content = mContext.getResources().getString(R.string.me_withdraw);
        qyxMsg.to_cust_id = message.to_cust_id;
        qyxMsg.from_cust_id = message.from_cust_id;
        qyxMsg.sessionModel = message.sessionModel;
        qyxMsg.msg_no = qyxMsg.getMsgNo(qyxMsg.from_cust_id + "", qyxMsg.to_cust_id + "", qyxMsg.sessionModel.getSessionId() + "");
        takeMsgManager.insertMsg(qyxMsg);// 把该消息插入数据库
        QyxMsgView msgView = new QyxMsgView();
        msgView.msg = qyxMsg;
        _msgList.add(msgView);
        notifyDataSetChanged();
        TopListMsgManager topListMsgManager = new TopListMsgManager();
        topListMsgManager.updateTopMsgByField(message.sessionModel.getSessionId(), message.sessionModel.getSessionType(), "content", mContext.getResources().getString(R.string.me_withdraw));
        QYXApplication.IS_REFRESH_TOP_MSG = true;
    }

    /**
     * 查看本地是否存在录音文件,如不存在,从网络上下载
     */
    private void downloadMediaAndPlay(QyxMsgView qyxMsgView) {
        // There are three cases. With no recorded path, the audio is downloaded and the row shows
        // as loading. With a path whose file no longer exists, the row is marked read in the
        // database and downloaded again, but the loading flag is not set. With an existing file,
        // the row is marked read and played at once. In each case the Handler finishes the
        // download path.
        String localFilePath = qyxMsgView.msg.baseContentModel.getAttachmentModel().getFileLocalPath();//本地文件
        if (TextUtils.isEmpty(localFilePath)) {// 如果本地文件不存在，下载文件
            downloadMsg(qyxMsgView);
            qyxMsgView.is_loading = true;
            notifyDataSetChanged();
        } else {//更新数据库
            if (qyxMsgView.msg.have_read != 1) {//更新数据库数据，已读
                takeMsgManager.updateMsgHaveRead(qyxMsgView.msg._id, "1");
            }
            File file = new File(localFilePath);// 根据文件路径,创建文件
            if (!file.exists()) {
                downloadMsg(qyxMsgView);
            } else {
                qyxMsgView.msg.have_read = 1;
                qyxMsgView.is_playing = true;
                playRecord(qyxMsgView);
            }
        }
    }

    /**
     * 播放语音，先添加到播放队列
     *
     * @param qyxMsgView
     */
    private void addPlayMedia(QyxMsgView qyxMsgView) {
        // Keeps only unread voice rows from other users that are newer than the tapped one. For
        // example, tapping a clip at time 100 with unread incoming clips at 90 and 120 and a read
        // one at 130 queues only the clip at 120. The user's id is parsed as a long, so a
        // non-numeric id would throw.
        playMediaList = new ArrayList<QyxMsgView>();
        if (_msgList != null) {//语音消息，不是自己发的
            int len = _msgList.size();
            for (int i = 0; i < len; i++) {
                if (_msgList.get(i).msg.msg_content_type == 4//语音
                        && _msgList.get(i).msg.from_cust_id != Long.valueOf(QYXApplication.getCustId())//不是自己发的
                        && qyxMsgView.msg.msg_time < _msgList.get(i).msg.msg_time//时间靠后
                        && _msgList.get(i).msg.have_read == 0) {//未读
                    playMediaList.add(_msgList.get(i));
                }
            }
        }
    }

    /**
     * 逐条播放队列中的未读语音消息。
     */
    private void playMediaByTempList() {
        // Plays at most one clip per call: the first queued row still unread. It is found in the
        // list by msg_no, marked read in the database, played or downloaded, and flagged as read
        // in the queue so the next call skips it. The outer loop stops after that first unread row
        // even when no list row matches.
        int len = playMediaList.size();
        for (int i = 0; i < len; i++) {
            if (playMediaList.get(i).msg.have_read == 0) {
                int length = _msgList.size();
                for (int j = 0; j < length; j++) {
                    if (_msgList.get(j).msg.msg_no.equals(playMediaList.get(i).msg.msg_no)) {
                        if (_msgList.get(j).msg.have_read != 1) {//更新数据库数据，已读
                            takeMsgManager.updateMsgHaveRead(_msgList.get(j).msg._id, "1");
                        }
                        downloadMediaAndPlay(_msgList.get(j));
                        playMediaList.get(i).msg.have_read = 1;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * 撤销消息
     */
    private void revokeMsg(String chat_id, String cust_id, final QyxMsg qyxMsg) {
        // Status 0 from the server deletes the message from the database and the list, then
        // appends the local withdraw notice. Any other status shows the server's message when one
        // is present. A null response or a null output returns silently.
        RevokeMsgInvokeItem item = new RevokeMsgInvokeItem(chat_id, cust_id, qyxMsg.msg_no);
        HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (null != resultObject) {
                    RevokeMsgInvokeItem.RevokeMsgInvokeItemResult result = ((RevokeMsgInvokeItem) resultObject).getOutPut();
                    if (null == result) {
                        return;
                    }
                    if (result.status == 0) {
                        takeMsgManager.deleteMsgByMsgNo(qyxMsg.msg_no);// 从数据库删除数据
                        deleteData(qyxMsg.msg_no);
                        updateLocaWithdrawMsg(qyxMsg);
                    } else if (!TextUtils.isEmpty(result.msg)) {
                        QYXApplication.showToast(result.msg);
                    }
                }
            }
        });
    }

    /**
     * 根据消息代码删除列表中数据
     */
    private void deleteData(String msg_no) {
        // Only the first row with that msg_no is removed.
        int len = _msgList.size();
        for (int i = 0; i < len; i++) {
            if (_msgList.get(i).msg.msg_no.equals(msg_no)) {
                _msgList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Setting "n" makes the failure marker visible on the next bind, and clicking it offers a
     * resend. Only the first match is updated.
     */
    public void updateMsgFailed(String msg_no) {
        int len = _msgList.size();
        for (int i = 0; i < len; i++) {
            if (_msgList.get(i).msg.msg_no.equals(msg_no)) {
                _msgList.get(i).msg.send_status = "n";
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 验证信息对话框
     *
     * @param cust_id
     */
    private void sendVerifDialog(final String cust_id) {
        // The text typed in the dialog is sent as the note of the friend request.
        DialogUtility.showEditDialog(mContext, true, new DialogUtility.IEditDialogListener() {
            @Override
            public void onClick(String editContent) {
                applyAddFriend(cust_id, editContent);
            }
        });
    }

    /**
     * 验证信息
     */

    private void applyAddFriend(final String cust_id, String notes) {
        // The progress HUD is shown before the request and dismissed in both callbacks. Any
        // message from the server, or any failure reason, is shown as a toast.
        final ZProgressHUD progressHUD = new ZProgressHUD(mContext);
        progressHUD.show();
        ContactsHandle.applyAddFriend(cust_id, notes, new OnCommonCallBack() {
            @Override
            public void onSuccess(Object result) {
                progressHUD.dismiss();
                ApplyAddFriendInvokItem.ApplyAddFriendInvokItemResult results = (ApplyAddFriendInvokItem.ApplyAddFriendInvokItemResult) result;
                if (!TextUtils.isEmpty(results.msg)) {
                    QYXApplication.showToast(results.msg);
                }
                if (results != null) {
                    int status = results.status;
                }
            }

            @Override
            public void onFailed(String reason) {
                progressHUD.dismiss();
                if (!TextUtils.isEmpty(reason)) {
                    QYXApplication.showToast(reason);
                }
            }
        });
    }

    /**
     * 重新发送消息对话框
     */
    private void showRetransSendMsgDialog(final View v) {
        // v is the failure marker, and its tag holds the row position from the last bind.
        DialogUtility.showDialog(mContext, R.string.retrans_send_msg, R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
            @Override
            public void onClicked() {
                retransSendMsg(v);
            }
        }, null);
    }

    /**
     * 重新发送消息
     *
     * @param v
     */
    private void retransSendMsg(final View v) {
        // Uses the position stored when the row was bound, so the list must not have shifted since
        // then. The old database record is deleted before sending so the resend does not leave a
        // duplicate. After sendMsg returns, the old row is removed, and the result callback adds
        // the message back as a new row at the end. An upload failure marks the row with that
        // msg_no as failed.
        int index = (Integer) v.getTag();
        _msgList.get(index).is_loading = true;
        _msgList.get(index).msg.send_status = "";//设置为发送中..
        //先删除原消息,防止重复
        takeMsgManager.deleteMsgByMsgNo(_msgList.get(index).msg.msg_no);
        BaseContentModel baseContentModel = _msgList.get(index).msg.baseContentModel;
        SendMsgHandle.sendMsg(baseContentModel, _msgList.get(index).msg.sessionModel, new SendMsgHandle.ISendMsgCallBack() {
            @Override
            public void onSendMsgResult(int sendMsgResult, QyxMsg qyxMsg) {
                // A result of 0, or any status other than "n", appends the returned message as a
                // new row at the end. Otherwise the row with that msg_no is marked failed, or the
                // returned message is appended as a failed row when no row matches.
                if (sendMsgResult == 0 || !qyxMsg.send_status.equals("n")) {
                    QyxMsgView msgView = new QyxMsgView();
                    msgView.msg = qyxMsg;
                    _msgList.add(msgView);
                } else {
                    int len = _msgList.size();
                    boolean found = false;
                    for (int i = 0; i < len; i++) {
                        if (_msgList.get(i).msg.msg_no.equals(qyxMsg.msg_no)) {
                            _msgList.get(i).msg.send_status = "n";
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        QyxMsgView msgView = new QyxMsgView();
                        msgView.msg = qyxMsg;
                        _msgList.add(msgView);
                    }
                }
                notifyDataSetChanged();
            }
        }, new SendMsgHandle.IUploadAttachFaild() {
            @Override
            public void onUploadFailed(String msg_no) {
                if (!TextUtils.isEmpty(msg_no)) {
                    updateMsgFailed(msg_no);
                }
            }
        });
        // Removal by index happens after sendMsg returns. If the callback has already appended a
        // row by then, rows after index have moved down by one.
        _msgList.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Holds the user id that the verification link applies to. A tap opens the verification dialog
     * for that id; the no-argument constructor leaves the id null.
     */
    class MyClickableSpan extends ClickableSpan {
        public MyClickableSpan() {

        }

        public MyClickableSpan(String _cust_id) {
            cust_id = _cust_id;
        }

        public String cust_id;

        @Override
        public void onClick(View widget) {
            sendVerifDialog(cust_id);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }


}
