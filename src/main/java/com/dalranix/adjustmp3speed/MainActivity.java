/*
 * Lets the user pick an MP3 file, an output folder and a speed, then writes a speed-adjusted copy
 * of that file while a progress dialog is shown. The file and folder come back from
 * FileSelectorActivity through onActivityResult, and the speed comes from a seek-bar dialog. Each
 * of these handlers calls checkAdjustBtnEnable, so the adjust button turns on once all three are
 * set. A click on adjust asks getMediaPlayer for a cached or newly built ExMp3Player and starts
 * it. The player's listener moves the progress bar, shows a result dialog once and clears the
 * cached player.
 */
package com.dalranix.adjustmp3speed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardatro.playback.ExMp3Player;
import com.buihha.audiorecorder.Mp3Recorder;
import com.dalranix.core.utils.RUtils;
import com.dalranix.core.utils.ViewUtils;
import com.dalranix.core.viewinject.InjectHandler;
import com.dalranix.core.viewinject.VHolder;
import com.dalranix.core.viewinject.VInject;

import java.io.File;
import java.math.BigDecimal;

public class MainActivity extends Activity {

    private Holder mHolder;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * which selector returned.
     */
    public static final int ACTIVITY_CHOOSE_FILE = 1;
    public static final int ACTIVITY_CHOOSE_DIR = 2;
    private File mSourceMp3;
    private File mTargetMp3Dir;
    /**
     * Set in getMediaPlayer and read later by the result dialog's buttons, so it names the file of
     * the most recent conversion.
     */
    private File mTargetMp3;
    /**
     * Boxed so that null means no speed has been confirmed yet; checkAdjustBtnEnable treats null
     * as not ready.
     */
    private Float speed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RUtils.getRLayoutID("activity_main"));

        // Runs after setContentView because the holder's fields are views of that layout.
        mHolder = InjectHandler.init(this, Holder.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(RUtils.getRMenuID("activity_main"), menu);
        return true;
    }


    /**
     * Non-null only between a successful prepare and the listener's onCompleted.
     */
    ExMp3Player mMediaPlayer;
    /**
     * Builds the player lazily and caches it; onCompleted clears the cache so the next click
     * builds a new player with the current file, folder and speed. Returns null when the source
     * file no longer exists or the player fails to prepare.
     */
    private ExMp3Player getMediaPlayer(){
        if(mMediaPlayer == null){
            try {
                if(mSourceMp3.exists()){

                    // replace removes every ".mp3" in the name and is case-sensitive, so
                    // "talk.mp3" becomes "talk" while "talk.MP3" keeps its suffix.
                    String fileName = mSourceMp3.getName().replace(".mp3", "");
                    // For "talk.mp3" the output is "talk_speed__", then the formatted speed, then
                    // "_adjusted.mp3", inside the chosen output folder.
                    mTargetMp3 = new File(mTargetMp3Dir, fileName + "_speed__" + BigDecimalDisplay.toString(new BigDecimal(speed)) + "_adjusted.mp3");
                    if(mTargetMp3.exists()){
                        // An earlier output with the same name and speed is removed, so the new
                        // conversion starts from no file.
                        mTargetMp3.delete();
                    }

                    ExMp3Player mediaPlayer = ExMp3Player.create(this, mSourceMp3.getAbsolutePath(), mTargetMp3.getAbsolutePath());
                    // The speed is set before prepare so the prepared player already uses it.
                    mediaPlayer.setSpeed(speed);

                    View progressView = View.inflate(this, RUtils.getRLayoutID("download_data_progress"), null);
                    TextView textView = progressView.findViewById(RUtils.getRID("text"));
                    // Only the progress bar is shown in the dialog; its text view is hidden.
                    ViewUtils.setVisibility(textView, View.GONE);

                    final ProgressBar seek_bar = progressView.findViewById(RUtils.getRID("seek_bar"));

                    // The dialog cannot be dismissed by the user; it is closed from onCompleted,
                    // or when the player fails to prepare.
                    final AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle(RUtils.getRString("tip"))
                            .setView(progressView)
                            .setCancelable(false)
                            .show();


                    mediaPlayer.setExAudioPlayerListener(new ExMp3Player.ExAudioPlayerListener() {
                        // onCompleted can be reached twice, directly from onPositionChanged and
                        // from the player itself; this flag lets only the first call close the
                        // dialog and show the result.
                        boolean isComplete = false;
                        @Override
                        public void onPositionChanged(ExMp3Player audioPlayer, int len, int pos) {
                            seek_bar.setProgress(pos);
                            // a position past 199 is treated as the end of the conversion
                            if(pos > 199){
                                // Calls the listener's own onCompleted, so completion can fire
                                // before the player reports it.
                                onCompleted(audioPlayer);
                            }
                        }

                        @Override
                        public void onCompleted(ExMp3Player audioPlayer) {

                            if(!isComplete) {
                                isComplete = true;
                                dialog.cancel();

                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle(RUtils.getRString("tip"))
                                        .setMessage(RUtils.getRString("congratulations_adjust_success"))
                                        .setPositiveButton(RUtils.getRString("open"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                openFile(mTargetMp3);
                                            }
                                        })
                                        .setNeutralButton(RUtils.getRString("open_dir"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Opens the selector in open_dir mode at the
                                                // output's parent folder; it is started without a
                                                // request code, so nothing comes back to
                                                // onActivityResult.
                                                Intent intent = new Intent();
                                                intent.setClass(MainActivity.this, FileSelectorActivity.class);
                                                intent.setType("mp3");
                                                intent.putExtra("showType", "mp3");
                                                intent.putExtra("action", "open_dir");
                                                intent.putExtra("dir", mTargetMp3.getParent());
                                                startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton(RUtils.getRString("cancel"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                            }

                            // Runs on every call, repeats included, so the next adjust click
                            // builds a new player.
                            mMediaPlayer = null;
                        }
                    });

                    try {
                        mediaPlayer.prepare();
                    }catch (Exception ex){
                        // A player that fails to prepare is closed with its dialog and not kept.
                        ex.printStackTrace();
                        dialog.cancel();
                        mediaPlayer.release();
                        return null;
                    }
                    // The player is cached only after prepare succeeds.
                    mMediaPlayer = mediaPlayer;
                }

            }catch (Exception ex){
                // Other failures, such as from create, are rethrown unchecked.
                throw new RuntimeException(ex);
            }
        }
        return mMediaPlayer;
    }

    private void openFile(File targetMp3) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);

        Uri uri = Uri.fromFile(targetMp3);
        // The MIME type is looked up from the URI's extension; an unknown extension yields null,
        // and the wildcard below is used instead.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        if(type == null){
            type = "*/*";
        }

        intent.setDataAndType(uri, type);
        // Wrapping the intent in a chooser lets the user pick which app opens the file.
        startActivity(Intent.createChooser(intent,RUtils.getRString("file_selector_open_using")));
    }


    public void onSelectMp3Clicked(View view){
        Intent intent = new Intent();
        intent.setClass(this, FileSelectorActivity.class);
        intent.setType("mp3");
        intent.putExtra("showType", "mp3");
        intent.putExtra("action", "select_file");
        // The result arrives in the ACTIVITY_CHOOSE_FILE case of onActivityResult.
        startActivityForResult(intent, ACTIVITY_CHOOSE_FILE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case ACTIVITY_CHOOSE_FILE:
                if(resultCode == RESULT_OK){
                    Uri uri = data.getData();
                    // The URI's path is used directly as a file system path, so the returned Uri
                    // must carry a plain file path.
                    String path = uri.getPath();
                    File file = new File(path);
                    mHolder.selected_mp3.setText(file.getAbsolutePath());
                    mHolder.selected_mp3.setVisibility(View.VISIBLE);
                    mSourceMp3 = file;

                    checkAdjustBtnEnable();
                }
                break;
            case ACTIVITY_CHOOSE_DIR:
                if(resultCode == RESULT_OK){
                    Uri uri = data.getData();
                    String path = uri.getPath();
                    File file = new File(path);
                    mHolder.out_directory.setText(file.getAbsolutePath());
                    mHolder.out_directory.setVisibility(View.VISIBLE);


                    // Each selection re-runs checkAdjustBtnEnable below, which also requires this
                    // folder to exist and be writable.
                    mTargetMp3Dir = new File(path);

                    checkAdjustBtnEnable();
                }
                break;
        }
    }

    public void onSetSpeedBtnClicked(View v){
        View speedView = View.inflate(this, RUtils.getRLayoutID("setting_speed"), null);
        final SeekBar seekBar = speedView.findViewById(RUtils.getRID("seek_bar"));
        // convertToProgress(1.5f) is 55, so the bar opens at speed 1.5.
        seekBar.setProgress(convertToProgress(1.5f));
        View btn1 = speedView.findViewById(RUtils.getRID("btn1"));
        View btn2 = speedView.findViewById(RUtils.getRID("btn2"));
        View btn3 = speedView.findViewById(RUtils.getRID("btn3"));
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == RUtils.getRID("btn1")){
                    // Through convertToSpeed, the presets 30, 50 and 60 give 0.6, 1.0 and 2.0.
                    seekBar.setProgress(30);
                }else if(v.getId() == RUtils.getRID("btn2")){
                    seekBar.setProgress(50);
                }else if(v.getId() == RUtils.getRID("btn3")) {
                    seekBar.setProgress(60);
                }
            }
        };
        btn1.setOnClickListener(onClickListener);
        btn2.setOnClickListener(onClickListener);
        btn3.setOnClickListener(onClickListener);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(RUtils.getRString("mp3_speed_setting"))
                .setView(speedView)
                .setPositiveButton(RUtils.getRString("sure"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bar is read only on confirm; cancel leaves the stored speed
                        // unchanged.
                        Float speed = convertToSpeed(seekBar.getProgress());
                        mHolder.current_speed.setText(String.format("设置速度：%s", BigDecimalDisplay.toString(new BigDecimal(speed))));
                        mHolder.current_speed.setVisibility(View.VISIBLE);
                        // The tag keeps the Float on the view alongside its text.
                        mHolder.current_speed.setTag(speed);

                        // The outer field is qualified here because the local variable speed hides
                        // it.
                        MainActivity.this.speed = speed;
                        checkAdjustBtnEnable();

                    }
                })
                .setNeutralButton(RUtils.getRString("cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();

        dialog.show();

    }

    /**
     * The adjust button is enabled only when the source file and a writable output folder both
     * exist and a speed has been chosen; getMediaPlayer relies on all three being set.
     */
    private void checkAdjustBtnEnable(){
        if(mSourceMp3 != null && mSourceMp3.exists()
                && mTargetMp3Dir != null && mTargetMp3Dir.exists() && mTargetMp3Dir.canWrite()
                && speed != null){
            mHolder.speed_change_btn.setEnabled(true);
        }else{
            mHolder.speed_change_btn.setEnabled(false);
        }
    }

    /**
     * Turns a speed into a starting progress: below 1 it is speed * 50 (0.5 gives 25), above 1 it
     * is 50 + (speed - 1) * 10 truncated (1.5 gives 55), and exactly 1 gives 50.
     */
    private int convertToProgress(float speed){
        if(speed > 1.0f){
            return 50 + (int)((speed - 1) * 50f/5);
        }else if(speed < 1.0f){
            return (int) (speed * 50f);
        }else{
            return 50;
        }
    }

    private float convertToSpeed(int progress){
        float speed = 1.0f;
        if(progress > 50){
            // Above 50 each step adds 0.1: progress 60 gives 1 + 10/50 × 5 = 2.0, and 55 gives
            // 1.5.
            speed = 1.0f + (progress - 50)/50f * 5f;
        }else if(progress < 50){
            // Below 50 the mapping is linear from 0: progress 30 gives 0.6, and progress 0 gives
            // speed 0.0.
            speed = progress / 50f;
        }
        return speed;
    }



    public void onSpeedChangeBtnClicked(View view){

        Mp3Recorder audioRecorder = new Mp3Recorder();

        // Null when the source file has vanished or prepare failed; rechecking then disables the
        // button if the source is gone.
        ExMp3Player audioPlayer = getMediaPlayer();
        if (audioPlayer != null) {
            // start runs the conversion, and its progress and completion reach the listener set in
            // getMediaPlayer.
            audioPlayer.start();
        } else {
            checkAdjustBtnEnable();
        }

    }

    public void onOutDirectoryBtnClicked(View view){
        Intent intent = new Intent();
        intent.setClass(this, FileSelectorActivity.class);
        intent.putExtra("action", "select_dir");
        intent.setType("mp3");
        intent.putExtra("showType", "mp3");
        startActivityForResult(intent, ACTIVITY_CHOOSE_DIR);
    }

    /**
     * Each click value in VInject matches the name of a public MainActivity method that takes a
     * View.
     */
    public static class Holder implements VHolder{
        public TextView title;
        @VInject(click="onSelectMp3Clicked")
        View select_mp3_btn;
        public TextView selected_mp3;
        @VInject(click = "onOutDirectoryBtnClicked")
        View out_directory_btn;
        public TextView out_directory;
        @VInject(click="onSetSpeedBtnClicked")
        View set_speed_btn;
        public TextView current_speed;
        @VInject(click="onSpeedChangeBtnClicked")
        View speed_change_btn;
    }
}
