/*
 * Lets the user take a photo or pick a stored image, sends that image to a system crop activity,
 * and hands the cropped file to the listener. The host activity must forward its onActivityResult
 * calls here, because the request codes drive the flow: a camera or picker result starts
 * doCropImage, and the crop result reaches the listener. The camera image and the cropped image
 * live in external storage under fixed file names, and onDestroy deletes both. Only one pick can
 * run at a time, since a second run writes to the same files.
 */
package com.dalranix.core.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dalranix.core.utils.RUtils;

import java.io.File;

/**
 *  获取图片的对话框，这里可以进行裁切
 * */
public class GetImageDialog {
	/**
	 * The host forwards every result here, so its own request codes must differ from these three
	 * or this class will react to them.
	 */
	private final int CHOOSE_FROM_STORAGE = 1;
	private final int ON_CROP_IMAGE = 2;
	private final int PICK_FROM_CAMERA = 3;
	private Activity activity;
	private AlertDialog dialog;

	private OnPickImageListener listener;

	public void setOnPickImageListener(OnPickImageListener listener) {
		this.listener = listener;
	}

	public GetImageDialog(Activity activity) {
		// Item order fixes the `which` values used below: 0 is the camera and 1 is local storage.
		String[] items = { RUtils.getRString("mjkf_capture_image_in_mobile"), RUtils.getRString("mjkf_local_image_in_mobile") }; // 创建item
		this.activity = activity;
		dialog = new AlertDialog.Builder(activity).setTitle(RUtils.getRString("mjkf_choose_photo_type"))
				.setItems(items, new DialogInterface.OnClickListener() { // 设置一个下拉的列表选择项
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					doTakePhotoAction(); // 用户点击"从照相机获取"
					break;
				case 1:
					doChoosePhotoAction();// 用户点击"从图库获取"
					break;
				}
			}
		}).create();
	}

	public void show() {
		dialog.show();
	}

	public void cancel() {
		dialog.cancel();
	}

	/**
	 * A non-OK result or an unknown request code does nothing, so a cancelled capture, pick or
	 * crop ends the flow with no callback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case PICK_FROM_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				// The camera wrote to the file passed through EXTRA_OUTPUT, so the path is rebuilt
				// here and the returned intent is not read.
				doCropImage(Uri.fromFile(getOutputFile()));
			}
			break;
		case CHOOSE_FROM_STORAGE:
			if (resultCode == Activity.RESULT_OK) {
				// The picker returns the chosen image's URI in the intent data.
				doCropImage(data.getData());
			}
			break;
		case ON_CROP_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				// The crop file is deleted before each crop starts, so its presence here means
				// this crop produced it.
				if (getOutputCropFile().exists()) {
					if (listener != null) {
						listener.onPick(getOutputCropFile());
					}
				} else {
					Toast.makeText(activity, RUtils.getRString("mjkf_crop_image_fail"), Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	private void doTakePhotoAction() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getOutputFile()));
		activity.startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	private File getOutputFile() {
		return new File(Environment.getExternalStorageDirectory(), "output_temp_image.jpg");
	}

	private File getOutputCropFile() {
		return new File(Environment.getExternalStorageDirectory(), "output_crop_image.jpg");
	}

	private void doChoosePhotoAction() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// First tries an explicit gallery component; if that is missing, it clears the component
		// so any matching activity can answer, and as a last resort it shows a chooser.
		intent.setClassName("com.android.camera", "com.android.camera.GalleryPicker");

		try {
			activity.startActivityForResult(intent, CHOOSE_FROM_STORAGE);
		} catch (ActivityNotFoundException e) {
			try {
				intent.setComponent(null);
				activity.startActivityForResult(intent, CHOOSE_FROM_STORAGE);
			} catch (Exception e2) {
				activity.startActivityForResult(Intent.createChooser(intent, "Select Image"),
						CHOOSE_FROM_STORAGE);
			}
		}

	}

	private void doCropImage(Uri data) {
		// 调用裁切图片的Intent
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// An aspect of 3:4 matches the 300x400 output size below.
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 4);
		// 裁切的宽和高 如果有需要可以调用
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 400);
		intent.putExtra("noFaceDetection", false);
		// Removes any earlier crop so that the existence check in onActivityResult cannot report a
		// stale image.
		getOutputCropFile().delete();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getOutputCropFile()));

		// Tries three known crop activities in turn; if none is found, it clears the component and
		// shows a chooser.
		try {
			intent.setClassName("com.android.camera", "com.android.camera.CropImage");
			activity.startActivityForResult(intent, ON_CROP_IMAGE);
		} catch (ActivityNotFoundException e) {
			try {
				intent.setClassName("com.cooliris.media", "com.cooliris.media.CropImage");
				activity.startActivityForResult(intent, ON_CROP_IMAGE);
			} catch (ActivityNotFoundException e2) {
				try {
					intent.setClassName("com.android.gallery", "com.android.camera.CropImage");
					activity.startActivityForResult(intent, ON_CROP_IMAGE);
				} catch (ActivityNotFoundException e3) {
					intent.setComponent(null);
					activity.startActivityForResult(Intent.createChooser(intent, ""), ON_CROP_IMAGE);
				}
			}
		}
	}

	/**
	 * Call this when the host is destroyed to remove both temporary images.
	 */
	public void onDestroy() {
		getOutputFile().delete();
		getOutputCropFile().delete();
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public interface OnPickImageListener {
		public void onPick(File file);
	}
}
