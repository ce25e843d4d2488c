/*
 * Reassembles framed protocol messages from raw socket bytes, decodes them and dispatches each by
 * type to listener callbacks or to the group, friend, chat and unknown-type managers, and encodes
 * outgoing messages onto a non-blocking connection. Received bytes pass through cutAcceptMsg,
 * which buffers them in g_recv_buffer across calls, then through acceptMsg and operRecvMsg, and
 * reach clients through callbackReceiveMsg. Offline batches take a separate path: groupMsg splits
 * them by session, and each batch is either replayed through operRecvMsg or stored in one database
 * transaction. The reassembly state in g_recv_buffer and g_read_offset is unsynchronized, so byte
 * delivery must come from one thread at a time.
 */
package com.pelvalor.android.message;

import android.annotation.SuppressLint;
import android.util.LongSparseArray;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.callback.socket.IReceiveNewMsgListener;
import com.pelvalor.android.callback.socket.IReceivedMsgListener;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopMsgDBManagement;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.message.manage.BroadCastManage;
import com.pelvalor.android.message.manage.FriendMsgManage;
import com.pelvalor.android.message.manage.GroupMsgManage;
import com.pelvalor.android.message.manage.SendMsgStatusManage;
import com.pelvalor.android.message.manage.UnKnownMsgManage;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgHeartBeat;
import com.pelvalor.android.protocol.MsgLoginSend;
import com.pelvalor.android.protocol.MsgLoginStatus;
import com.pelvalor.android.protocol.MsgRecvStatus;
import com.pelvalor.android.protocol.MsgTalkSend;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.QyxMsg;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.BufferOverflowException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.xsocket.connection.INonBlockingConnection;

/**
 * @info 消息处理类
 */
@SuppressLint("DefaultLocale")
public class MessageHandle {

    private MessageUtils messageUtils = null;
    private MsgManage mChatMsgManage = null;
    private GroupMsgManage mGroupMsgManage = null;
    private FriendMsgManage mFriendMsgManage = null;

    private GroupTalkDbManager mGroupTalkDbManager = null;
    private TalkMsgManager talkMsgManager = null;
    private UnKnownMsgManage mUnKnownMsgManage = null;
    private SendMsgStatusManage mSendMsgStatusManage = null;
    /**
     * Fixed listener given at construction; it is notified of every accepted chat message,
     * alongside the per-call IReceivedMsgListener, which may be null.
     */
    private IReceiveNewMsgListener mIReceiveNewMsgListener = null;
    private TopMsgDBManagement mTopMsgDBManagement = null;

    /**
     * The chat manager is built before the group and friend managers because both receive it as a
     * constructor argument.
     */
    public MessageHandle(MessageUtils _MessageUtils, IReceiveNewMsgListener _IReceiveNewMsgListener) {
        this.mIReceiveNewMsgListener = _IReceiveNewMsgListener;
        this.messageUtils = _MessageUtils;

        mGroupTalkDbManager = new GroupTalkDbManager();
        talkMsgManager = new TalkMsgManager();
        mUnKnownMsgManage = new UnKnownMsgManage();
        mChatMsgManage = new MsgManage(_MessageUtils);
        mGroupMsgManage = new GroupMsgManage(mChatMsgManage);
        mFriendMsgManage = new FriendMsgManage(mChatMsgManage, _MessageUtils);
        mSendMsgStatusManage = new SendMsgStatusManage();
        mTopMsgDBManagement = new TopMsgDBManagement();
    }

    /**
     * @info 接收消息处理的相关参数
     */
    private int g_head_len = 16; //消息体头长度
    /**
     * Count of valid bytes at the front of g_recv_buffer, which persist between calls so that a
     * frame split across reads can be completed later.
     */
    private int g_read_offset = 0; //消息处理缓存表起始位置
    private int g_recv_len = 20 * 1024; //消息接收缓存大小
    /**
     * A frame can never exceed this 20480-byte buffer, which is why cutAcceptMsg rejects any body
     * length above g_recv_len - g_head_len, that is 20464.
     */
    private byte[] g_recv_buffer = new byte[g_recv_len]; //消息缓存表
    private byte g_start = 0x02; //消息体头第一个字节值
    private byte g_end = 0x03; //消息体最后一个字节值

