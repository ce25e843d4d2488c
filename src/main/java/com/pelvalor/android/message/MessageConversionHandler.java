/*
 * Encodes outgoing protocol messages into byte frames and decodes one incoming frame. Every frame
 * starts with a 16-byte header: a start byte, a 4-byte length, a version byte, an 8-byte msg_no
 * and a 2-byte msg_type. The body comes next, then a 4-byte check code and an end byte. Each
 * encoder writes its fields big-endian into a ByteBuffer and passes the body bytes to
 * getMsgCheckCode. It then stores the result on the message and appends it with the end byte.
 * cutBytesToMsgs reverses this: it checks the length and the check code, then picks a message
 * class by msg_type.
 */
package com.pelvalor.android.message;

import com.pelvalor.android.file.Logger;
import com.pelvalor.android.protocol.BigTypeUtils;
import com.pelvalor.android.protocol.Constants;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgHeartBeat;
import com.pelvalor.android.protocol.MsgKicked;
import com.pelvalor.android.protocol.MsgLoginSend;
import com.pelvalor.android.protocol.MsgLoginStatus;
import com.pelvalor.android.protocol.MsgRecvStatus;
import com.pelvalor.android.protocol.MsgTalkRecv;
import com.pelvalor.android.protocol.MsgTalkSend;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.TypeUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 消息转换处理类
 *
 *
 */
public class MessageConversionHandler {

	
	/**
	 * XOR-folds the first buffer_len bytes into four: byte k of the data is XORed into tmp[k % 4].
	 * A shorter last group only touches the leading slots. Example: {1,2,3,4,5} gives tmp =
	 * {1^5,2,3,4} = {4,2,3,4}.
	 */
	public static int getMsgCheckCode(byte[] buffer, int buffer_len) throws IOException{
		
		byte[] tmp = new byte[4];
		byte[] dest_tmp = new byte[4];
		// 按4字节分组逐字节异或
		for (int len = 0; len < buffer_len; len+=4) {
			int offset = 4;
			// offset is the size of the current group, cut down for the final partial group. For
			// example, with buffer_len 10 the groups start at 0, 4 and 8, and the last one has
			// offset 2.
			if (len+4>buffer_len) {
				offset = buffer_len-len;
			}
			for (int i = 0; i < offset; i++) {
				tmp[i] ^= buffer[len+i];
			}
		}
		// On a little-endian device the four bytes are reversed before conversion, so {4,2,3,4}
		// becomes {4,3,2,4}. On a big-endian device tmp is converted as it is.
		if(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN){
			for (int i = 0; i < 4; i++) {
				dest_tmp[i] = tmp[4-1 - i];
			}
		}else{
			dest_tmp = tmp;
		}
		return TypeUtils.byteToInt(dest_tmp);
	}
	
