/*
 * Stores messages of unrecognised content types as system messages on a background thread and
 * keeps a running count of them per message type. operUnknownMsgContentType copies the number,
 * type and raw JSON and returns at once. The thread retries the insert and, once it gets a
 * positive row id, raises the count for that message type.
 */
package com.pelvalor.android.message.manage;

import com.pelvalor.android.database.SystemCountMsgManager;
import com.pelvalor.android.database.SystemMsgManager;
import com.pelvalor.android.entity.SystemCountMsgEntity;
import com.pelvalor.android.entity.SystemMsgEntity;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.protocol.QyxMsg;

public class UnKnownMsgManage {
	private SystemMsgManager systemMsgManager;

	private SystemCountMsgManager systemCountMsgManager;

	public UnKnownMsgManage() {
		systemMsgManager = new SystemMsgManager();
		systemCountMsgManager = new SystemCountMsgManager();
	}

	public void operUnknownMsgContentType(QyxMsg message) {
		SystemMsgEntity systemMsgEntity = new SystemMsgEntity();
		systemMsgEntity.content_json = message.content_json;
		systemMsgEntity.msg_type = message.msg_content_type;

		systemMsgEntity.msg_no = message.msg_no;
		// A new thread starts for each message, so inserts for several messages may run at the
		// same time and finish in any order.
		new insertSystemMsgThread(systemMsgEntity).start();
	}

	private void insertSystemCountInfo(SystemMsgEntity systemMsgEntity) {
		SystemCountMsgEntity countMsgEntity = new SystemCountMsgEntity();
		countMsgEntity.msg_no = systemMsgEntity.msg_no;
		countMsgEntity.msg_type = systemMsgEntity.msg_type;

		// The class-wide lock makes the read, increment and save one step across all instances.
		// Without it, two threads counting the same type could both read 4 and both write 5.
		synchronized (UnKnownMsgManage.class) {
			int count = systemCountMsgManager.queryMsgCountByMsgType(countMsgEntity.msg_type);
			countMsgEntity.msg_count = count + 1;
			systemCountMsgManager.saveOrUpdateSystemCountMsg(countMsgEntity);
		}
	}

	private class insertSystemMsgThread extends Thread {
		SystemMsgEntity message;

		private insertSystemMsgThread(SystemMsgEntity message) {
			this.message = message;
		}

		@Override
		public void run() {
			// up to 5 insert attempts, 100 ms apart
			for (int i = 5; i > 0; i--) {
				long _id = systemMsgManager.insertSystemMsg(message);
				// A row id of 0 or less counts as a failed insert. On success, the id is stored
				// before counting. After five failures the message is dropped without being
				// counted.
				if (_id > 0) {
					message.id = _id;
					insertSystemCountInfo(message);
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Logger.e("insert system info Exception insertSystemMsgThread" + e.getMessage());
				}

			}
		}
	}

}
