/*
 * Custom view for one audio item. It either records a clip into the item's folder or plays the
 * item's clip, and one button toggles between start and stop. The item's content sets the mode:
 * once a recording starts, content becomes the new clip's path, so the next tap plays it. Before
 * it starts either, the panel asks the PaperContentManager to stop the other panels' media by view
 * id. onClick starts a recorder or player only while both fields are null. Listener classes in the
 * package end playback through stop and onPlaybackFinished.
 */
package com.jaldetec.happydiary_free.paper.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldetec.happydiary_free.DiaryUtils;
import com.jaldetec.happydiary_free.R;
import com.jaldetec.happydiary_free.paper.PaperContentManager;
import com.jaldetec.happydiary_free.paper.PaperItem;

import java.io.File;
import java.util.Timer;

/**
 * 录音播放View. The item's content is either a clip, which the button plays and stops, or the
 * folder "…/audio/", where the button records a new clip (edit mode only) until stopped or until
 * RECORD_LIMIT.
 */
public final class AudioPanel extends LinearLayout implements View.OnClickListener
{
    /**
     * Recording stops by itself after 10 minutes.
     */
    private static final long RECORD_LIMIT = 10 * 60 * 1000L;

    /**
     * Fields are package-private because the listeners in this package drive the playback state
     * directly.
     */
    MediaPlayer player;
    final Handler handler = new AudioProgressHandler(this);
    final Context context;
    SeekBar seekBar;
    /** Total length. */
    TextView durationText;
    /** Elapsed time. */
    TextView positionText;
    /**
     * Set from outside through setSeekTouchCallback; it may stay null.
     */
    SeekTouchCallback seekTouchCallback;

    private final PaperItem item;
    private final PaperContentManager host;
    private final ImageView playButton;
    private MediaRecorder recorder;
    private Timer timer;

    public AudioPanel(Context context, PaperItem item, PaperContentManager paperContentManager)
    {
        super(context);
        this.context = context;
        this.item = item;
        host = paperContentManager;
        LayoutInflater.from(context).inflate(R.layout.audio_panel, this);
        playButton = (ImageView)findViewById(R.id.play);
        playButton.setOnClickListener(this);
        // The icon is chosen once from the content: a record icon for a folder, a play icon for a
        // clip.
        playButton.setImageResource(isRecorder() ? R.drawable.record : R.drawable.playbtn);
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new AudioSeekListener(this));
        positionText = (TextView)findViewById(R.id.duration);
        durationText = (TextView)findViewById(R.id.total);
        // Both time labels start hidden.
        positionText.setVisibility(View.INVISIBLE);
        durationText.setVisibility(View.INVISIBLE);
    }

    /**
     * A content that ends in "/" is the folder a new clip is recorded into.
     */
    private boolean isRecorder()
    {
        // Content must not be null here, and the constructor already calls this.
        return item.content.endsWith(File.separator);
    }

    public final void setSeekTouchCallback(SeekTouchCallback callback)
    {
        seekTouchCallback = callback;
    }

    public final void stopPlayback()
    {
        stop();
    }

    /**
     * Records when the item is a folder, plays otherwise; a second tap stops either.
     */
    public final void onClick(View view)
    {
        // Any tap while recording or playing stops it first, so a tap never starts a second
        // session on top of the first.
        if(recorder != null || player != null)
        {
            stop();
        } else if(isRecorder())
        {
            // Outside edit mode a tap on a recorder does nothing.
            if(host.isEditable())
                record();
        } else
        {
            play();
        }
    }

    private void record()
    {
        host.stopMediaExcept(getId());
        // The clip is named after the current time in ms with an .amr suffix, as in
        // "…/audio/<millis>.amr", so recordings made at different times get different names.
        String path = item.content + System.currentTimeMillis() + ".amr";
        try
        {
            // The folder is created before the recorder opens the output file in it.
            new File(item.content).mkdirs();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // The source, format, encoder and output file are set in this order before prepare, as
            // MediaRecorder requires.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.setOnErrorListener(new RecorderErrorListener(this));
            recorder.prepare();
            recorder.start();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            // On failure the recorder is released and cleared and item.content stays the folder,
            // so the panel remains a recorder.
            recorder.release();
            recorder = null;
            DiaryUtils.showMessageDialog(context.getString(R.string.error_audio_msg), context);
            return;
        }
        // The clip's path goes into the item, so the page saves it.
        item.content = path;
        playButton.setImageResource(R.drawable.stopbtn);
        timer = new Timer();
        // RecordTimeoutTask runs on the Timer's own thread after 600000 ms unless stop cancels the
        // timer first.
        timer.schedule(new RecordTimeoutTask(this), RECORD_LIMIT);
    }

    private void play()
    {
        host.stopMediaExcept(getId());
        // A missing clip only shows a message, and no player is created.
        if(!new File(item.content).exists())
        {
            DiaryUtils.showMessageDialog(context.getString(R.string.play_error), context);
            return;
        }
        try
        {
            player = new MediaPlayer();
            player.setDataSource(item.content);
            player.setOnPreparedListener(new AudioPreparedListener(this));
            player.setOnCompletionListener(new AudioCompletionListener(this));
            player.setOnErrorListener(new AudioErrorListener(this));
            // prepare is synchronous, so start can follow at once.
            player.prepare();
            player.start();
            playButton.setImageResource(R.drawable.stopbtn);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            DiaryUtils.showMessageDialog(context.getString(R.string.error_audio_msg), context);
            // stop releases the half-built player and resets the controls.
            stop();
        }
    }

    /**
     * Ends a recording (the panel then plays the new clip) or a playback.
     */
    void stop()
    {
        if(recorder != null)
        {
            // Cancelling the timer drops the pending timeout task.
            timer.cancel();
            try
            {
                // MediaRecorder.stop throws a RuntimeException when no audio was captured, as
                // right after start; the exception is logged and the recorder is still released.
                recorder.stop();
            }
            catch(RuntimeException exception)
            {
                exception.printStackTrace();
            }
            recorder.release();
            recorder = null;
            playButton.setImageResource(R.drawable.playbtn);
        }
        if(player != null)
        {
            try
            {
                // player.stop throws an IllegalStateException in some player states; it is logged
                // and release still runs.
                player.stop();
            }
            catch(IllegalStateException exception)
            {
                exception.printStackTrace();
            }
            player.release();
            player = null;
            // Pending messages with code 0 are dropped, so none reaches the handler after the
            // player is released.
            handler.removeMessages(0);
            onPlaybackFinished();
        }
    }

    /**
     * Resets the button, the seek bar and the elapsed-time text; the total-length text is left as
     * it is.
     */
    void onPlaybackFinished()
    {
        playButton.setImageResource(R.drawable.playbtn);
        seekBar.setProgress(0);
        positionText.setText("00:00");
    }
}