    /**
     * @info 将发送中的消息修改为失败，方便重发
     */
    public void updateLastSendingMsgFail() {
        // Marks every message still in the sending state as failed so it can be resent.
        this.talkMsgManager.updateAllMsgSendFail();
    }

    /**
     * @param available_len   消息总长
     * @param available_bytes 消息内容
     * @info 接收到的消息拆包组包处理
     * @详情 收到的字节可能包含多条或不完整的消息体，需要使用此方法拆包后再处理
     */
    public boolean cutAcceptMsg(int available_len, byte[] available_bytes, IReceivedMsgListener mIReceivedMsgListener,
                                MessageUtils messageUtils) {
        // available_len of -1 means nothing was read, and the method just returns true; it returns
        // true in every other case as well.
        int read_end = 0;
        if (available_len != -1) {
            int available_read_len = 0;
            while (available_read_len < available_len) {
                // Copies at most the free space left in the buffer per pass. For example, with
                // 30000 bytes offered and an empty buffer, the first pass copies 20480 bytes and
                // frames them, and later passes copy the rest once parsed frames have been shifted
                // out.
                read_end = available_read_len + (g_recv_len - g_read_offset);
                //不够填满
                if ((g_recv_len - g_read_offset + available_read_len) > available_len) {
                    read_end = available_len;
                }
                int len = read_end - available_read_len;
                System.arraycopy(available_bytes, available_read_len, g_recv_buffer, g_read_offset, len);
                g_read_offset += len;
                available_read_len += len;

                /*缓存处理*/
                int begin = 0;
                // Frame layout as checked here: byte 0 is the start marker, bytes 1 to 4 hold the
                // body length, the header is 16 bytes, and the frame's last byte is the end
                // marker, giving a total of 16 + body length.
                while (begin < g_read_offset) {
                    //校验头，从第一个字节开始校验
                    byte _start = g_recv_buffer[begin];
                    if (_start != g_start) {
                        // After cutBadData the buffer has been shifted so that the next candidate
                        // start byte sits at index 0, so scanning restarts from 0.
                        this.cutBadData(begin);
                        begin = 0;
                        continue;
                    }
                    if (begin + g_head_len > g_read_offset) {
                        // An incomplete header stays buffered until more bytes arrive.
                        break;
                    }
                    //获取内容长度,读取四个字节
                    byte[] len_bytes = Arrays.copyOfRange(g_recv_buffer, begin + 1, begin + 1 + 4);

                    int data_len = this.byte2int(len_bytes);
                    // A negative or oversized length cannot be a real frame, so the start byte is
                    // treated as garbage and the search resumes after it.
                    if (data_len < 0 || data_len > g_recv_len - g_head_len) {
                        this.cutBadData(begin);
                        begin = 0;
                        continue;
                    }
                    int msg_total_len = g_head_len + data_len;
                    if (begin + msg_total_len > g_read_offset) {
                        // The body has not fully arrived yet, so it is kept for the next call.
                        break;
                    }

                    //获取结尾的一个字节，看结尾是否是end
                    byte _end = g_recv_buffer[begin + msg_total_len - 1];
                    if (_end != g_end) {
                        this.cutBadData(begin);
                        begin = 0;
                        continue;
                    }

                    //处理message内容
                    byte[] msg_bytes = Arrays.copyOfRange(g_recv_buffer, begin, begin + msg_total_len);
                    // Frames from the live stream are always passed with is_last_msg set to true.
                    this.acceptMsg(msg_bytes, mIReceivedMsgListener, messageUtils, true);
                    begin = begin + msg_total_len;
                }
                //进行移位
                if (begin > 0) {
                    // Moves the unconsumed tail to the front so that g_read_offset again counts
                    // the valid bytes from index 0.
                    System.arraycopy(g_recv_buffer, begin, g_recv_buffer, 0, g_read_offset - begin);
                    g_read_offset = g_read_offset - begin;
                }
            }
        }
        return true;
    }


