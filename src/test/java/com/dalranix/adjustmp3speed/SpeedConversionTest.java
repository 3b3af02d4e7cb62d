/*
 * Robolectric tests that run real speed conversions through MainActivity and measure the results
 * with MpgLib. Each test copies a bundled mp3 into a temporary folder, registers its length with
 * the shadow MediaPlayer, then picks the file, output folder and speed as a user would and waits
 * for the success alert. Output length, loudness and the follow-up intents are checked, along with
 * ExMp3Player's threads and temporary file as its speed crosses 1.0.
 */
package com.dalranix.adjustmp3speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;

import com.dalranix.core.utils.RUtils;
import com.gardatro.playback.ExMp3Player;
import com.gardatro.playback.mpg.MpgLib;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SpeedConversionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File source;
    private File outDir;
    /**
     * Length of the current source in milliseconds as MpgLib reports it; the expected output
     * lengths are derived from it.
     */
    private int sourceMs;

    @Before
    public void setUp() throws Exception {
        source = tmp.newFile("speech.mp3");
        outDir = tmp.newFolder("out");
        // Every test starts from the stereo speech clip; a test may call useSource again to
        // replace it.
        useSource("/speech_stereo.mp3");
    }

    private void useSource(String resource) throws Exception {
        try (InputStream in = getClass().getResourceAsStream(resource)) {
            // REPLACE_EXISTING is needed because newFile already created source as an empty file,
            // and useSource may run again.
            Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        sourceMs = durationOf(source);
        // The host's part: Robolectric's MediaPlayer plays only media that it is told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(sourceMs, 0));
    }

    private static int durationOf(File mp3) {
        // Each measurement runs init, open, read and close in that order; open must return 0 or
        // the test fails.
        MpgLib.init();
        assertEquals(0, MpgLib.open(mp3.getAbsolutePath()));
        int ms = MpgLib.getDuration();
        MpgLib.close();
        return ms;
    }

    private static double loudness(File mp3) {
        MpgLib.init();
        assertEquals(0, MpgLib.open(mp3.getAbsolutePath()));
        short[] samples = new short[4096];
        double sum = 0;
        long count = 0;
        // Decodes chunks of up to 4096 samples until decode returns 0 or less, summing squares;
        // the root mean square follows, e.g. samples 3 and -4 give sqrt(25/2), about 3.54.
        for (int n; (n = MpgLib.decode(samples.length, samples)) > 0; count += n) {
            for (int i = 0; i < n; i++) sum += samples[i] * (double) samples[i];
        }
        MpgLib.close();
        return Math.sqrt(sum / count);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Waits up to 60 s of real time, idling the main looper every 50 ms so posted work and
        // dialogs can progress.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Chooses the file, the folder and the seek bar's speed on the main screen, as a user does. */
    private MainActivity choose(int progress) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Each picker click starts an activity for a result, which is answered directly with the
        // source or folder URI.
        activity.findViewById(R.id.select_mp3_btn).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(source)));
        activity.findViewById(R.id.out_directory_btn).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(outDir)));
        activity.findViewById(R.id.set_speed_btn).performClick();
        // Progress maps to speed as the output names show: 30 gives 0.6, 50 gives 1, 60 gives 2
        // and 100 gives 6.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(progress);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the positive button's handler applies the speed before the activity is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private AlertDialog adjustAndAwaitSuccess(MainActivity activity) throws InterruptedException {
        final String success = RUtils.getRString("congratulations_adjust_success");
        activity.findViewById(R.id.speed_change_btn).performClick();
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Done only when the newest alert is showing and carries the success text; an earlier
            // dialog does not count.
            return d.isShowing() && success.equals(shadowOf(d).getMessage().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void adjustWritesTheMp3AtTheChosenSpeedThenOffersIt() throws Exception {
        MainActivity activity = choose(60);
        // Speed 2 writes speech_speed__2_adjusted.mp3; a three-byte file already there means the
        // duration check passes only if the output replaces it.
        File out = new File(outDir, "speech_speed__2_adjusted.mp3");
        Files.write(out.toPath(), new byte[] {1, 2, 3});
        AlertDialog done = adjustAndAwaitSuccess(activity);
        int outMs = durationOf(out);
        // The tolerance is 5 percent of half the source length, e.g. a 10000 ms source must give
        // 4750 to 5250 ms.
        assertEquals(sourceMs / 2.0, outMs, sourceMs / 2.0 * 0.05);

        // The positive button offers the output through a chooser with ACTION_VIEW on its file
        // URI.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(out), view.getData());

        // A second run's neutral button opens the selector in open_dir mode at the output folder.
        adjustAndAwaitSuccess(activity).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent openDir = shadowOf(activity).getNextStartedActivity();
        assertEquals("open_dir", openDir.getStringExtra("action"));
        assertEquals(outDir.getAbsolutePath(), openDir.getStringExtra("dir"));
    }

    @Test
    public void slowAndFastestSpeedsKeepTheirLength() throws Exception {
        // Mono source, so one-channel input is covered at the slowest and fastest tested speeds.
        useSource("/speech_mono.mp3");
        MainActivity slow = choose(30);
        adjustAndAwaitSuccess(slow);
        int slowMs = durationOf(new File(outDir, "speech_speed__0.6_adjusted.mp3"));
        // At 0.6 the output is longer than the source, e.g. 6000 ms becomes 10000 ms, within 5
        // percent.
        assertEquals(sourceMs / 0.6, slowMs, sourceMs / 0.6 * 0.05);

        MainActivity fastest = choose(100);
        adjustAndAwaitSuccess(fastest);
        int fastestMs = durationOf(new File(outDir, "speech_speed__6_adjusted.mp3"));
        assertEquals(sourceMs / 6.0, fastestMs, sourceMs / 6.0 * 0.05);
    }

    @Test
    public void aQuietRecordingKeepsItsLevel() throws Exception {
        useSource("/quiet_tone.mp3");
        adjustAndAwaitSuccess(choose(60));
        double in = loudness(source), out = loudness(new File(outDir, "speech_speed__2_adjusted.mp3"));
        // The output's RMS level must stay within 20 percent of the input's.
        assertEquals(in, out, in * 0.2);
    }

    @Test
    public void aVanishedOrUnreadableSourceStartsNothing() throws Exception {
        MainActivity activity = choose(60);
        assertTrue(source.delete());
        // With the file deleted, clicking adjust disables the button.
        activity.findViewById(R.id.speed_change_btn).performClick();
        assertFalse(activity.findViewById(R.id.speed_change_btn).isEnabled());

        Files.write(source.toPath(), "not an mp3".getBytes());
        activity = choose(60);
        activity.findViewById(R.id.speed_change_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a file that is not an mp3, the newest alert must not be left showing after the
        // click.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void normalSpeedPlaysTheSourceUntilItEnds() throws Exception {
        MainActivity activity = choose(50);
        activity.findViewById(R.id.speed_change_btn).performClick();
        // Speed 1 plays the source; advancing the main looper's clock 100 ms past its length must
        // end playback and show success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(sourceMs + 100));
        assertEquals(RUtils.getRString("congratulations_adjust_success"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void playerSwitchesEnginesAcrossNormalSpeed() throws Exception {
        // temp_play.mp3 must exist in the files directory after create, survive stop, and be
        // deleted by release.
        File temp = new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp_play.mp3");
        ExMp3Player player = ExMp3Player.create(RuntimeEnvironment.getApplication(),
                source.getAbsolutePath(), new File(outDir, "played.mp3").getAbsolutePath());
        assertTrue(temp.exists());
        player.prepare();
        // getDuration must equal the length MpgLib measured for the source.
        assertEquals(sourceMs, player.getDuration());
        player.setSpeed(2.0f);
        player.start();
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
        player.start();
        player.seekTo(1000);
        assertTrue(player.getCurrentPosition() >= 1000);

        // Switching to normal speed must keep playing from at least the earlier position.
        player.setSpeed(1.0f);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 1000);
        player.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idle();
        // Seeking at normal speed lands exactly on the target position.
        assertEquals(3000, player.getCurrentPosition());
        player.setSpeed(2.0f);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 3000);
        player.setSpeed(1.0f);
        Thread.sleep(300);
        // Back at 1.0 and after 300 ms, exactly one thread runs RyanMediaPlayer code; pausing
        // brings that to zero.
        assertEquals(1, threadsIn("com.gardatro.playback.RyanMediaPlayer"));
        player.pause();
        Thread.sleep(300);
        assertEquals(0, threadsIn("com.gardatro.playback.RyanMediaPlayer"));

        player.stop();
        // stop must end the thread named "Play Mpg Thread.".
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Play Mpg Thread.")));
        assertTrue(temp.exists());
        player.release();
        assertFalse(temp.exists());
        // Creating and releasing an ExAudioPlayer1 must complete without throwing.
        ExAudioPlayer1.create(RuntimeEnvironment.getApplication(), source, new File(outDir, "unused.mp3")).release();
    }

    /** Counts the live threads that are running code of the given class. */
    private static int threadsIn(String className) {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // The prefix match also counts nested and anonymous classes; break counts each
                // thread once.
                if (frame.getClassName().startsWith(className)) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }
}
