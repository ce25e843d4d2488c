/*
 * Holds groups of view references for chat list rows, one holder type for each kind of message
 * row, so a row's child views can be kept together after the layout is inflated. Every holder
 * extends BaseViewHolder, which carries the views shared by all rows: time, avatar, names and send
 * status. Each subclass adds only the views for its own content. Received and sent variants mirror
 * each other, with received_ or send_ prefixed field names. The classes hold public fields only
 * and contain no logic, so whatever code fills and reads them decides which fields are set.
 */
package com.syrenex.xuyuanchi.chat.manage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aswife.ui.GifImageView;
import com.aswife.ui.MaskImageView;
import com.quavivia.android.http.view.BubbleImageView;
import com.quavivia.android.http.view.BubbleRightImageView;
import com.pelvalor.android.weight.view.CircularProgressView;
import com.syrenex.xuyuanchi.views.LocationView;
import com.syrenex.xuyuanchi.views.PlayRecordView;
import com.syrenex.xuyuanchi.widget.RoundImageView;

/**
 * The outer class has no members of its own and acts only as a container. Because the nested
 * classes are not static, each holder needs an enclosing instance and is created as outer.new
 * SendTextViewHolder().
 */
public class ChatItemViewHolder {
   /**
    * These fields exist on every row type, including time and system rows, so a given layout may
    * leave some of them unset. Callers should not assume, for example, that avatar is set on a
    * TimeViewHolder.
    */
   public class BaseViewHolder {
        /**
         * Declared as a plain View, so any layout type can be stored as the row's root reference.
         */
        public View group;
        public TextView timeText;//时间
        public ImageView send_status;//图片发送状态
        public CircularProgressView send_loading;// 加载

        public TextView sent_name;// 自己的名字
        public RoundImageView avatar;// 头像
        public TextView received_name;/*对方名字，作为组显示内容,对方的显示名，这时候才显示名字，为了显示群名片*/
    }


    /**
     * This class adds no fields. It exists as a distinct type so unread-marker rows can be told
     * apart from other rows while using only the base views.
     */
    public class UnreadMsgViewHolder extends BaseViewHolder {

    }

    /**
     * This class also adds nothing. Time-divider rows rely on the inherited timeText.
     */
    public class TimeViewHolder extends BaseViewHolder {

    }

    public class VerifMsgViewHolder extends BaseViewHolder {
        public TextView msgContentText;//事务消息内容
    }

    public class SystemViewHolder extends BaseViewHolder {
        public TextView systemText;
    }

    public class RedSystemViewHolder extends BaseViewHolder {
        public TextView redContentText;
    }

    public class ReceivedGifViewHolder extends BaseViewHolder {
        public GifImageView received_gif;
    }

    public class ReceivedTextViewHolder extends BaseViewHolder {
        public TextView received_text;//文本内容

    }

    public class ReceivedVideoChatViewHolder extends BaseViewHolder {
        public TextView received_video_chat_content;//视频聊天邀请

    }

    /**
     * Only the received audio row has its own read-state and loading views. The sent audio row
     * below has neither and can rely only on the base send_status and send_loading.
     */
    public class ReceivedAudioViewHolder extends BaseViewHolder {
        public PlayRecordView received_record;//语音消息
        public TextView receied_duration; //语音消息秒数
        public ImageView received_read_status;//语音的读取状态
        public CircularProgressView received_loading;//语音加载loading
    }

    public class ReceivedImageViewHolder extends BaseViewHolder {

        /**
         * Received images use BubbleImageView, while sent images use BubbleRightImageView. The two
         * holders are therefore not interchangeable when binding image rows.
         */
        public BubbleImageView received_image;//图片(或大表情)缩略图

    }

    public class ReceivedLocationViewHolder extends BaseViewHolder {
        public LocationView received_location;//位置消息

    }

    /**
     * Card rows hold an avatar, a name and a type label. The sent variant at SendCradViewHolder
     * has the same three views.
     */
    public class ReceivedCradViewHolder extends BaseViewHolder {
        public MaskImageView received_crad_avatar;//消息头像
        public TextView received_crad_name_text;// 名字
        public TextView received_crad_type_text;// 所属组织类型

    }