    /**
     * @param begin 处理开始位置
     * @info 处理坏数据
     * @详情 将不属于message数据的废数据与正常的message数据分开处理.[处理参数g_recv_buffer,g_recv_len,g_read_offset].
     */
    private void cutBadData(int begin) {
        // tmp keeps the original position, so begin equal to tmp after the scan means no later
        // start byte was found.
        int tmp = begin;
        //剪枝数据,从begin+1开始寻找包头，直到找到包头
        for (int i = begin + 1; i < g_recv_len; i++) {
            byte[] _start = Arrays.copyOfRange(g_recv_buffer, i, i + 1);
            if (_start[0] == g_start) {
                begin = i;
                break;
            }
        }
        //未找到包头，全是废数据
        if (tmp == begin) begin = g_read_offset;
        if (g_recv_len - begin > 0) {
            System.arraycopy(g_recv_buffer, begin, g_recv_buffer, 0, g_recv_len - begin);
        }
        g_read_offset = g_read_offset - begin;
        // The scan runs up to g_recv_len rather than g_read_offset, so a marker found past the
        // filled part would make the offset negative; clamping to 0 empties the buffer in that
        // case.
        if (g_read_offset < 0) {
            g_read_offset = 0;
        }
    }

    /**
     * @param bytes 字节数组
     * @return 十进制数
     * @info 字节数组转十进制数
     * @详情 一个字节时取其无符号值，否则将前四个字节按大端顺序转为整数
     */
    private int byte2int(byte[] bytes) {
        int addr = 0;
        if (bytes.length == 1) {
            addr = bytes[0] & 0xFF;
        } else {
            // Reads the first four bytes as a big-endian value; for example, 00 00 01 02 gives (1
            // << 8) | 2 = 258. A set top bit yields a negative int, which cutAcceptMsg rejects.
            int p1 = (bytes[0] & 0xFF) << 8;
            int p2 = (p1 | (bytes[1] & 0xFF)) << 8;
            int p3 = (p2 | (bytes[2] & 0xFF)) << 8;
            addr = (p3 | (bytes[3] & 0xFF));
        }
        return addr;
    }

