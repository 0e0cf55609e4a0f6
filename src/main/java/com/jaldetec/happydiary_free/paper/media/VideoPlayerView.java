/*
 * Shows one video file inside a page: a surface it plays on, small and large play buttons, a seek
 * bar, and position and total labels, with a thumbnail as background while idle. Package-visible
 * fields hold the state that its listener classes share. PlayClickListener builds and prepares a
 * MediaPlayer on this surface, and VideoSeekListener seeks it. stopPlayback and surfaceDestroyed
 * reset the controls to idle, release a held wake lock and post a ReleasePlayerRunnable for the
 * current player.
 */
package com.jaldetec.happydiary_free.paper.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.paper.PaperContentManager;

/**
 * 视频播放View
 */
public final class VideoPlayerView extends LinearLayout 
        implements MediaPlayer.OnBufferingUpdateListener, SurfaceHolder.Callback 
{  
    ImageView playButton;
    ImageView bigPlayButton;
    SeekBar seekBar;
    TextView positionText;
    TextView totalText;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    MediaPlayer mediaPlayer;
    String filePath;
    Handler uiHandler;
    int videoHeight;
    int videoWidth;
    /**
     * Milliseconds passed to seekTo on the next new player; both resets set it back to 0.
     */
    int resumePosition;
    /**
     * True while no playback is running; PlayClickListener builds a player only then, and
     * otherwise calls stopPlayback.
     */
    boolean idle;
    Context context;
    private PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    /**
     * Guards the resets, so wakeLock is released only when this says it is held.
     */
    boolean wakeLockHeld;
    PlaybackListener seekTouchListener;
    /**
     * Its stopMedia is called before each new playback; may be null.
     */
    PaperContentManager host;

    /**
     * Every field is set to its empty value first. If inflating R.layout.player runs out of
     * memory, the constructor returns with no controls, a null file path and idle still true.
     */
    public VideoPlayerView(Context context, String filePath, PaperContentManager paperContentManager){
        super(context); 
        idle = true;
        
		inflater = LayoutInflater.from(context);
		playButton = null;
        bigPlayButton = null;
        seekBar = null;
        positionText = null;
        totalText = null;
        mediaPlayer = null;
        this.filePath = null;
        
        uiHandler = new Handler();
        resumePosition = 0;
        this.context = null;
        
        wakeLock = null;
        wakeLockHeld = false;
        seekTouchListener = null;
        // Assigned before the inflate attempt, because a final field must be set on every
        // constructor path, including the early return.
        progressHandler = new ProgressHandler(this);
        clickable = true;
        try {
        	inflater.inflate(R.layout.player, this);
		} catch (OutOfMemoryError e) {
			return;
		}
        this.filePath = filePath;
        this.context = context;
        host = paperContentManager;
        powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // Not reference counted, so a single release frees it however often it was acquired.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
        wakeLock.setReferenceCounted(false);
        
        
        playButton = (ImageView)findViewById(R.id.play);
        playButton.setOnClickListener(playClickListener);
        playButton.setVisibility(View.VISIBLE);
        
        // Both buttons share one PlayClickListener, so either toggles playback.
        bigPlayButton = (ImageView)findViewById(R.id.playbig);
        bigPlayButton.setOnClickListener(playClickListener);
        
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.setVisibility(View.VISIBLE);
        positionText = (TextView)findViewById(R.id.duration);
        totalText = (TextView)findViewById(R.id.total);
        // The time labels stay hidden until PlayClickListener shows them when playback begins.
        totalText.setVisibility(View.INVISIBLE);
        positionText.setVisibility(View.INVISIBLE);
        surfaceView = (SurfaceView)findViewById(R.id.surface);
        
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // The surface type MediaPlayer display output uses.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The thumbnail covers the surface until playback makes the background transparent.
        loadThumbnail();
    }

    /**
     * Returns the view to idle. It releases a held wake lock, sets the resume position to 0 so the
     * next play starts at the beginning, resets the bar, label and buttons, restores the thumbnail
     * and cancels progress ticks.
     */
    public final void stopPlayback()
    {
        if(wakeLockHeld)
        {
            wakeLock.release();
            wakeLockHeld = false;
        }
        try
        {
            idle = true;
            resumePosition = 0;
            seekBar.setProgress(0);
            positionText.setText("00:00");
            playButton.setImageResource(R.drawable.playbtn);
            bigPlayButton.setVisibility(View.VISIBLE);
            loadThumbnail();
            // Removes queued what-0 messages, so no tick updates the controls after the reset.
            progressHandler.removeMessages(0);
            if(mediaPlayer != null)
            {
                // new Handler() binds to the calling thread's looper, so this must run on a looper
                // thread. The runnable executes after this call returns. It is posted first, as
                // stop throws on a player that never prepared.
                new Handler().post(new ReleasePlayerRunnable(this));
                mediaPlayer.stop();
            }
        }
        catch(Exception exception)
        {
            // An exception is only logged; the steps before it stay applied.
            exception.printStackTrace();
        }
    }

    /**
     * Called right after the player is released: drops it, so the progress tick stops and the next
     * play makes a new one.
     */
    final void clearPlayer()
    {
        mediaPlayer = null;
    }

    /**
     * CompletionListener resets the rest itself; this marks the view idle so the next tap plays.
     */
    final void resetPlaybackState()
    {
        idle = true;
    }

    /**
     * Replaces any earlier listener; null turns the touch reports off, since VideoSeekListener
     * checks for it.
     */
    public final void setSeekTouchListener(PlaybackListener playbacklistener)
    {
        seekTouchListener = playbacklistener;
    }

    /**
     * Derives the thumbnail path from the video path. Every "video" becomes "thumb" and the
     * extension becomes .jpg, so /x/video/a.mp4 gives /x/thumb/a.jpg.
     */
    public final void loadThumbnail()
    {
        DiaryUtils.logDebug("wmtest*************" + filePath);
        String path = filePath.replace("video", "thumb");
        // The file name must contain a dot, or lastIndexOf gives -1 and substring throws.
        String name = path.substring(0, path.lastIndexOf('.'));
        
        Bitmap bitmap = BitmapFactory.decodeFile(name + ".jpg");
        
        // A missing or undecodable image makes decodeFile return null, and the current background
        // is kept.
        if(bitmap != null)
        {
            surfaceView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    /**
     * PlayClickListener registers this on each new player; buffering percentages are ignored.
     */
    public final void onBufferingUpdate(MediaPlayer mediaplayer, int percent)
    {
    }

    public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
        Log.v("mplayer", ">>>surface changed");
    }

    public final void surfaceCreated(SurfaceHolder surfaceholder)
    {
        Log.v("mplayer", ">>>surface created");
    }

    /**
     * Same reset as stopPlayback, because the display surface is gone, but the player is stopped
     * before its release is posted.
     */
    public final void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        Log.v("mplayer", ">>>surface destroyed");
        if(wakeLockHeld)
        {
            wakeLock.release();
            wakeLockHeld = false;
        }
        try
        {
            DiaryUtils.logDebug("wmtest*************oncomplete");
            idle = true;
            resumePosition = 0;
            seekBar.setProgress(0);
            positionText.setText("00:00");
            playButton.setImageResource(R.drawable.playbtn);
            bigPlayButton.setVisibility(View.VISIBLE);
            loadThumbnail();
            progressHandler.removeMessages(0);
            if(mediaPlayer != null)
            {
              	mediaPlayer.stop();
                new Handler().post(new ReleasePlayerRunnable(this));
            }
            
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private final LayoutInflater inflater;

    
    /**
     * Field initialisers run after super(context) and before the constructor body, so these
     * listeners exist when the body attaches them.
     */
    private final
    View.OnClickListener playClickListener = new PlayClickListener(this);

    private final
    SeekBar.OnSeekBarChangeListener seekListener = new VideoSeekListener(this);

    /**
     * Package-visible so that PlayClickListener can attach them to each new MediaPlayer.
     */
    final
    MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(
			this);

    final
    MediaPlayer.OnCompletionListener completionListener = new CompletionListener(
			this);

    final
    MediaPlayer.OnErrorListener errorListener = new ErrorListener(
			this);

    final
    Handler progressHandler;

    /**
     * Checked first by PlayClickListener; the constructor sets it to true.
     */
    boolean clickable;
   


}
