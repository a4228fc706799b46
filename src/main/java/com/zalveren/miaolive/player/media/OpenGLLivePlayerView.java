/*
 * Plays a live stream into a GLSurfaceView. play() stops any running LivePlayer, shows a
 * placeholder image and starts a new player, whose messages come back through MyHandler. Message
 * 301 or 307 restarts the stream with a growing replay count, and 103 switches the renderer to
 * video frames. The URL, replay count and last start time persist between calls, and destroy()
 * sets an exit flag after which nothing plays or draws.
 */
package com.zalveren.miaolive.player.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalveren.miaolivezhibo.R;

import java.lang.ref.SoftReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLLivePlayerView extends GLSurfaceView{
	
	private String		m_rtmpURL			= null;
	private LivePlayer	m_livePlayer		= null;
	private boolean		m_bExit				= false;
	private int 		m_replaynum			= 0;
	private Date		m_lastPlayTime		= null;
	private VideoRenderer m_Renderer 		= null;
	private OnOpenGLPlayerListener playerListener = null; 

	private boolean isCancelAudio;

	/**
	 * Holds the view through a SoftReference so that a queued message does not keep it reachable.
	 * Messages that arrive after the reference is cleared are dropped.
	 */
	private static class MyHandler extends Handler {
        SoftReference<OpenGLLivePlayerView> playerView;
         
        public MyHandler(OpenGLLivePlayerView view) {
        	playerView = new SoftReference<>(view);
        }
         
        @Override
        public void handleMessage(Message message) {
            if (playerView!= null && playerView.get()!=null) {
            	playerView.get().HandleMessage(message);
            }     
        }
    }
	public OpenGLLivePlayerView(Context context) {
		this(context, null);
	}
	public OpenGLLivePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new RelativeLayout.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.MATCH_PARENT));
		
		m_Renderer = new VideoRenderer();
		setRenderer(m_Renderer);
        // Frames are drawn only when PostRender calls requestRender, not continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        
	}
	
	private void HandleMessage(Message msg){
		switch (msg.what) {
		case 301:
		case 307:
			// a positive obj forces the replay even after the retry limit
			boolean force = false;
			if(msg.obj != null){
				try{
					// A non-Integer obj throws ClassCastException, which is caught, so force stays
					// false and the replay still happens.
					int k = (Integer) msg.obj;
					force = (k > 0);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			rePlayer(force);		
            
			break;
		case 103:
			m_Renderer.PostRender(VideoRenderer.RENDE_VIDEO);
			break;
		default:
			break;
		}	
	}
	
	public void play(String rtmpURL, boolean force) {
		// With a first call at 0 s, a repeat of the same URL at 19.9 s gives 19 after integer
		// division and is skipped, while one at 20 s restarts.
		Date 	nowTime = new Date();
		// the same url requested again within 20 seconds is not restarted
		if (rtmpURL != null && m_rtmpURL != null && !force 
				&& rtmpURL.equals(m_rtmpURL) 
				&& m_lastPlayTime != null 
				&& (nowTime.getTime() - m_lastPlayTime.getTime())/1000 < 20){
			m_rtmpURL = rtmpURL; 
		} else {
			// A restart clears the replay count, so the new stream begins its retries from zero.
			m_replaynum = 0;
			m_lastPlayTime = nowTime;
			m_rtmpURL = rtmpURL;
			play();
		}
	}

	public void play(String rtmpURL) {
		play(rtmpURL, false);
	}
	
	/**
	 * Does nothing once destroy() has run; otherwise the loading image shows until a 103 message
	 * posts RENDE_VIDEO.
	 */
	private void play(){
		if(!m_bExit) {
			if (m_livePlayer != null) {
				m_livePlayer.Stop();
			}
			m_Renderer.PostRender(VideoRenderer.RENDE_LOADING_IMG);
			m_livePlayer = new LivePlayer(new MyHandler(this), VideoRenderer.RENDE_STOP_IMG);
			// Set before Play so the player starts with the current audio setting.
			m_livePlayer.setCancelAudio(isCancelAudio);
			m_livePlayer.Play(m_rtmpURL, m_replaynum);					
		}
	}
	
	/**
	 * Without force, a count of 20 is reset to 0 and the recursive call bumps it to 1 and plays,
	 * so replays continue in cycles. With force, 20 becomes 21.
	 */
	private void rePlayer(boolean force){
		if (!m_bExit) {
			if (m_replaynum >= 20 && !force) {
				m_replaynum = 0;
				rePlayer(false);
			} else {
				m_replaynum++;
				play();
			}
		}
	}
	
	public void stop() {
		stop(false);
	}
	
	/**
	 * Only force posts the stop image; otherwise no redraw is requested. m_rtmpURL is kept so that
	 * resume() can restart.
	 */
	public void stop(boolean force){
		if(m_livePlayer != null)
            m_livePlayer.Stop();
		m_livePlayer = null;
		if(force && m_Renderer != null)
			m_Renderer.PostRender(VideoRenderer.RENDE_STOP_IMG);

	}
	
	public void pause() {
		stop();
	}
	
	public void resume() {
		// Restarts only when no player exists and a URL was set; the replay count is left as it
		// was.
		if (m_livePlayer == null && !TextUtils.isEmpty(m_rtmpURL)) {
			play();
		}
	}
	
	public void closeAudio() {
		if (m_livePlayer != null) {
			m_livePlayer.closeAudio();
		}
	}
	
	public void openAudio() {
		if (m_livePlayer != null) {
			m_livePlayer.openAudio();
		}
	}
	
	public void setCancelAudio(boolean cancelAudio){
		this.isCancelAudio = cancelAudio;
	}
	
	public int status(){
		// 305 is returned when no player exists.
		return  (m_livePlayer != null ? m_livePlayer.Status() : 305);
	}
	
	public String getCurrentUrl() {
		return m_rtmpURL;
	}

	@Override 
    protected void finalize() { 
		stop();
    }
	
	public void destroy() {
		stop();
    	// Once set, play, rePlayer and onDrawFrame do nothing, and nothing clears the flag.
    	m_bExit = true;
	}
	
	public class VideoRenderer implements Renderer {
		static final int RENDE_VIDEO 		= 101;
		static final int RENDE_LOADING_IMG 	= 102;
		static final int RENDE_STOP_IMG 	= 103;
		private int m_RenderType = RENDE_LOADING_IMG;
		
		/**
		 * Repeated calls before the GL thread draws keep only the last type.
		 */
		void PostRender(int type){
			m_RenderType = type;
			OpenGLLivePlayerView.this.requestRender();
		}
		private void drawResourceBitmap(int resId) {
			try {	
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap loadingbm 	 = BitmapFactory.decodeResource(getResources(), resId, options);
				if (loadingbm!= null) {
					// Buffer size is bytes per row times rows; a 720x1280 RGB_565 bitmap normally
					// gives 1440 × 1280 = 1,843,200 bytes, passed with the bitmap and view sizes.
					int bytesCount	= loadingbm.getRowBytes() * loadingbm.getHeight();
					byte[] temp 	= new byte[bytesCount];
					Buffer buf 		= ByteBuffer.wrap(temp);
					loadingbm.copyPixelsToBuffer(buf);
					LivePlayer.native_RenderBuffer(temp, loadingbm.getWidth(), loadingbm.getHeight(),getWidth(), getHeight());				
				}
			} catch (OutOfMemoryError e) {
				// A failed allocation skips this frame instead of ending the GL thread.
				e.printStackTrace();
			}
		}
		
		@Override
		public void onDrawFrame(GL10 gl) {
			if (!m_bExit) {
				switch (m_RenderType) {
				case RENDE_VIDEO:
					if (playerListener != null) {
						// The listener gets status 4 on every video frame, on the GL thread.
						playerListener.handleLivePlayerMessage(4);
					}
					// Read into a local once, so a stop() on another thread that nulls the field
					// between the check and the call cannot cause a NullPointerException.
					LivePlayer player = m_livePlayer;
					if(player != null)
						player.Render(getWidth(), getHeight());
					break;
				case RENDE_LOADING_IMG:
					
					drawResourceBitmap(R.drawable.live_room_bg);
					break;
				case RENDE_STOP_IMG:
					drawResourceBitmap(R.drawable.live_room_bg);
					break;
				default:
					break;
				}
			}
		}
		
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			
		}
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			
		}
	}
	
	public interface OnOpenGLPlayerListener{
		void handleLivePlayerMessage(int status);
	}
	
	public void setOnOpenGLPlayerListener(OnOpenGLPlayerListener listener){
		this.playerListener=listener;
	}
	
}