    /**
     * @param bytes 字节数组
     * @info 解析收到消息体内容，并回调给客户端
     */
    private void acceptMsg(byte[] bytes, IReceivedMsgListener mIReceivedMsgListener, MessageUtils messageUtils,
                           boolean is_last_msg) {
        if (bytes != null && bytes.length > 0) {
            ArrayList<MsgBase> g_msg = null;
            try {
                // One frame may decode to several messages, and they are handled in order. An
                // IOException from decoding or handling is printed, and any messages not yet
                // handled from that frame are skipped.
                g_msg = MessageConversionHandler.cutBytesToMsgs(bytes);
                if (g_msg.size() > 0) {

                    for (MsgBase msg : g_msg) {
                        if (msg.msg_type == 6) {
                            //心跳包返回
                            MsgHeartBeat beatMsg = (MsgHeartBeat) msg;
                            mIReceivedMsgListener.HeartBaetMsg(beatMsg);
                        } else if (msg.msg_type == 2) {
                            MsgLoginStatus loginStatusMsg = (MsgLoginStatus) msg;
                            int status_code = loginStatusMsg.status_code;
                            mIReceivedMsgListener.LoginStatusMsg(status_code);
                        } else if (msg.msg_type == 7) {
                            QyxMsg message = messageUtils.MsgBaseToQyxMsg(msg);
                            BroadCastManage.sendRecvMsgBroadcast(message, is_last_msg);
                            mIReceivedMsgListener.KickMsg(message);
                        } else if (msg.msg_type == 4) {
                            //消息状态回执
                            mSendMsgStatusManage.operSendStatusMsg(msg);
                            MsgTalkSendStatus talkSendStatus = (MsgTalkSendStatus) msg;
                            if (talkSendStatus != null) {
                                mIReceivedMsgListener.SendStatusMsg(talkSendStatus);
                            }
                        } else if (msg.msg_type == 5) {
                            //新消息
                            QyxMsg message = messageUtils.MsgBaseToQyxMsg(msg);
                            // Live new messages go through the same routing as offline ones, with
                            // is_online_msg set to true.
                            this.operRecvMsg(mIReceivedMsgListener, message, true, is_last_msg);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @info 通知客户端有新消息接收
     */
    private void callbackReceiveMsg(IReceivedMsgListener mIReceivedMsgListener, QyxMsg message) {
        //群消息且本地不存在该群时为新群消息
        boolean isNewGroupMsg = false;

        // A message is reported as a new-group message only when its session type is 2 and no
        // local record of that session id exists.
        if (message.sessionModel.getSessionType() == 2) {
            if (!this.mGroupTalkDbManager.queryExists(message.sessionModel.getSessionId())) {
                isNewGroupMsg = true;
            }
        }
        //聊天消息通知
        if (mIReceivedMsgListener != null) {
            mIReceivedMsgListener.RecvMsg(message, true, isNewGroupMsg);
        }

        //新消息通知
        if (mIReceiveNewMsgListener != null) {
            mIReceiveNewMsgListener.onGetMsg(message, isNewGroupMsg);
        }
    }

    /*******************************
     * 收到离线消息逻辑处理
     *
     * @param message
     */
    private void operRecvOffLineMsg(QyxMsg message, boolean is_last_msg) {
        // Offline replay passes no per-call listener, so only mIReceiveNewMsgListener hears about
        // these messages.
        this.operRecvMsg(null, message, false, is_last_msg);
    }

    /**
     * @param messages 消息实体数组
     * @info 将离线消息分类
     * @详情 将获取到的离线消息流，按照不同的会话ID分类成数组
     */
    @SuppressLint("NewApi")
    public void groupMsg(ArrayList<QyxMsg> messages) {
        // Groups messages by session id while keeping arrival order within each list.
        // LongSparseArray keeps its keys sorted, so the second loop visits sessions in ascending
        // id order. For example, sessions 5, 3, 5 give key 3 with [m2] and key 5 with [m1, m3].
        LongSparseArray<ArrayList<QyxMsg>> array = new LongSparseArray<ArrayList<QyxMsg>>();
        ArrayList<QyxMsg> temp = null;
        for (int i = 0, size = messages.size(); i < size; i++) {
            if (array.indexOfKey(messages.get(i).sessionModel.getSessionId()) > -1) {
                temp = array.get(messages.get(i).sessionModel.getSessionId());
            } else {
                temp = new ArrayList<QyxMsg>();
            }
            temp.add(messages.get(i));
            // The put is needed for a newly created list; for an existing list it stores the same
            // reference again.
            array.put(messages.get(i).sessionModel.getSessionId(), temp);
        }
        for (int i = 0, size = array.size(); i < size; i++) {
            temp = array.valueAt(i);

            // The session's last message decides the path: a session id of 0 means the messages
            // are replayed one by one, and any other id means they are stored as a batch.
            QyxMsg qyxMsg = temp.get(temp.size() - 1);
            //判断是离线消息还是推送
            if (qyxMsg.sessionModel == null || qyxMsg.sessionModel.getSessionId() == 0) {
                this.pushMsg(temp);
            } else {
                // Only the last session in key order is flagged as the last one, so the offline
                // broadcast can tell when the batch ends.
                this.saveOffLineMsg(temp, i == size - 1);
            }
        }
    }

    /**
     * @param arrayList
     * @info 离线消息通知
     */
    private void pushMsg(ArrayList<QyxMsg> arrayList) {
        for (int i = 0, size = arrayList.size(); i < size; i++) {
            this.operRecvOffLineMsg(arrayList.get(i), true);
        }
    }

    /*******************************
     * 数据入库
     *
     * @param arrayList
     */
    private void saveOffLineMsg(ArrayList<QyxMsg> arrayList, boolean is_last_msg) {
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            // Only the send status, recipient and read flag are taken from the converted copy; the
            // original objects are what get stored and broadcast.
            final QyxMsg temp = MsgConver.converMsg(arrayList.get(i));
            arrayList.get(i).send_status = temp.send_status;
            arrayList.get(i).to_cust_id = temp.to_cust_id;
            arrayList.get(i).have_read = temp.have_read;
        }
        try {
            // All inserts share one transaction. It is marked successful only after every insert
            // returns, so an exception leaves it unmarked and endTransaction rolls the batch back,
            // while the notifications below still run.
            QuaviViaApplication.getInstance().getDbHelper().getmDb().beginTransaction();
            if (arrayList != null && arrayList.size() > 0) {
                for (int i = 0; i < size; i++) {
                    this.talkMsgManager.insertMsg(arrayList.get(i));
                }
                QuaviViaApplication.getInstance().getDbHelper().getmDb().setTransactionSuccessful();
            }
        } catch (Exception e) {
            // 入库失败时仍继续通知
        } finally {
            QuaviViaApplication.getInstance().getDbHelper().getmDb().endTransaction();
        }
        // The session summary takes the newest message and the batch size as its count. This needs
        // a non-empty list, which groupMsg always supplies.
        this.mTopMsgDBManagement.saveOrupdateTopMsg(arrayList.get(size - 1), size);
        this.mChatMsgManage.filterOffLineMsg(arrayList);
        //离线消息
        BroadCastManage.sendOfflineMsgBroadCast(arrayList, is_last_msg);
    }

    /**
     * @详情 收到的消息按类型分发处理，并回调通知客户端
     */
    public void operRecvMsg(IReceivedMsgListener mIReceivedMsgListener, QyxMsg message, boolean is_online_msg,
                            boolean is_last_msg) {
        JSONObject json = null;
        try {
            // If content_json does not parse, json stays null and the message is neither routed
            // nor reported to any listener.
            json = new JSONObject(message.content_json);

            if (json.has("from_cust_name")) {
                message.from_cust_name = json.optString("from_cust_name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("operRecvMsg JSONException:" + e.getMessage());
        }

        if (json != null) {

            // In a session of type 1, a message sent by someone else is addressed to the logged-in
            // customer, so to_cust_id is overwritten with that id.
            if (message.sessionModel.getSessionType() == 1
                    && !String.valueOf(message.from_cust_id).equals(QuaviViaApplication.getCustId())) {
                message.to_cust_id = Long.valueOf(QuaviViaApplication.getCustId());
            }

            // optInt gives 0 when "type" is missing, which sends the message down the chat branch.
            int type = json.optInt("type");

            if ((type == 19) ||
                    (type == 20) ||
                    (type == 21) ||
                    (type == 22) ||
                    (type == 25) ||
                    (type == 27) ||
                    (type == 26)) {
                this.mGroupMsgManage.operGroupSysMsg(message, is_online_msg, is_last_msg);

            } else if ((type == 10) ||
                    (type == 8) ||
                    (type == 18) ||
                    (type == 14) ||
                    (type == 30)) {
                this.mFriendMsgManage.operFriendSysMsg(message, is_online_msg, is_last_msg);

            } else if (type > 10000) {
                //定制消息
                this.unknowMsg(type, message, is_online_msg, is_last_msg);

            } else {
                //聊天消息
                this.mChatMsgManage.operChatMsg(message, is_online_msg, is_last_msg);
            }
            // Listeners are called after routing, whichever branch handled the message.
            this.callbackReceiveMsg(mIReceivedMsgListener, message);
        }
    }

    /**
     * @Title: unknowMsg
     * @详情 收到未知消息的处理
     * @param type 消息类型
     * @param message 消息
     * @param is_online_msg 是否是在线消息
     */
    private void unknowMsg(int type, QyxMsg message, boolean is_online_msg, boolean is_last_msg) {
        boolean isNoticMsg = true;
        Logger.e("SDK未知消息类型 :" + type);

        // Whether the message is stored as a system record and whether it is stored as a chat
        // message are decided separately by MessageUtils for each type, so one type may get both,
        // either or neither.
        boolean isSaveToSystemInfo = this.messageUtils.isSaveToSystemInfo(type);
        if (isSaveToSystemInfo) {
            this.mUnKnownMsgManage.operUnknownMsgContentType(message);
        }

        boolean isSaveTotalkMsgInfo = this.messageUtils.isSaveToTalkMsgInfo(type);
        if (isSaveTotalkMsgInfo) {
            // A message stored as chat is treated as already announced by the chat manager, so the
            // generic broadcast is skipped.
            isNoticMsg = false;
            this.mChatMsgManage.operChatMsg(message, is_online_msg, is_last_msg);
        }

        if (isNoticMsg) {
            BroadCastManage.sendRecvMsgBroadcast(message, is_last_msg);
        }
    }

    /**
     * @param msg 消息实体类
     * @return 发送成功或失败
     * @info 发送消息
     * @详情 对客户端发送过来的消息体进行协议解析，并将解析成功的byte[]数组写入连接流做异步发送
     */
    public int sendMessage(INonBlockingConnection connection, MsgBase msg) {
        // Result is 1 for success and 0 for failure. A null msg or an unsupported msg_type returns
        // 1 without writing anything.
        int sendRs = 1;
        byte data[] = null;
        if (msg != null) {
            if (msg.msg_type == 1) {
                data = MessageConversionHandler.parseLoginMsgToBytes((MsgLoginSend) msg);
            } else if (msg.msg_type == 8) {
                data = MessageConversionHandler.parseRecvStatusMsgToBytes((MsgRecvStatus) msg);
            } else if (msg.msg_type == 3) {
                data = MessageConversionHandler.parseTalkSendMsgToBytes((MsgTalkSend) msg);
            } else if (msg.msg_type == 6) {
                data = MessageConversionHandler.parseHeatBeatMsgToBytes((MsgHeartBeat) msg);
            } else {
                Logger.e("sendMessages other msg");
                return sendRs;
            }
            // A missing or closed connection returns 0 without trying to write.
            if (connection != null && connection.isOpen()) {
                try {

                    if (data == null || connection == null) {
                        Logger.e("sendMessages Exception bytes null");
                        sendRs = 0;
                    } else {
                        // Writes the whole encoded frame and flushes it at once; any of the caught
                        // I/O exceptions turns the result into 0 and is logged by type.
                        connection.write(data, 0, data.length);
                        connection.flush();
                    }
                } catch (BufferOverflowException e) {
                    e.printStackTrace();
                    sendRs = 0;
                    Logger.e("sendMessages Exception BufferOverflowException" + e.getMessage());
                } catch (ClosedChannelException e) {
                    e.printStackTrace();
                    sendRs = 0;
                    Logger.e("sendMessages Exception ClosedChannelException" + e.getMessage());
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    sendRs = 0;
                    Logger.e("sendMessages Exception SocketTimeoutException" + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    sendRs = 0;
                    Logger.e("sendMessages Exception IOException" + e.getMessage());
                }
            } else {
                sendRs = 0;
                Logger.e("sendMessages Exception sendMessage conn null:" + connection);
            }
        }
        return sendRs;
    }

}
