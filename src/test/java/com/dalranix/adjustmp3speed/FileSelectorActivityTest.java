/*
 * Robolectric tests that drive FileSelectorActivity over real files under the shadow external
 * storage directory. Helpers build a tree in which each file holds its own relative path, launch
 * the selector with action and dir extras, read rows from the list adapter, and tap rows or their
 * check boxes; runTask waits out background work by watching for a progress dialog to appear and
 * close. The tests cover the row layout and navigation, the remembered last folder, check mode,
 * copy, cut, delete and their failure alerts.
 */
package com.dalranix.adjustmp3speed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.dalranix.core.utils.SharedPreferencesUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FileSelectorActivityTest {

	@Before
	public void mount() { ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); }

	/**
	 * rel is appended without a separator, so it starts with "/" or is "" for the storage root
	 * itself.
	 */
	static File sd(String rel) { return new File(Environment.getExternalStorageDirectory() + rel); }

	static String path(String rel) { return sd(rel).getPath(); }

	// folders end in "/"; a file holds its own name
	static File mk(String... rels) throws Exception {
		for (String r : rels) {
			// Parent folders are created first, so a deep path like /a/b/x.mp3 works in one call.
			sd(r).getParentFile().mkdirs();
			if (r.endsWith("/")) sd(r).mkdir(); else Files.write(sd(r).toPath(), r.getBytes());
		}
		// Only the first path's File is returned.
		return sd(rels[0]);
	}

	static String read(String rel) throws Exception { return new String(Files.readAllBytes(sd(rel).toPath())); }

	static Activity open(String action, String dir) {
		// Type and showType are both mp3, so a file such as y.txt in
		// rowsAsGetDirBuildsThemAndFoldersOpen is left out of the list.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FileSelectorActivity.class)
				.setType("mp3").putExtra("showType", "mp3").putExtra("action", action).putExtra("dir", dir);
		return Robolectric.buildActivity(FileSelectorActivity.class, i).setup().get();
	}

	static Activity open() { return open("select_dir", null); }

	static List<String> names(Activity a) {
		ListView lv = a.findViewById(R.id.list);
		List<String> names = new ArrayList<>();
		// Rows are read from the adapter, not from the visible children, so rows off screen count
		// too.
		for (int i = 0; i < lv.getCount(); i++) names.add((String) lv.getItemAtPosition(i));
		return names;
	}

	// a newly bound row (its "root" view); the adapter's click handlers work on it
	static View row(Activity a, String name) {
		ListView lv = a.findViewById(R.id.list);
		int i = names(a).indexOf(name);
		assertTrue(name, i >= 0);
		return lv.getAdapter().getView(i, null, lv);
	}

	static CheckBox box(Activity a, String name) { return row(a, name).findViewById(R.id.check_box); }

	static void tap(Activity a, String... rows) { for (String r : rows) row(a, r).performClick(); }

	/**
	 * Clicks the check box itself, unlike tap, which clicks the whole row.
	 */
	static void check(Activity a, String... rows) { for (String r : rows) box(a, r).performClick(); }

	static void click(Activity a, int id) { a.findViewById(id).performClick(); }

	static boolean shown(Activity a, int id) { return a.findViewById(id).getVisibility() == View.VISIBLE; }

	// trigger must start a progress dialog; waits until the task closes it
	static void runTask(Runnable trigger) throws Exception {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		int n = shown.size();
		trigger.run();
		// Polls at most 500 times, each with a main-looper idle and a 10 ms sleep, about five
		// seconds, until a dialog beyond the first n exists and is no longer showing.
		for (int i = 0; i < 500 && (shown.size() == n || shown.get(n).isShowing()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails if the trigger showed no dialog, or if the new one is not a ProgressDialog or is
		// still open.
		assertTrue(shown.get(n) instanceof ProgressDialog && !shown.get(n).isShowing());
	}

	static String alertText() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString(); }

	static void press(int button) {
		// Idles the main looper so the button's handler, and anything it posts, runs before
		// returning.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity paste(int action, String... rows) throws Exception {
		Activity a = open();
		check(a, rows);
		click(a, action);
		// After copy or cut, the paste bar replaces the selection bar.
		assertTrue(shown(a, R.id.paste_action_bar) && !shown(a, R.id.action_bar));
		// The paste targets the folder being viewed, so the test enters dest first.
		tap(a, "dest/");
		runTask(() -> click(a, R.id.paste_btn));
		assertFalse(shown(a, R.id.paste_action_bar));
		return a;
	}

	@Test
	public void rowsAsGetDirBuildsThemAndFoldersOpen() throws Exception {
		mk("/a/b/x.mp3", "/a/y.txt", "/a/b/x/");
		Activity a = open("open_dir", "/");
		// Opened at "/", the storage folder is listed first as a "sdcard" row.
		assertEquals("sdcard", names(a).get(0));
		tap(a, "sdcard");
		// Rows begin with root and parent; at the storage root no separate sdcard row appears.
		assertEquals(List.of("/", "../", "a/"), names(a));
		tap(a, "a/");
		// Inside /a the second row is "sdcard" instead of "../", and y.txt is not listed.
		assertEquals(List.of("/", "sdcard", "b/"), names(a));
		tap(a, "b/");
		// One level deeper both "../" and "sdcard" appear, and folders come before files.
		assertEquals(List.of("/", "../", "sdcard", "x/", "x.mp3"), names(a));
		for (String n : List.of("/", "../", "sdcard")) assertEquals(View.GONE, box(a, n).getVisibility());
		assertEquals(View.VISIBLE, box(a, "x.mp3").getVisibility());
		tap(a, "x.mp3"); // a row opens its own entry, not the folder of the same name
		Intent view = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(sd("/a/b/x.mp3")), view.getData());
	}

	@Test
	public void backGoesUp() throws Exception {
		mk("/a/b/x.mp3", "/a/b/y.mp3", "/a/c.mp3");
		Activity a = open("open_dir", path("/a/b"));
		check(a, "x.mp3", "y.mp3"); // rows 3 and 4; "/a" has rows 0 to 3
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		// Back moves to the parent folder and drops the selection, hiding the selection bar.
		assertEquals(path("/a"), a.getTitle());
		assertFalse(box(a, "c.mp3").isChecked() || shown(a, R.id.action_bar));
		click(a, R.id.copy_btn); // no stale position is looked up
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back); // row 1 is "sdcard", not "../": it stays
		assertEquals(List.of("/", "sdcard", "b/", "c.mp3"), names(a));
	}

	@Test
	public void fileTapOffersViewChooser() throws Exception {
		File f = mk("/a.mp3");
		Activity a = open();
		tap(a, "a.mp3");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// The file is offered through a chooser that wraps an ACTION_VIEW intent for its file URI.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(f), view.getData());
	}

	@Test
	public void lastDirRemembered() throws Exception {
		mk("/a/");
		Activity a = open("select_file", null);
		tap(a, "a/");
		assertEquals(path("/a"), SharedPreferencesUtils.getMinJieKaiFaPreferences(a).getString("last_dir", null));
		// A new selector without a dir extra opens at the stored folder, while an explicit dir
		// overrides it.
		assertEquals(path("/a"), open().getTitle());
		assertEquals("/", open("open_dir", "/").getTitle());
	}

	@Test
	public void checkingShowsActionBarAndTapToggles() throws Exception {
		mk("/a.mp3", "/b.mp3");
		Activity a = open();
		check(a, "a.mp3");
		assertTrue(shown(a, R.id.action_bar));
		tap(a, "b.mp3");
		// While any row is checked, a tap toggles the row's check instead of opening the file.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(box(a, "b.mp3").isChecked());
		tap(a, "a.mp3", "b.mp3");
		assertFalse(box(a, "b.mp3").isChecked() || shown(a, R.id.action_bar));
		tap(a, "b.mp3");
		assertNotNull(shadowOf(a).getNextStartedActivity());
		check(a, "a.mp3");
		tap(a, "../"); // a navigation row can't be checked: it opens
		// The title is the parent of the storage directory, so the tap navigated and the selection
		// was cleared.
		assertEquals(sd("").getParent(), a.getTitle());
		assertFalse(shown(a, R.id.action_bar));
	}

	@Test
	public void copyPaste() throws Exception {
		// dest already holds b.mp3 and b_copy.mp3, so the copied b.mp3 must land as
		// b_copy_copy.mp3: _copy goes before the extension and repeats until the name is free.
		mk("/a.mp3", "/b.mp3", "/album/x.mp3", "/dest/b.mp3", "/dest/b_copy.mp3");
		Activity a = paste(R.id.copy_btn, "a.mp3", "b.mp3", "album/");
		assertEquals("/a.mp3", read("/dest/a.mp3"));
		assertEquals("/b.mp3", read("/dest/b_copy_copy.mp3"));
		assertEquals("/album/x.mp3", read("/dest/album/x.mp3"));
		assertTrue(sd("/a.mp3").exists());
		assertTrue(names(a).containsAll(List.of("a.mp3", "b_copy_copy.mp3", "album/")));
	}

	@Test
	public void cutPasteMoves() throws Exception {
		// dest already holds a.mp3, so the moved file must take the name a.mp3.copy while the
		// existing one keeps its contents.
		mk("/a.mp3", "/b.mp3", "/album/x.mp3", "/dest/a.mp3");
		Activity a = paste(R.id.cut_btn, "a.mp3", "b.mp3", "album/");
		assertEquals("/dest/a.mp3", read("/dest/a.mp3"));
		assertEquals("/a.mp3", read("/dest/a.mp3.copy"));
		assertEquals("/b.mp3", read("/dest/b.mp3"));
		assertEquals("/album/x.mp3", read("/dest/album/x.mp3"));
		assertFalse(sd("/a.mp3").exists() || sd("/album").exists());
		assertTrue(names(a).containsAll(List.of("b.mp3", "album/")));
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		mk("/a.mp3", "/album/x.mp3");
		Activity a = open();
		check(a, "a.mp3", "album/");
		click(a, R.id.delete_btn);
		assertEquals(a.getString(R.string.are_you_sure_delete), alertText());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(sd("/a.mp3").exists() && shown(a, R.id.action_bar));
		click(a, R.id.delete_btn);
		// Confirming runs the deletion as a task; the folder goes with its contents, and only the
		// navigation rows remain.
		runTask(() -> press(AlertDialog.BUTTON_POSITIVE));
		assertFalse(sd("/a.mp3").exists() || sd("/album").exists() || shown(a, R.id.action_bar));
		assertEquals(List.of("/", "../"), names(a));
	}

	@Test
	public void vanishedSourceAlerts() throws Exception {
		for (int[] c : new int[][] {{R.id.copy_btn, R.string.copy_file_failure}, {R.id.cut_btn, R.string.cut_file_failure}}) {
			File f = mk("/a.mp3", "/dest/");
			Activity a = open("open_dir", path(""));
			check(a, "a.mp3");
			click(a, c[0]);
			// The source vanishes between choosing and pasting, so the paste task meets a missing
			// file.
			assertTrue(f.delete());
			tap(a, "dest/");
			runTask(() -> click(a, R.id.paste_btn));
			assertTrue(alertText(), alertText().startsWith(a.getString(c[1])) && alertText().contains(f.getPath()));
		}
	}

	@Test
	public void cancelBars() throws Exception {
		mk("/a.mp3", "/b.mp3", "/dest/");
		Activity a = open();
		check(a, "a.mp3");
		click(a, R.id.copy_btn);
		check(a, "b.mp3");
		// Checking a new row while a paste is pending hides the paste bar in favour of the
		// selection bar.
		assertFalse(shown(a, R.id.paste_action_bar));
		click(a, R.id.action_bar_cancel_btn);
		assertTrue(shown(a, R.id.paste_action_bar) && !shown(a, R.id.action_bar));
		click(a, R.id.paste_action_bar_cancel_btn);
		assertFalse(shown(a, R.id.paste_action_bar));
		tap(a, "dest/");
		click(a, R.id.paste_btn);
		// Both counts are nonnegative, so a zero sum means no dialog was shown and dest stayed
		// empty.
		assertEquals(0, ShadowDialog.getShownDialogs().size() + sd("/dest").list().length);
	}
}
