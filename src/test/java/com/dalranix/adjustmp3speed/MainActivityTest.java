/*
 * Robolectric tests of MainActivity that reuse FileSelectorActivityTest's static helpers for files
 * and clicks. A fresh main activity is built before each test; the file and folder buttons start
 * the selector for a result, and the tests either run that selector from the captured intent or
 * answer the request directly. They then check the labels, the speed dialog, and when the adjust
 * button is enabled.
 */
package com.dalranix.adjustmp3speed;

import static com.dalranix.adjustmp3speed.FileSelectorActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.io.File;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Activity main;
	/**
	 * Intent of the last activity started for a result, kept so finish and choose can answer it.
	 */
	private Intent request;

	@Before
	public void setUp() {
		// Also called from adjustEnabled, so each case starts from a new activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void start(int button) {
		click(main, button);
		request = shadowOf(main).getNextStartedActivityForResult().intent;
	}

	private Activity selector(int button, String action) {
		start(button);
		assertEquals(FileSelectorActivity.class.getName(), request.getComponent().getClassName());
		assertEquals(action, request.getStringExtra("action"));
		// The selector is built from the very intent main sent, extras included.
		return Robolectric.buildActivity(FileSelectorActivity.class, request).setup().get();
	}

	// checks the selector's result and hands it to the main screen
	private void finish(Activity sel, int code, Uri data) {
		// The selector must have finished itself with the expected code and data before main
		// receives them.
		assertTrue(sel.isFinishing());
		assertEquals(code, shadowOf(sel).getResultCode());
		assertEquals(data, shadowOf(sel).getResultIntent().getData());
		shadowOf(main).receiveResult(request, code, shadowOf(sel).getResultIntent());
	}

	private String text(int id) {
		TextView v = main.findViewById(id);
		// A hidden label reads as null, so tests can tell unset from empty.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	private AlertDialog speedDialog() {
		click(main, R.id.set_speed_btn);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void selectMp3ReturnsTheTappedFile() throws Exception {
		File song = mk("/song.mp3", "/note.txt", "/music/");
		Activity sel = selector(R.id.select_mp3_btn, "select_file");
		// select_file lists folders and mp3 files but hides every check box.
		assertEquals(List.of("/", "../", "music/", "song.mp3"), names(sel));
		for (String name : names(sel)) assertEquals(View.GONE, box(sel, name).getVisibility());
		tap(sel, "song.mp3");
		finish(sel, Activity.RESULT_OK, Uri.fromFile(song));
		assertEquals(song.getAbsolutePath(), text(R.id.selected_mp3));
	}

	@Test
	public void outDirectoryConfirmOrCancel() throws Exception {
		File music = mk("/music/");
		Activity sel = selector(R.id.out_directory_btn, "select_dir");
		assertTrue(shown(sel, R.id.select_dir_container));
		click(sel, R.id.select_dir_cancel_btn);
		// Cancel returns RESULT_CANCELED with no data and leaves the output label hidden.
		finish(sel, Activity.RESULT_CANCELED, null);
		assertNull(text(R.id.out_directory));
		sel = selector(R.id.out_directory_btn, "select_dir");
		tap(sel, "music/");
		click(sel, R.id.select_dir_confirm_btn);
		finish(sel, Activity.RESULT_OK, Uri.fromFile(music));
		assertEquals(music.getAbsolutePath(), text(R.id.out_directory));
	}

	@Test
	public void speedDialogAndPresets() {
		// The first dialog is left at its starting progress 55, shown as 1.5; btn1, btn2 and btn3
		// give 30, 50 and 60, shown as 0.6, 1 and 2; the fifth pass presses btn1 and then the
		// neutral button, so the label keeps 2.
		int[] buttons = {0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn1}, progress = {55, 30, 50, 60, 30};
		String[] shown = {"1.5", "0.6", "1", "2", "2"}; // the last dialog is cancelled
		for (int i = 0; i < 5; i++) {
			AlertDialog dialog = speedDialog();
			if (buttons[i] != 0) dialog.findViewById(buttons[i]).performClick();
			assertEquals(progress[i], ((SeekBar) dialog.findViewById(R.id.seek_bar)).getProgress());
			press(i < 4 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEUTRAL);
			assertEquals("设置速度：" + shown[i], text(R.id.current_speed));
		}
	}

	@Test
	public void adjustNeedsFileFolderAndSpeed() throws Exception {
		File song = mk("/song.mp3"), dir = sd("");
		// The button is enabled only with all three chosen and with the chosen file and folder
		// still existing.
		assertFalse(adjustEnabled(song, dir, false));
		assertFalse(adjustEnabled(song, null, true));
		assertFalse(adjustEnabled(null, dir, true));
		assertFalse(adjustEnabled(sd("/gone.mp3"), dir, true));
		assertFalse(adjustEnabled(song, sd("/gone"), true));
		assertTrue(adjustEnabled(song, dir, true));
	}

	private boolean adjustEnabled(File mp3, File dir, boolean speed) {
		setUp();
		if (speed) {
			// Confirming the dialog unchanged sets the starting speed.
			speedDialog();
			press(AlertDialog.BUTTON_POSITIVE);
		}
		if (dir != null) choose(R.id.out_directory_btn, dir);
		if (mp3 != null) choose(R.id.select_mp3_btn, mp3);
		return main.findViewById(R.id.speed_change_btn).isEnabled();
	}

	private void choose(int button, File file) {
		start(button);
		// Answers the pending request directly, without running the selector.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void optionsMenuInflates() {
		// A PopupMenu supplies an empty Menu instance for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.title)).getMenu();
		assertTrue(main.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.menu_settings));
	}
}
