/*
 * Wraps a native live-stream player loaded from the liveplayer library and turns its callbacks
 * into Handler messages and AudioTrack output. Play starts a worker thread that asks native code
 * to open the URL and read data. Native code then calls postEvent: a media-info event sizes the
 * video and audio buffers and starts the AudioTrack, and a decode-start event launches a second
 * thread that passes those same arrays to native_DecodeData. Later frame and audio events read
 * what native code wrote into them. Once Stop sets m_bStop, postEvent and Render ignore further
 * work, and the play thread releases the native side only after the decode thread has cleared its
 * flag.
 */
package com.zalveren.miaolive.player.media;

import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Process;

import com.zalveren.miaolive.player.entity.MediaData;
import com.zalveren.miaolive.player.entity.MediaInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LivePlayer {

	/**
	 * Event codes shared with native code; postEvent receives them, and several are forwarded as
	 * Handler message what values.
	 */
	public static final int LIVEPLAYER_VIDEO_DATA = 101;
	public static final int LIVEPLAYER_VIDEO_BITMAP = 102;
	public static final int LIVEPLAYER_VIDEO_OPENGL = 103;
	public static final int LIVEPLAYER_AUDIO_DATA = 201;

	public static final int LIVEPLAYER_STATUS = 300;
	public static final int LIVEPLAYER_STATUS_ERROR = 301;
	public static final int LIVEPLAYER_STATUS_OPEN = 302;
	public static final int LIVEPLAYER_STATUS_LOAD = 303;
	public static final int LIVEPLAYER_STATUS_PLAY = 304;
	public static final int LIVEPLAYER_STATUS_STOP = 305;
	public static final int LIVEPLAYER_STATUS_PAUSE = 306;
	public static final int LIVEPLAYER_STATUS_NETERROR = 307;
	public static final int LIVEPLAYER_MEDIA_INFO = 308;
	public static final int LIVEPLAYER_DECODE_START = 309;
	public static boolean IS_SMOOTH = false;
	private boolean isCancelAudio;// 是否静音

	private Handler mHandler;
	private Bitmap m_videoBMP = null;
	private ByteBuffer m_videobuffer = null;
	private AudioTrack mAudioSDK = null;
	private MediaInfo mMediaInfo = null;
	private Thread m_threadPlay = null;
	private Thread m_threadDecode = null;
	/**
	 * Arrays that native_DecodeData fills. m_videobuffer wraps m_videoByte, so each bitmap copy
	 * reads the latest frame without another allocation.
	 */
	private byte[] m_videoByte = null;
	private byte[] m_audioPCM16k = null;
	/**
	 * Set by Stop and never cleared, so a stopped LivePlayer cannot play again.
	 */
	private boolean m_bStop = false;
	/**
	 * The play thread polls this in startPlay while the decode thread runs; volatile makes the
	 * decode thread's final write visible there.
	 */
	private volatile boolean m_bthreadDecode = false;

	/**
	 * Stays 0 unless set through setContextID. Stop and finalize skip native calls while it is 0.
	 */
	private int m_nativeContext = 0;

	/**
	 * Counts frame and audio events, and is sent as the message object when an error is reported.
	 */
	private int m_decodeNum = 0;
	private int Viedeo_Type = LIVEPLAYER_VIDEO_BITMAP;

	private boolean audioSDKisRelease;// 调用停止后禁止调用audiosdk

	static {
		System.loadLibrary("liveplayer");
	}

	/**
	 * The defaults hold until native code reports real media info; 12 and 2 match
	 * AudioFormat.CHANNEL_OUT_STEREO and ENCODING_PCM_16BIT. Any videoType other than OpenGL falls
	 * back to Bitmap output, and native_Create receives the chosen mode.
	 */
	public LivePlayer(Handler handler, int videoType) {
		this.mHandler = null;
		this.mHandler = handler;
		mMediaInfo = new MediaInfo();
		mMediaInfo.AudioChannels = 12;
		mMediaInfo.AudioRate = 44100;
		mMediaInfo.AudioFormat = 2;
		mMediaInfo.VideoWidth = 320;
		mMediaInfo.VideoHeight = 240;
		if (videoType == LIVEPLAYER_VIDEO_OPENGL) {
			Viedeo_Type = videoType;
		} else {
			Viedeo_Type = LIVEPLAYER_VIDEO_BITMAP;
		}
		native_Create(Viedeo_Type);

	}

	/**
	 * Runs from the media-info callback. Audio is set up only when not muted and when channels,
	 * rate and format are all nonzero, which also keeps the divisor in initAudio nonzero.
	 * setCancelAudio therefore has to be called before this event to take effect.
	 */
	private void init() {
		initVideo();
		if (!isCancelAudio) {
			if (mMediaInfo.AudioChannels != 0 && mMediaInfo.AudioRate != 0
					&& mMediaInfo.AudioFormat != 0) {
				initAudio();
                if (mAudioSDK != null) {
                    mAudioSDK.play();
                }
			}
		}
	}

	/**
	 * The byte array holds one RGB_565 frame at two bytes per pixel, e.g. 320x240 gives 153600
	 * bytes. Sizes that are not positive, or whose byte count, computed in long, would exceed
	 * Integer.MAX_VALUE, fall back to 320x240, and the handler is told so it can react to the new
	 * size.
	 */
	private void initVideo() {
		boolean isExeSetSize = false;
		if (mMediaInfo.VideoWidth <= 0 || mMediaInfo.VideoHeight <= 0
				|| (long) mMediaInfo.VideoWidth * mMediaInfo.VideoHeight * 2 > Integer.MAX_VALUE) {
			mMediaInfo.VideoWidth = 320;
			mMediaInfo.VideoHeight = 240;
			isExeSetSize = true;
		}
		m_videoByte = new byte[mMediaInfo.VideoWidth * mMediaInfo.VideoHeight * 2];
		SetByteValue(m_videoByte, 0);
		if (Viedeo_Type != LIVEPLAYER_VIDEO_OPENGL) {
			try {
				m_videoBMP = Bitmap.createBitmap(mMediaInfo.VideoWidth, mMediaInfo.VideoHeight,
						Bitmap.Config.RGB_565);
				if (m_videoBMP != null) {
					if (m_videoBMP.isRecycled()) {
						m_videoBMP = Bitmap.createBitmap(mMediaInfo.VideoWidth,
								mMediaInfo.VideoHeight, Bitmap.Config.RGB_565);
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			// The bitmap and the wrapped array use the same two-byte pixel layout, so
			// copyPixelsFromBuffer in postEvent fills the bitmap from one decoded frame.
			m_videobuffer = ByteBuffer.wrap(m_videoByte);
			if (isExeSetSize) {
				if (m_videoBMP != null) {
					sendMessage(LIVEPLAYER_VIDEO_DATA, m_videoBMP);
				}
			}
		} else {
			if (isExeSetSize) {
				sendMessage(LIVEPLAYER_VIDEO_OPENGL, null);
			}
		}
	}

	/**
	 * Raises the rate to at least 44100, then derives the AudioTrack buffer size from
	 * getMinBufferSize. Two specific returned sizes are replaced by 16384, the size is rounded up
	 * to a multiple of AudioChannels*1024, and it is never set below 8224. With AudioChannels 12,
	 * 16384 is not a multiple of 12288, so it becomes 2*12288 = 24576. The PCM array gets the same
	 * size and is the source of every write in postEvent.
	 */
	private void initAudio() {
		int defaultRate = 44100;
		int enDefaultRate = 0;
		if (defaultRate > mMediaInfo.AudioRate) {
			mMediaInfo.AudioRate = defaultRate;
		}

		defaultRate = AudioTrack.getMinBufferSize(mMediaInfo.AudioRate, mMediaInfo.AudioChannels,
				mMediaInfo.AudioFormat);

		if (defaultRate == 9524) {
			defaultRate = 16384;
		}

		if (defaultRate == 7526) {
			defaultRate = 16384;
		}

		enDefaultRate = mMediaInfo.AudioChannels * 1024;
		if (defaultRate % enDefaultRate != 0) {
			defaultRate = ((defaultRate / enDefaultRate) + 1) * enDefaultRate;
		}

		if (defaultRate < 8224)
			defaultRate = 8224;

		m_audioPCM16k = new byte[defaultRate];
		SetByteValue(m_audioPCM16k, 0);
		// 3 and 1 match AudioManager.STREAM_MUSIC and AudioTrack.MODE_STREAM, so audio is pushed
		// in pieces through write.
		mAudioSDK = new AudioTrack(3, mMediaInfo.AudioRate, mMediaInfo.AudioChannels,
				mMediaInfo.AudioFormat, defaultRate, 1);
		mAudioSDK.setStereoVolume(1.0F, 1.0F);
		audioSDKisRelease = false;

	}

	/**
	 * Returns at once, because the connection happens on the thread started by runPlay.
	 */
	public void Play(String playURL, int rePlayNum) {
		if ((playURL == null) || (playURL.length() <= 0))
			return;
		runPlay(playURL, rePlayNum);
	}

	public void Stop() {
		// Only the first Stop releases the track. The flag is set
		// before release so postEvent stops writing. m_bStop is set in every case.
		if (!m_bStop && mAudioSDK != null && !audioSDKisRelease) {
			audioSDKisRelease = true;
			mAudioSDK.stop();
			mAudioSDK.release();
		}
		if (!m_bStop && m_nativeContext != 0 && native_Status() != LIVEPLAYER_STATUS_STOP) {
			native_Stop();
		}
		m_bStop = true;
	}

	/**
	 * Only pauses the track; setCancelAudio instead decides whether a track is created at all.
	 */
	public void closeAudio() {
		if (mAudioSDK != null)
			mAudioSDK.pause();
	}

	public void openAudio() {
		if (mAudioSDK != null)
			mAudioSDK.play();
	}

	// 设置静音
	public void setCancelAudio(boolean voiceON) {
		this.isCancelAudio = voiceON;
	}

	public boolean IsStop() {
		return this.m_bStop;
	}

	/**
	 * Acts only when native code reports playing, and pauses the track along with the stream.
	 */
	public void Pause() {
		if (native_Status() == LIVEPLAYER_STATUS_PLAY) {
			if (mAudioSDK != null)
				mAudioSDK.pause();
			native_Pause();
		}
	}

	/**
	 * Mirrors Pause: only a paused native player is resumed.
	 */
	public void Resume() {
		if (native_Status() == LIVEPLAYER_STATUS_PAUSE) {
			if (mAudioSDK != null)
				mAudioSDK.play();
			native_Resume();
		}
	}

	public int Status() {
		return native_Status();
	}

	/**
	 * Only OpenGL mode draws here; bitmap mode delivers frames through the handler instead.
	 */
	public void Render(int width, int height) {
		if (m_bStop)
			return;
		if (Viedeo_Type == LIVEPLAYER_VIDEO_OPENGL)
			native_Render(width, height);
	}

	private void setContextID(int nativeContext) {
		m_nativeContext = nativeContext;
	}

	private int getContextID() {
		return m_nativeContext;

	}

	private void SetByteValue(byte[] array, int num) {
		for (int i = 0; i < array.length; i++) {
			array[i] = (byte) num;
		}
	}

	/**
	 * Interruption is swallowed, so a cut-short sleep simply returns to the caller's loop or
	 * delay.
	 */
	private void threadSleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// Invoked from native code
	@SuppressWarnings("unused")
	private void postEvent(int event, Object data) {
		// Callbacks after Stop are dropped, so a released AudioTrack is not written to.
		if (m_bStop)
			return;
		switch (event) {
		case LIVEPLAYER_VIDEO_DATA:
			break;
		case LIVEPLAYER_VIDEO_BITMAP:
			// native_DecodeData wrote the frame into m_videoByte. The rewind resets the position
			// that the previous copy advanced, so each copy starts at the first byte. The same
			// Bitmap instance is sent every time.
			++m_decodeNum;
			if (m_videoBMP != null) {
				((Buffer) m_videobuffer).rewind();
				m_videoBMP.copyPixelsFromBuffer(m_videobuffer);
				sendMessage(LIVEPLAYER_VIDEO_BITMAP, m_videoBMP);
			}
			break;
		case LIVEPLAYER_VIDEO_OPENGL:
			++m_decodeNum;
			sendMessage(event, null);
			break;

		case LIVEPLAYER_AUDIO_DATA:
			++m_decodeNum;
			if (mAudioSDK != null && !audioSDKisRelease) {
				MediaData dataPCM = (MediaData) data;
				// Always copies from the start of the shared PCM array; DataLen gives how many
				// bytes native code wrote there.
				mAudioSDK.write(m_audioPCM16k, 0, dataPCM.DataLen);
			}
			break;

		case LIVEPLAYER_MEDIA_INFO:
			// Replaces the defaults with the stream's parameters and reallocates the buffers, so
			// this event must arrive before DECODE_START hands those arrays to native code.
			mMediaInfo = (MediaInfo) data;
			init();
			break;
		case LIVEPLAYER_DECODE_START:
			runDecodeThread();
			break;
		case LIVEPLAYER_STATUS:

			break;
		default:
			break;
		}
	}

	/**
	 * The flag is set before start, so startPlay waits even if the new thread has not begun
	 * running yet.
	 */
	private void runDecodeThread() {
		m_bthreadDecode = true;
		m_threadDecode = new Thread() {
			public void run() {
				synchronized (this) {
					m_bthreadDecode = true;
				}
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				if (!m_bStop)
					native_DecodeData(m_videoByte, m_audioPCM16k);
				synchronized (this) {
					m_bthreadDecode = false;
				}
			}
		};
		m_threadDecode.start();

	}

	/**
	 * Calling Stop first sets m_bStop, so only the first error is reported; the message carries
	 * the event count.
	 */
	private void sendError(int status) {
		if (!m_bStop) {
			Stop();
			sendMessage(status, m_decodeNum);
		}
	}

	/**
	 * Runs on the play thread. Any status other than PLAY from native_PlayUrl is reported as an
	 * error, and after reading only NETERROR is reported. In every case it then waits in 100 ms
	 * steps for the decode thread's flag to clear before native_Release.
	 */
	private void startPlay(String pPlayURL, int rePlayNum) {
		int status;
		status = native_PlayUrl(pPlayURL, rePlayNum);

		if (!m_bStop) {
			if (status == LIVEPLAYER_STATUS_PLAY) {
				status = native_ReadData();
				if (status == LIVEPLAYER_STATUS_NETERROR) {
					sendError(status);
				}
			} else {
				sendError(status);
			}
		}
		synchronized (this) {
			while (m_bthreadDecode) {
				threadSleep(100);
			}
		}
		native_Release();
		m_videoBMP = null;
	}

	/**
	 * For replays it waits 2000 ms plus 100 ms per attempt before connecting, e.g. rePlayNum 3
	 * waits 2300 ms. A Stop during the wait skips the connection.
	 */
	private void runPlay(final String playURL, final int rePlayNum) {
		m_threadPlay = new Thread() {
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				if (rePlayNum > 0) {
					threadSleep(2000 + rePlayNum * 100);
				}
				if (!m_bStop)
					startPlay(playURL, rePlayNum);
			}
		};
		m_threadPlay.start();
	}

	/**
	 * Called only from finalize.
	 */
	private void stopThread() {
		if (m_threadPlay != null) {
			m_threadPlay.interrupt();
			m_threadPlay = null;
		}
		if (m_threadDecode != null) {
			m_threadDecode.interrupt();
			m_threadDecode = null;
		}
	}

	/**
	 * Without a handler, messages are dropped.
	 */
	private void sendMessage(int what, Object obj) {
		if (this.mHandler != null)
			this.mHandler.obtainMessage(what, obj).sendToTarget();

	}

	/**
	 * Clears references and interrupts the threads, and releases native state only when a native
	 * context was recorded.
	 */
	protected void finalize() {
		m_videoByte = null;
		m_audioPCM16k = null;
		m_videoBMP = null;
		stopThread();
		if (m_nativeContext != 0) {
			native_Release();
		}
	}

	private final native void native_Create(int Viedeo_Type);

	private final native int native_PlayUrl(String pPlayURL, int rePlayNum);

	private final native void native_Stop();

	private final native void native_Pause();

	private final native void native_Resume();

	private final native int native_Status();

	private final native int native_ReadData();

	private final native void native_Release();

	private final native void native_DecodeData(byte[] videoBuffer, byte[] audioBuffer);

	public static final native void native_RenderBuffer(byte[] frame, int frameWidth,
			int frameHeight, int viewWidth, int viewHeight);

	private final native void native_Render(int width, int height);

	private final native void native_Init(int width, int height);

}