	/**
	 * Body layout is login_type, from_cust_id, then the login_auth bytes. The buffer is fixed at
	 * Constants.MSG_LOGIN_LEN, so auth bytes too long for the remaining room make ByteBuffer throw
	 * BufferOverflowException. len is written as the caller set it.
	 */
	public static byte[] parseLoginMsgToBytes(MsgLoginSend msgLoginSend){
		
		int total_len = Constants.MSG_LOGIN_LEN;
		byte[] bytes = new byte[total_len];
		
		// Big-endian order makes the wire byte order of every multi-byte field independent of the
		// device.
		ByteBuffer buffer = ByteBuffer.allocate(total_len).order(ByteOrder.BIG_ENDIAN);
		buffer.put(msgLoginSend.start);
		buffer.putInt(msgLoginSend.len);
		buffer.put(msgLoginSend.version);
		buffer.putLong(msgLoginSend.msg_no);
		buffer.putShort(msgLoginSend.msg_type);
		buffer.put(msgLoginSend.login_type);
		buffer.putLong(msgLoginSend.from_cust_id);
		try {
			// If the encoding fails, the auth bytes are skipped, and the check code and end byte
			// follow straight after from_cust_id.
			buffer.put(TypeUtils.stringToByte(msgLoginSend.login_auth));
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int endpositon = buffer.position();
		// 1+4+1+8+2 = 16 skips the header. The check code therefore covers only the body written
		// so far, without the check field and end byte that follow.
		byte[] check_bytes = Arrays.copyOfRange(buffer.array(), 1+4+1+8+2, endpositon);
		try {
			msgLoginSend.check_code = getMsgCheckCode(check_bytes,check_bytes.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The computed code is kept on the message object as well as written to the frame.
		buffer.putInt(msgLoginSend.check_code);
		buffer.put(msgLoginSend.end);
		((Buffer) buffer).position(0);
		// The position was reset to 0 just above, so the whole allocated buffer is copied out. Any
		// room left after the end byte stays zero.
		buffer.get(bytes);
		return bytes;	
	}

	/**
	 * Receipt-status body is from_cust_id then msg_id. It has no variable-length field, so the
	 * layout is always the same size.
	 */
	public static byte[] parseRecvStatusMsgToBytes(MsgRecvStatus msgRecvStatus){
		
		int total_len = Constants.MSG_RECV_STATUS_LEN;
		byte[] bytes = new byte[total_len];
		
		ByteBuffer buffer = ByteBuffer.allocate(total_len).order(ByteOrder.BIG_ENDIAN);
		buffer.put(msgRecvStatus.start);
		buffer.putInt(msgRecvStatus.len);
		buffer.put(msgRecvStatus.version);
		buffer.putLong(msgRecvStatus.msg_no);
		buffer.putShort(msgRecvStatus.msg_type);
		buffer.putLong(msgRecvStatus.from_cust_id);
		buffer.putLong(msgRecvStatus.msg_id);
		int endpositon = buffer.position();
		byte[] check_bytes = Arrays.copyOfRange(buffer.array(), 1+4+1+8+2, endpositon);
		try {
			msgRecvStatus.check_code = getMsgCheckCode(check_bytes,check_bytes.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		buffer.putInt(msgRecvStatus.check_code);
		buffer.put(msgRecvStatus.end);
		((Buffer) buffer).position(0);
		buffer.get(bytes);
		return bytes;	
	}
	
	/**
	 * Uses the same body layout as the login frame (login_type, from_cust_id, auth bytes) but
	 * sized by MSG_HEART_BEAT_LEN. An encoding failure is also logged here.
	 */
	public static byte[] parseHeatBeatMsgToBytes(MsgHeartBeat msgHeartBeat){
		
		int total_len = Constants.MSG_HEART_BEAT_LEN;
		byte[] bytes = new byte[total_len];
		
		ByteBuffer buffer = ByteBuffer.allocate(total_len).order(ByteOrder.BIG_ENDIAN);
		buffer.put(msgHeartBeat.start);
		buffer.putInt(msgHeartBeat.len);
		buffer.put(msgHeartBeat.version);
		buffer.putLong(msgHeartBeat.msg_no);
		buffer.putShort(msgHeartBeat.msg_type);
		buffer.put(msgHeartBeat.login_type);
		buffer.putLong(msgHeartBeat.from_cust_id);
		try {
			buffer.put(TypeUtils.stringToByte(msgHeartBeat.login_auth));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.e("parseHeatBeatMsgToBytes UnsupportedEncodingException："+ e.getMessage());
		}
		
		int endpositon = buffer.position();
		byte[] check_bytes = Arrays.copyOfRange(buffer.array(), 1+4+1+8+2, endpositon);
		try {
			msgHeartBeat.check_code = getMsgCheckCode(check_bytes,check_bytes.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		buffer.putInt(msgHeartBeat.check_code);
		buffer.put(msgHeartBeat.end);
		((Buffer) buffer).position(0);
		buffer.get(bytes);
		return bytes;	
	}
	
	public static byte[] parseTalkSendMsgToBytes(MsgTalkSend msgTalkSend){
		
		// This is the only encoder that sizes its frame from content and sets len itself. The
		// extra room is measured with content.getBytes(), that is, the platform default charset.
		int total_len = Constants.MSG_TALK_SEND_LEN + msgTalkSend.content.getBytes().length;
		// len counts every byte after the 16-byte header: body, check code and end byte. Example:
		// a 100-byte frame gets len 84, and the decoder then finds the end byte at 84 + 15 = 99.
		msgTalkSend.len = total_len-(1+4+1+8+2);
		byte[] bytes = new byte[total_len];
		
		ByteBuffer buffer = ByteBuffer.allocate(total_len).order(ByteOrder.BIG_ENDIAN);
		buffer.put(msgTalkSend.start);
		buffer.putInt(msgTalkSend.len);
		buffer.put(msgTalkSend.version);
		buffer.putLong(msgTalkSend.msg_no);
		buffer.putShort(msgTalkSend.msg_type);
		buffer.put(msgTalkSend.chat_type);
		buffer.put(msgTalkSend.login_type);
		try {
			buffer.put(TypeUtils.stringToByte(msgTalkSend.login_auth));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		buffer.putInt(msgTalkSend.msg_expire_time);
		buffer.putLong(msgTalkSend.msg_time);
		buffer.putLong(msgTalkSend.chat_id);
		buffer.putLong(msgTalkSend.from_cust_id);
		buffer.putLong(msgTalkSend.to_cust_id);
		try {
			// content_len is reset from the encoded bytes and written just before them, so the
			// receiver can find where content ends.
			byte[] content_bytes = TypeUtils.stringToByte(msgTalkSend.content);
			msgTalkSend.content_len = content_bytes.length;
			buffer.putInt(msgTalkSend.content_len);
			buffer.put(content_bytes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int endpositon = buffer.position();
		byte[] check_bytes = Arrays.copyOfRange(buffer.array(), 1+4+1+8+2, endpositon);
		try {
			msgTalkSend.check_code = getMsgCheckCode(check_bytes,check_bytes.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		buffer.putInt(msgTalkSend.check_code);
		buffer.put(msgTalkSend.end);
		((Buffer) buffer).position(0);
		buffer.get(bytes);
		return bytes;
	}

	/**
	 * 接受到的数据分割成电文
	 * @param bytes 接收到的原始数据
	 * @return 解析出的电文列表，校验失败时为空
	 * @throws IOException
	 */
	public static ArrayList<MsgBase> cutBytesToMsgs(byte[] bytes) throws IOException{
		
		// Only the frame at the start of bytes is parsed, so the list holds at most one message
		// and any following bytes are ignored. It stays empty for short input, a bad length, a
		// check mismatch, an unknown type, or a chat message whose content is rejected.
		ArrayList<MsgBase> msgs = new ArrayList<MsgBase>();
		
		// At least the start byte and the 4-byte length field are needed before the length can be
		// read.
		if (bytes == null || bytes.length < 1+4) {
			return msgs;
		}
		// Bytes 1 to 4 hold the length. The converter is picked by native byte order, as for every
		// multi-byte field below.
		byte[] length_byte = Arrays.copyOfRange(bytes, 1, 5);
		int length=0;
		if(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN){
			length = BigTypeUtils.bytesToInt(length_byte);
		}else{
			length = TypeUtils.byteToInt(length_byte);
		}
		// The frame spans length + 16 bytes, so the upper bound keeps the end byte inside the
		// array. Example: a 60-byte input allows length up to 44, which puts the end byte at index
		// 59.
		if (length < 5 || length > bytes.length - (1+4+1+4+5+1)) {
			return msgs;
		}
		byte end = bytes[length+1+4+1+4+5];
		// The check region is [16, length+11) and the stored code is at [length+11, length+15).
		// With length 44, the body is at 16 to 54 and the code at 55 to 58. This matches the
		// region the encoders hash.
		byte[] check_bytes = Arrays.copyOfRange(bytes, 1+4+1+8+2, length+1+5+5);
		byte[] check = Arrays.copyOfRange(bytes, length+1+5+5, length+1+4+1+4+5);
		int checkInt = 0;
		if(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN){
			checkInt = BigTypeUtils.bytesToInt(check);
		}else{
			checkInt = TypeUtils.byteToInt(check);
		}
		
		int check_code = getMsgCheckCode(check_bytes,check_bytes.length);
		// On a mismatch nothing is decoded and the empty list is returned.
		if (check_code != checkInt) {
			return msgs;
		}
		// msg_type is read from bytes 14 and 15, and version from byte 5.
		byte[] type_bytes = Arrays.copyOfRange(bytes, 1+4+1+8, 1+4+1+8+2);
		short type = 0;
		if(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN){
			type = BigTypeUtils.byteToShort(type_bytes);
		}else{
			type = TypeUtils.byteToShort(type_bytes);
		}
		byte version = bytes[1+4];
		// index walks the body fields in wire order. msg_no is always read from its fixed header
		// bytes 6 to 13 instead.
		int index = 0;
		// Login-status body: login_type byte, from_cust_id, then a 4-byte status_code.
		if (type == 2) { // 登录状态
			MsgLoginStatus mLoginStatus = new MsgLoginStatus();
			mLoginStatus.start = Constants.MSG_START_SIGN;
			mLoginStatus.len = length;
			mLoginStatus.version = version;
			mLoginStatus.msg_type = type;
			index+=1+4+1+8+2;
			mLoginStatus.login_type = bytes[index];
			index+=1;
			if(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN){
				mLoginStatus.msg_no = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 1+4+1, 1+4+1+8));
				mLoginStatus.from_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				mLoginStatus.status_code = BigTypeUtils.bytesToInt(Arrays.copyOfRange(bytes, index, index+4));
			}else{
				mLoginStatus.msg_no = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 1+4+1, 1+4+1+8));
				mLoginStatus.from_cust_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				mLoginStatus.status_code = TypeUtils.byteToInt(Arrays.copyOfRange(bytes, index, index+4));
			}
			mLoginStatus.check_code = checkInt;
			mLoginStatus.end = end;
			msgs.add(mLoginStatus);
	        
		}else if(type == 5){ // 接收聊天消息
			// Chat body order: chat_type, msg_time, chat_id, from_cust_id, to_cust_id, msg_id,
			// content_len, then the content bytes.
			MsgTalkRecv msgTalkRecv = new MsgTalkRecv();
			msgTalkRecv.start = Constants.MSG_START_SIGN;
			msgTalkRecv.len = length;
			msgTalkRecv.version = version;
			msgTalkRecv.msg_type = type;
			index+=1+4+1+8+2;
			msgTalkRecv.chat_type = bytes[index];
			index+=1;
			if(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN){
				msgTalkRecv.msg_no = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 1+4+1, 1+4+1+8));
				msgTalkRecv.msg_time = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgTalkRecv.chat_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgTalkRecv.from_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgTalkRecv.to_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgTalkRecv.msg_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgTalkRecv.content_len = BigTypeUtils.bytesToInt(Arrays.copyOfRange(bytes, index, index+4));
				index+=4;
			}else{
				msgTalkRecv.msg_no = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 1+4+1, 1+4+1+8));
				msgTalkRecv.msg_time = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgTalkRecv.chat_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgTalkRecv.from_cust_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgTalkRecv.to_cust_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgTalkRecv.msg_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgTalkRecv.content_len = TypeUtils.byteToInt(Arrays.copyOfRange(bytes, index, index+4));
				index+=4;
			}
			
			// The message is added only when content_len is positive and no larger than the bytes
			// left after index. Otherwise the list stays empty.
			if (msgTalkRecv.content_len>0 && msgTalkRecv.content_len <= bytes.length - index) {
				
				msgTalkRecv.content = TypeUtils.bytesToString(Arrays.copyOfRange(bytes, index, index+msgTalkRecv.content_len));
				msgTalkRecv.check_code = checkInt;
				msgTalkRecv.end = end;
				msgs.add(msgTalkRecv);
			}
	        
		}else if(type == 4){ // 聊天消息发送状态
			// Send-status body order: chat_type, login_type, chat_id, from_cust_id, to_cust_id,
			// status_code, then msg_time.
			MsgTalkSendStatus msgTalkSendStatus = new MsgTalkSendStatus();
			msgTalkSendStatus.start = Constants.MSG_START_SIGN;
			msgTalkSendStatus.len = length;
			msgTalkSendStatus.version = version;
			msgTalkSendStatus.msg_type = type;
			index+=1+4+1+8+2;
			msgTalkSendStatus.chat_type = bytes[index];
			index+=1;
			msgTalkSendStatus.login_type = bytes[index];
			index+=1;
			if(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN){
				msgTalkSendStatus.msg_no = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 1+4+1, 1+4+1+8));
				msgTalkSendStatus.chat_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgTalkSendStatus.from_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgTalkSendStatus.to_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgTalkSendStatus.status_code = BigTypeUtils.bytesToInt(Arrays.copyOfRange(bytes, index, index+4));
				index+=4;
				msgTalkSendStatus.msg_time = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, index, index+8));
			}else{
				msgTalkSendStatus.msg_no = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 1+4+1, 1+4+1+8));
				msgTalkSendStatus.chat_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgTalkSendStatus.from_cust_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgTalkSendStatus.to_cust_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgTalkSendStatus.status_code = TypeUtils.byteToInt(Arrays.copyOfRange(bytes, index, index+4));
				index+=4;
				msgTalkSendStatus.msg_time = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, index, index+8));
			}
			msgTalkSendStatus.check_code = checkInt;
			msgTalkSendStatus.end = end;
			msgs.add(msgTalkSendStatus);
	        
		}else if(type == 7){ // 被踢下线
			// The kicked-offline body has the same layout as the login status: login_type,
			// from_cust_id, status_code.
			MsgKicked msgKicked = new MsgKicked();
			msgKicked.start = Constants.MSG_START_SIGN;
			msgKicked.len = length;
			msgKicked.version = version;
			msgKicked.msg_type = type;
			index+=1+4+1+8+2;
			msgKicked.login_type = bytes[index];
			index+=1;
			if(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN){
				msgKicked.msg_no = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 1+4+1, 1+4+1+8));
				msgKicked.from_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgKicked.status_code = BigTypeUtils.bytesToInt(Arrays.copyOfRange(bytes, index, index+4));
			}else{
				msgKicked.msg_no = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 1+4+1, 1+4+1+8));
				msgKicked.from_cust_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, index, index+8));
				index+=8;
				msgKicked.status_code = TypeUtils.byteToInt(Arrays.copyOfRange(bytes, index, index+4));
			}
			msgKicked.check_code = checkInt;
			msgKicked.end = end;
			msgs.add(msgKicked);

		}else if(type == 6){ // 心跳
			// Only login_type and from_cust_id are read back from a heartbeat. Any auth bytes
			// after them are not parsed.
			MsgHeartBeat heartBeat = new MsgHeartBeat();
			heartBeat.start = Constants.MSG_START_SIGN;
			heartBeat.len = length;
			heartBeat.version = version;
			heartBeat.msg_type = type;
			index+=1+4+1+8+2;
			heartBeat.login_type = bytes[index];
			index+=1;
			if(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN){
				heartBeat.msg_no = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, 1+4+1, 1+4+1+8));
				heartBeat.from_cust_id = BigTypeUtils.bytesToLong(Arrays.copyOfRange(bytes, index, index+8));
			}else{
				heartBeat.msg_no = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, 1+4+1, 1+4+1+8));
				heartBeat.from_cust_id = TypeUtils.byteToLong(Arrays.copyOfRange(bytes, index, index+8));
			}
			heartBeat.check_code = checkInt;
			heartBeat.end = end;
			msgs.add(heartBeat);

		}
		return msgs;
	}
}
