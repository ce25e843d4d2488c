/*
 * Static helpers for voice recording: a fixed recording path on external storage, deletion of a
 * file by path, the current Unix time in seconds, and the drawables for the recording-volume
 * levels.
 */
package com.syrenex.xuyuanchi.panel;

import com.quavivia.android.http.common.SystemUtil;
import com.syrenex.xuyuanchi.R;

import java.io.File;

public class QyxAudioManage {

	public static String getRecorderPath() {
		String root_path = SystemUtil.GetExternalStorageDir() + File.separator;
		// Every recording uses this one path, so a new recording replaces the previous file.
		return root_path + "record.amr";

	}
	
	public static void deleteCacheLog(String path) {
		File file = new File(path);
		// Missing paths and directories are skipped, and the result of delete is ignored.
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	public static long getCurrentSeconds(){
		// Integer division truncates, so 1999 ms becomes 1 s.
		long currentTime = System.currentTimeMillis() / 1000;
		return currentTime;

	}
	
	/**
	 * Five volume levels, indexed 0 to 4, from volume1 to volume5.
	 */
	public  static final int[] audioRecordVolumeResource = { 
		R.drawable.icon_audio_record_volume1, 
		R.drawable.icon_audio_record_volume2,
		R.drawable.icon_audio_record_volume3, 
		R.drawable.icon_audio_record_volume4,
		R.drawable.icon_audio_record_volume5, };
}
