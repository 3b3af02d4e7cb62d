/*
 * Robolectric tests for several core helpers. One test follows GetImageDialog through choosing,
 * capturing and cropping an image until the file reaches the listener. Others cover ExitUtil
 * starting ExitActivity, DateUtil's relative labels and formats, the DoubleClickHandler timing,
 * and a set of small helpers: raw resources, DtoControllerCreator, the EvalUtil JavaScript bridge
 * and TopBarUtils. The nested MediaScanner provider answers the dialog's media-scanner call, and
 * Stored gives DtoControllerCreator a Dto subclass to build for.
 */
package com.dalranix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.dalranix.adjustmp3speed.FileSelectorActivity;
import com.dalranix.adjustmp3speed.R;
import com.dalranix.core.activity.ExitActivity;
import com.dalranix.core.db.DtoControllerCreator;
import com.dalranix.core.dialog.GetImageDialog;
import com.dalranix.core.utils.DateUtil;
import com.dalranix.core.utils.DoubleClickHandler;
import com.dalranix.core.utils.EvalUtil;
import com.dalranix.core.utils.ExitUtil;
import com.dalranix.core.utils.RUtils;
import com.dalranix.core.utils.RawUtil;
import com.dalranix.core.utils.TestInUtils;
import com.dalranix.core.utils.TopBarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    @Test
    public void getImageDialogCapturesOrPicksThenCropsAndHandsOnTheFile() throws Exception {
        // The host's media scanner, which turns the camera's file:// output into a content Uri.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        // The dialog needs a real activity, because it starts its intents for a result through it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // A one-element array lets the listener lambda record the file it receives.
        final File[] picked = new File[1];
        GetImageDialog dialog = new GetImageDialog(activity);
        dialog.setOnPickImageListener(file -> picked[0] = file);
        dialog.show();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // Index 0 is capture and index 1 is picking a local image; the clickOnItem calls below
        // rely on this order.
        assertEquals(RUtils.getRString("mjkf_capture_image_in_mobile"), shown.getListView().getAdapter().getItem(0));
        assertEquals(RUtils.getRString("mjkf_local_image_in_mobile"), shown.getListView().getAdapter().getItem(1));

        shadowOf(shown).clickOnItem(1);
        // Each started intent is taken from the activity's queue in order, so the pick intent
        // comes before the capture intent.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(shown).clickOnItem(0);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // A camera result carries no data intent; the dialog still goes on to start the crop.
        dialog.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // At this point the crop output file does not exist yet, so the dialog shows the failure
        // toast and does not call the listener.
        dialog.onActivityResult(crop.requestCode, Activity.RESULT_OK, null);
        assertEquals(RUtils.getRString("mjkf_crop_image_fail"), ShadowToast.getTextOfLatestToast());
        assertNull(picked[0]);

        // The dialog takes its cropped image from this fixed path; an empty file is enough for the
        // next crop result to be handed on.
        File cropped = new File(Environment.getExternalStorageDirectory(), "output_crop_image.jpg");
        new FileOutputStream(cropped).close();
        dialog.onActivityResult(crop.requestCode, Activity.RESULT_OK, null);
        assertEquals(cropped, picked[0]);
    }

    @Test
    public void exitStartsExitActivityWhichFinishes() {
        Activity activity = Robolectric.buildActivity(FileSelectorActivity.class).setup().get();
        ExitUtil.exit(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), started.getComponent().getClassName());
        // ExitActivity is already finishing once it has been set up with the started intent.
        assertTrue(Robolectric.buildActivity(ExitActivity.class, started).setup().get().isFinishing());
    }

    @Test
    public void messageTimeStampTellsHowLongAgo() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DateUtil.getMessageTimeStamp(now - 10 * 1000));
        assertEquals("3分钟前", DateUtil.getMessageTimeStamp(now - 2 * DateUtil.ONE_MINUTE));
        assertEquals("半小时前", DateUtil.getMessageTimeStamp(now - 25 * DateUtil.ONE_MINUTE));
        assertEquals("半天前", DateUtil.getMessageTimeStamp(now - 7 * DateUtil.ONE_HOUR));
        String daysAgo = DateUtil.getMessageTimeStamp(now - 3 * DateUtil.ONE_DAY).toString();
        // Anything a day or more old gets a non-empty label with at most one colon.
        assertTrue(daysAgo, daysAgo.length() > 0 && daysAgo.split(":").length <= 2);
        assertEquals("刚刚", DateUtil.getMessageRelativeTimeStamp(RuntimeEnvironment.getApplication(), now));
        assertEquals("1:06", DateUtil.formatToTime(65 * 1000));
        assertEquals("1970", DateUtil.format("yyyy", 0L));
        // A pattern that is only whitespace gives an empty string.
        assertEquals("", DateUtil.format(" ", 0L));
    }

    @Test
    public void smallHelpers() throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so the standard PNG signature byte 0x89
        // followed by "PNG" appears unchanged.
        assertTrue(RawUtil.GetString(R.drawable.ic_launcher, "ISO-8859-1").startsWith("\u0089PNG"));
        assertEquals(0, TestInUtils.Get(RuntimeEnvironment.getApplication()));
        // An empty Dto subclass is enough for the creator to return a controller.
        assertNotNull(new DtoControllerCreator().create(Stored.class));

        EvalUtil.InitScript();
        assertTrue(EvalUtil.webView.getSettings().getJavaScriptEnabled());
        // The bridge is registered on the WebView under the name "EvalUtil", which the page script
        // calls.
        Object bridge = shadowOf(EvalUtil.webView).getJavascriptInterface("EvalUtil");
        Method back = bridge.getClass().getMethod("back", String.class, String.class);
        assertTrue(back.isAnnotationPresent(JavascriptInterface.class));
        String[] got = new String[1];
        EvalUtil.eval("'it'", value -> got[0] = value);
        // eval loads a javascript: URL that calls execute with the script, quoted and with its
        // inner quotes escaped.
        assertEquals("javascript:execute('it','\\'it\\'');", shadowOf(EvalUtil.webView).getLastLoadedUrl());
        back.setAccessible(true);
        // This calls back the way the page would, with the result and the script; the callback
        // then receives "it".
        back.invoke(bridge, "it", "'it'");
        assertEquals("it", got[0]);

        FileSelectorActivity activity = Robolectric.buildActivity(FileSelectorActivity.class).setup().get();
        TopBarUtils.setText(activity, "title");
        TopBarUtils.hideBtn(activity);
        TopBarUtils.setBtnText(activity, "ok");
        assertNull(TopBarUtils.getBtnTxt(activity));
    }

    @Test
    public void doubleClickHandlerTellsSingleFromDouble() throws Exception {
        // Slot 0 counts single clicks and slot 1 counts double clicks.
        final int[] clicks = new int[2];
        DoubleClickHandler handler = new DoubleClickHandler(new DoubleClickHandler.ClickListener() {
            public void onSingleClick() {
                clicks[0]++;
            }

            public void onDoubleClick() {
                clicks[1]++;
            }
        });
        handler.onClicked();
        // The sleep of 600 ms must outlast the handler's wait for a second click; idling the main
        // looper then runs what the handler posted.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
        handler.onClicked();
        // Two clicks within the window count as one double click and add no single click.
        handler.onClicked();
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
        assertEquals(1, clicks[1]);
    }

    /**
     * Answers every call with the same content Uri under Intent.EXTRA_STREAM; its query and update
     * methods do nothing.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    public static class Stored extends com.dalranix.core.db.Dto {
    }
}
