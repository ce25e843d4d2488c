/*
 * Records the microphone into one AMR narrowband file at a time, through a single MediaRecorder
 * held by a lazily created singleton. Start first stops any running recording, then sets the
 * recorder up in the order MediaRecorder requires (source, format, encoder, output file, limits,
 * listener) before prepare and start. A failure anywhere in that setup releases the recorder and
 * reports the exception message through the listener. GetVisualizer and Stop act on whichever
 * recorder is current.
 */
package com.quavivia.android.http.media;

import android.media.MediaRecorder;

import com.quavivia.android.http.listener.OnMediaRecoderListener;

/**
 * One MediaRecorder for the whole app, recording AMR from the microphone.
 */
public class Recorder {
	private static Recorder mRecorder = null;

	private MediaRecorder mMediaRecorder;
	private OnMediaRecoderListener mListener;

	public static synchronized Recorder getInstance() {
		if (mRecorder == null) {
			mRecorder = new Recorder();
		}
		return mRecorder;
	}

	public Recorder SetOnMediaRecoderListener(OnMediaRecoderListener listener) {
		mListener = listener;
		return this;
	}

	/**
	 * Records to path; a positive maxDuration (ms) or maxFileSize (bytes) ends the recording
	 * with onOverDuration or onOverMaxFileSize.
	 */
	public void Start(String path, final int maxDuration, final int maxFileSize) {
		Stop();
		MediaRecorder recorder = new MediaRecorder();
		mMediaRecorder = recorder;
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			if (maxDuration > 0) {
				recorder.setMaxDuration(maxDuration);
			}
			if (maxFileSize > 0) {
				recorder.setMaxFileSize(maxFileSize);
			}
			// The listener field is read when the info arrives, so a listener set after Start
			// still hears of limits; the numbers passed on are the limits given to Start.
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (mListener == null) {
						return;
					}
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						mListener.onOverDuration(maxDuration);
					} else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
						mListener.onOverMaxFileSize(maxFileSize);
					}
				}
			});
			recorder.prepare();
			recorder.start();
			if (mListener != null) {
				mListener.onStart();
			}
		} catch (Exception e) {
			// The half set up recorder is released and dropped so that Stop and GetVisualizer see
			// no recording.
			recorder.release();
			mMediaRecorder = null;
			if (mListener != null) {
				mListener.onFail(String.valueOf(e.getMessage()));
			}
		}
	}

	/**
	 * The loudest amplitude since the last call, 0 when not recording.
	 */
	public int GetVisualizer() {
		return mMediaRecorder != null ? mMediaRecorder.getMaxAmplitude() : 0;
	}

	public void Stop() {
		if (mMediaRecorder != null) {
			try {
				// stop throws a RuntimeException when no data was recorded, such as when it
				// follows start at once; it is caught so release still runs.
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}
}