    public class ReceivedFileViewHolder extends BaseViewHolder {
        public TextView received_file_type_name;// 文件类型
        public TextView received_file_name;// 文件名字
        public TextView received_file_size;// 文件大小
        public TextView download_received_file_status;// 下载

    }

    public class ReceivedInvitJoinGroupViewHodler extends BaseViewHolder {/*邀请消息*/
        public TextView received_invitation_join_group_desc;
        public MaskImageView received_invitation_join_group_avatar;

    }

    public class ReceivedRedViewHolder extends BaseViewHolder {/*红包消息*/
        public TextView received_money_content_tv;

    }

    public class ReceivedTransferViewHodler extends BaseViewHolder { /*转账消息*/
        public TextView received_transfer_content_tv;
        public TextView received_transfer_amount;
        public TextView received_giro_source_tv;

    }

    public class ReceivedCrownFundViewHodler extends BaseViewHolder {/*众筹*/
        public TextView received_crowndfund_memo_tv;
        public TextView received_crownfund_total_money_tv;

    }

    /**
     * This class and ReceivedCrowdFundSystemViewHodler both declare a field named system_tv. They
     * remain separate types, so binding code must cast to the right one.
     */
    public class ReceivedFundsSystemViewHodler extends BaseViewHolder {/*系统消息收款*/
        public TextView system_tv;

    }

    public class ReceivedCrowdFundSystemViewHodler extends BaseViewHolder {/*系统消息众筹中*/
        public TextView system_tv;

    }

    public class ReceivedReceiveFundsViewHodler extends BaseViewHolder {/*收款*/
        public TextView received_receive_funds_amount;

    }


    /**
     * The send-side holders follow. Each one mirrors a received counterpart but uses send_
     * prefixed field names.
     */
    public class SendTextViewHolder extends BaseViewHolder {/*自己的消息*/
        public TextView send_text;

    }

    public class SendVideoChatViewHolder extends BaseViewHolder {/*视频聊天消息*/
        public TextView send_video_chat_content;

    }

    public class SendAudioViewHolder extends BaseViewHolder {/*音频消息*/
        public PlayRecordView send_record;
        public TextView send_duration; //语音消息秒数;
    }


    public class SendImageViewHolder extends BaseViewHolder { /*图片消息*/
        public BubbleRightImageView send_image;
    }

    public class SendGifViewHolder extends BaseViewHolder { /*动态表情消息*/
        public GifImageView send_gif;
    }

    public class SendLocationViewHolder extends BaseViewHolder {/*位置消息*/
        public LocationView send_Location;

    }

    public class SendCradViewHolder extends BaseViewHolder {/*名片消息*/
        public MaskImageView send_crad_avatar;
        public TextView send_crad_name_text;
        public TextView send_crad_type_text;

    }


    public class SendFileViewHolder extends BaseViewHolder { /*文件消息*/
        public TextView send_file_type_name;
        public TextView send_file_name;
        public TextView send_file_size;
        public TextView send_file_status;

    }

    public class SendInvitJoinGroupViewHodler extends BaseViewHolder {/*发出群邀请*/
        public TextView send_invi_join_group_desc;
        public MaskImageView send_invi_join_group_avatar;

    }

    /**
     * This class has the same three views as ReceivedTransferViewHodler: content, amount and
     * source.
     */
    public class SendTransferViewHolder extends BaseViewHolder {
        public TextView send_transfer_content_tv;
        public TextView send_transfer_amount_tv;
        public TextView send_giro_source_tv;

    }

    public class SendReceiveFundsViewHodler extends BaseViewHolder {
        public TextView send_receive_funds_amount_tv;

    }

    public class SendRedViewHolder extends BaseViewHolder {
        public TextView send_money_content_tv;

    }

    public class SendCrownFundViewHodler extends BaseViewHolder {
        public TextView send_crownfund_total_money_tv;
        public TextView send_crowndfund_memo_tv;

    }


}
