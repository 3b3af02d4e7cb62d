/*
 * Browses the device's directories, filters files by extension, and either opens a file, returns a
 * chosen file or directory to the caller, or copies, cuts and deletes entries. getDir builds two
 * parallel lists, display names in item and paths in path, and clicks, check boxes and the
 * selection look entries up by row position in both. checkedMap holds the checked positions of the
 * current listing. Copy or cut moves them into a pending list that a later paste consumes in the
 * directory then shown. File operations run on an AsyncTask and finish by rebuilding the listing
 * and re-evaluating which action bar is visible.
 */
package com.dalranix.adjustmp3speed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalranix.core.activity.ExActivity;
import com.dalranix.core.utils.AlertUtil;
import com.dalranix.core.utils.FileUtils;
import com.dalranix.core.utils.RUtils;
import com.dalranix.core.utils.SharedPreferencesUtils;
import com.dalranix.core.viewinject.InjectHandler;
import com.dalranix.core.viewinject.VHolder;
import com.dalranix.core.viewinject.VInjectClick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FileSelectorActivity extends ExActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Display names for the rows, with a trailing "/" on directories; index i always pairs with
     * path index i.
     */
    private List<String> item;
    /**
     * Paths parallel to item, including those of the navigation rows "/", "../" and "sdcard".
     */
    private List<String> path = null;
    /**
     * Compared as a string against the requested path in getDir to decide which navigation rows to
     * add.
     */
    private String root;
    /**
     * Absolute path of external storage, or null when it was not mounted at startup; null
     * suppresses the "sdcard" row.
     */
    private String sdcardPath;
    /**
     * From the starting Intent: "select_dir", "open_dir" and "select_file" change behaviour; any
     * other value just browses and opens files.
     */
    private String action;
    private Holder mHolder;
    /**
     * Single extension, without the dot, from the showType extra; when set, isFilterType ignores
     * types.
     */
    private String showType;
    private FileListAdapter adapter;
    /**
     * Maps a row position of the current listing to its check state; positions are only meaningful
     * until the next getDir, which clears the map.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
    /**
     * Pending clipboard for paste: onCopyBtnClick and onCutBtnClick each set one list and null the
     * other, so after either button at most one is non-null.
     */
    private List<File> mCopyFileList;
    private List<File> mCutFileList;
    /**
     * Directory currently listed; paste targets and the select_dir result are taken from it.
     */
    private File mCurrentDir;
    /**
     * Extensions parsed from the Intent type when it contains "|", e.g. "mp3|wav" gives {"mp3",
     * "wav"}; a type without "|" leaves this null, so every file is shown.
     */
    private String[] types;

    /**
     * Chooses the first directory: the "dir" extra for open_dir, otherwise the saved last_dir
     * falling back to external storage, or "/" when storage is not mounted. The holder is
     * initialised before getDir because getDir ends by toggling the action bars through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RUtils.getRLayoutID("file_selector"));
        root = "/";
        String type = getIntent().getType();
        if (type != null) {
            if (type.contains("|")) {
                types = type.split("\\|");
            }
        }
        mHolder = InjectHandler.init(this, Holder.class);
        showType = getIntent().getStringExtra("showType");
        action = getIntent().getStringExtra("action");
        if ("select_dir".equals(action)) {
            mHolder.select_dir_container.setVisibility(View.VISIBLE);
        }
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            sdcardPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        }

        if ("open_dir".equals(action)) {
            String lastPath = getIntent().getStringExtra("dir");
            getDir(lastPath);
        } else {
            String dir = "/";
            if (sdcardPath != null) {
                dir = SharedPreferencesUtils.getMinJieKaiFaPreferences(getExActivity()).getString(
                        "last_dir", sdcardPath);
            }
            getDir(dir);
        }
    }

    @Override
    protected void beforeOnCreate(Bundle bundle) {
    }

    /**
     * Rebuilds item and path for dirPath, saves it as last_dir so the next launch resumes here,
     * and installs a fresh adapter. Only readable entries are listed: directories always, files
     * only when isFilterType accepts them, sorted by path name.
     */
    private void getDir(String dirPath) {

        setTitle(dirPath);

        item = new ArrayList<String>();
        path = new ArrayList<String>();

        File f = new File(dirPath);
        mCurrentDir = f;

        SharedPreferencesUtils.getMinJieKaiFaPreferences(getExActivity()).edit()
                .putString("last_dir", f.getAbsolutePath()).commit();

        File[] files = f.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.canRead()) {
                    boolean add = false;
                    if (file.isDirectory()) {
                        item.add(file.getName() + "/");
                        add = true;
                    } else if (isFilterType(file.getName())) {
                        item.add(file.getName());
                        add = true;
                    }
                    if (add) {
                        path.add(file.getPath());
                    }
                }
            }
        }


        // Navigation rows go in front after sorting; the string test also keeps getParent from
        // being called on "/", which has no parent. With sdcardPath "/storage/emulated/0": listing
        // ".../0/Music/Pop" gives "/", "../" (Music), "sdcard"; listing ".../0/Music" skips "../"
        // because its parent is sdcardPath, giving "/", "sdcard"; listing ".../0" gives "/", "../"
        // and no "sdcard"; listing "/" gives only "sdcard".
        if (!dirPath.equals(root)) {
            item.add(0, root);
            path.add(0, root);
            if (!f.getParent().equals(sdcardPath)) {
                item.add(1, "../");
                path.add(1, f.getParent());
                addSdcard(2);
            } else {
                addSdcard(1);
            }
        } else {
            addSdcard(0);
        }

        // A new adapter per listing, since addItems appends and a reused adapter would keep the
        // previous rows.
        ListView listView = findViewById(RUtils.getRID("list"));
        adapter = new FileListAdapter(listView);
        adapter.addItems(item);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // A new listing starts with no row checked, as after Cancel; a pending paste is kept.
        onActionBarCancelBtnClick();
    }

    /**
     * Inserts the storage shortcut at index in both lists, keeping them aligned; nothing is added
     * when storage is unmounted or is the directory being listed.
     */
    private void addSdcard(int index) {
        if (sdcardPath == null || sdcardPath.equals(mCurrentDir.getAbsolutePath())) {
            return;
        }
        item.add(index, "sdcard");
        path.add(index, sdcardPath);
    }

    /**
     * Matches on the lower-cased file name's suffix. With showType "mp3", "Song.MP3" passes; with
     * types {"mp3", "wav"} any listed extension passes; with neither set, every file passes.
     */
    private boolean isFilterType(String name) {
        if (showType != null
                && name.toLowerCase().endsWith("." + showType)) {
            return true;
        } else if (showType == null) {
            if (types == null) {
                return true;
            }
            for (String type : types) {
                if (name.toLowerCase().endsWith("." + type.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void openFile(File f) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(f);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        if (type == null) {
            type = "*/*";
        }
        intent.setDataAndType(uri, type);
        startActivity(Intent.createChooser(intent,
                getString(RUtils.getRStringID("file_selector_open_using"))));
    }

    /**
     * Receives row positions from FileListAdapter.onRootClick. Readable directories are listed in
     * place, and an unreadable one only shows a dialog and keeps the current listing. In
     * select_file mode a file ends the activity with its file Uri as the result; otherwise it is
     * opened in another app.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        File file = new File(path.get(position));

        if (file.isDirectory()) {
            if (file.canRead()) {
                getDir(path.get(position));
            } else {
                new AlertDialog.Builder(this)
                        .setIcon(RUtils.getRDrawableID("ic_launcher"))
                        .setTitle("[" + file.getName() + "] folder can't be read!")
                        .setPositiveButton("OK", null).show();
            }
        } else if (action != null && action.equals("select_file")) {
            Intent intent = new Intent();
            intent.setData(Uri.fromFile(file));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            openFile(file);
        }
    }

    /**
     * Shows the copy/cut/delete bar while any row is checked, hiding the paste bar meanwhile. With
     * nothing checked it only hides the action bar and leaves the paste bar as it is, so callers
     * that need it back also call checkAndShowPasteBar.
     */
    private void checkAndShowActionBar() {
        boolean hasChecked = hasChecked();
        if (hasChecked) {
            mHolder.paste_action_bar.setVisibility(View.GONE);
            mHolder.action_bar.setVisibility(View.VISIBLE);
        } else {
            mHolder.action_bar.setVisibility(View.GONE);
        }
    }

    /**
     * Back moves up only when row 1 is "../", whose path is the parent; otherwise the key goes to
     * the superclass. For example, in a direct child of sdcardPath there is no "../" row, so Back
     * is not intercepted there.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && item != null && item.size() > 1 && item.get(1).equals("../")
                && path != null && path.size() > 1) {
            getDir(path.get(1));
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Activity views injected by InjectHandler.init in onCreate; select_dir_container is made
     * visible only for the select_dir action.
     */
    public static class Holder implements VHolder {

        @VInjectClick
        View action_bar_cancel_btn;
        @VInjectClick
        View delete_btn;
        @VInjectClick
        View copy_btn;
        @VInjectClick
        View cut_btn;

        @VInjectClick
        View paste_btn;
        @VInjectClick
        View paste_action_bar_cancel_btn;

        private View paste_action_bar;
        private View action_bar;
        @VInjectClick
        Button select_dir_cancel_btn;

        @VInjectClick
        Button select_dir_confirm_btn;

        private View select_dir_container;
    }

    /**
     * Per-row views, stored as the row view's tag. position is rewritten on every getView, so a
     * recycled row reports the entry it currently shows.
     */
    public static class EntityHolder implements VHolder {

        @VInjectClick
        CheckBox check_box;
        ImageView icon;
        TextView text;
        int position;

        @VInjectClick
        View root;
    }


    /**
     * Returns the listed directory as a file Uri with RESULT_OK; if mCurrentDir is not a directory
     * nothing happens and the activity stays open.
     */
    public void onSelectDirConfirmBtnClick() {
        if (mCurrentDir != null && mCurrentDir.isDirectory()) {
            Intent intent = new Intent();
            intent.setData(Uri.fromFile(mCurrentDir));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void onSelectDirCancelBtnClick() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * A position mapped to false counts as unchecked, so unchecking leaves the key in the map
     * without keeping the action bar shown.
     */
    private boolean hasChecked() {
        for (Boolean b : checkedMap.values()) {
            if (b) {
                return true;
            }
        }
        return false;
    }

    /**
     * Renders item names and turns row and check-box taps into selection changes or onItemClick
     * calls. Its list is filled once per listing through addItems, and it reads path, checkedMap
     * and action directly from the activity.
     */
    class FileListAdapter extends BaseAdapter {

        private AbsListView listView;
        private AdapterView.OnItemClickListener mItemListener;
        private Context context;
        private List<String> list = new ArrayList<String>();

        public FileListAdapter(AbsListView listView) {
            this.listView = listView;
            this.context = listView.getContext();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, matching the id that onRootClick passes to
            // onItemClick.
            return position;
        }

        /**
         * Stores the box's current state under the row's position, then updates the bars.
         * onRootClick toggles the box before calling this, so both paths record the state the user
         * sees.
         */
        public void onCheckBoxClick(View view) {
            EntityHolder holder = getViewHolder(view);
            if (holder == null) {
                return;
            }
            CheckBox box = (CheckBox) view;
            if (box.isChecked()) {
                checkedMap.put(holder.position, true);
            } else {
                checkedMap.put(holder.position, false);
            }

            checkAndShowActionBar();
        }

        public void onRootClick(View view) {
            EntityHolder holder = getViewHolder(view);
            if (holder == null) {
                return;
            }

            // While any row is checked, tapping a row toggles its check box instead of opening the
            // entry. A row whose check box is hidden cannot be selected and always opens.
            if (!hasChecked() || holder.check_box.getVisibility() != View.VISIBLE) {
                if (mItemListener != null) {
                    mItemListener.onItemClick(listView, view, holder.position,
                            holder.position);
                }
            } else {
                Boolean isChecked = holder.check_box.isChecked();
                holder.check_box.setChecked(!isChecked);
                onCheckBoxClick(holder.check_box);
            }
        }

        // Walks up the view hierarchy until a view tagged with its holder is found
        private EntityHolder getViewHolder(View view) {
            // Reaching null means no ancestor carried a holder, and callers then ignore the click.
            if (view == null) {
                return null;
            }
            EntityHolder holder = (EntityHolder) view.getTag();
            if (holder == null) {
                return getViewHolder((View) view.getParent());
            }
            return holder;
        }

        /**
         * Recycled rows keep their holder in the tag, so only new rows are inflated and injected.
         * Icon, text, check-box visibility and check state are set on every call, because a
         * recycled row still shows its previous entry.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            EntityHolder holder = null;
            if (convertView == null) {
                view = View.inflate(context, RUtils.getRLayoutID("file_selector_entity"),
                        null);
                holder = InjectHandler.init(this, view, EntityHolder.class);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (EntityHolder) view.getTag();
            }

            holder.position = position;
            String fileName = getItem(position);
            String thePath = null;
            try {
                thePath = path.get(position);
            } catch (Exception e) {

            }

            // The first matching rule picks the icon: image and video extensions in lower or upper
            // case, then ".swf" and ".txt" in lower case only, then storage paths, then
            // directories. The storage test comes before the directory test, so a directory entry
            // whose path equals sdcardPath gets the storage icon.
            if (fileName.matches("^.*?\\.(jpg|JPG|png|PNG)$")) {
                holder.icon
                        .setImageResource(RUtils.getRDrawableID("file_selector_ic_image_48"));
            } else if (fileName.matches("^.*?\\.(mp4|MP4|avi|AVI)$")) {
                holder.icon
                        .setImageResource(RUtils.getRDrawableID("file_selector_ic_video_48"));
            } else if (fileName.endsWith(".swf")) {
                holder.icon
                        .setImageResource(RUtils.getRDrawableID("file_selector_swf_icon_48"));
            } else if (fileName.endsWith(".txt")) {
                holder.icon
                        .setImageResource(RUtils.getRDrawableID("file_selector_file_txt"));
            } else if (thePath != null && thePath.equals(sdcardPath)
                    || (thePath != null && thePath.equals("/sdcard"))) {
                holder.icon
                        .setImageResource(RUtils.getRDrawableID("file_selector_file_sdcard"));
            } else if (fileName.endsWith("/")) {
                holder.icon
                        .setImageResource(RUtils.getRDrawableID("file_selector_ic_open_file"));
            } else {
                holder.icon
                        .setImageResource(RUtils.getRDrawableID("file_selector_file_document"));
            }
            holder.text.setText(fileName);

            // Hidden on rows that cannot be selected: the root and parent rows, any row whose path
            // is sdcardPath, and every row in select_file mode, where a tap returns or opens the
            // entry instead.
            if (fileName.equals("/") || fileName.equals("../")
                    || (thePath != null && thePath.equals(sdcardPath))
                    || "select_file".equals(action)
                    ) {
                holder.check_box.setVisibility(View.GONE);
            } else {
                holder.check_box.setVisibility(View.VISIBLE);
            }

            // A position missing from checkedMap is drawn unchecked, as after getDir clears the
            // map.
            Boolean isChecked = checkedMap.get(position);
            if (isChecked != null && isChecked) {
                holder.check_box.setChecked(true);
            } else {
                holder.check_box.setChecked(false);
            }
            return view;
        }

        public void addItems(List<String> item) {
            list.addAll(item);
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener itemListener) {
            this.mItemListener = itemListener;
        }

    }

    /**
     * Turns checked positions into File objects through path, then clears every check and redraws,
     * so each call consumes the selection. HashMap iteration order is unspecified, so the result
     * need not follow row order.
     */
    public List<File> getSelectedFileList() {
        List<File> fileList = new ArrayList<File>();
        for (Integer key : checkedMap.keySet()) {
            Boolean isChecked = checkedMap.get(key);
            if (isChecked) {
                File file = new File(path.get(key));
                fileList.add(file);
            }
        }
        checkedMap.clear();
        adapter.notifyDataSetChanged();
        return fileList;
    }

    /**
     * The selection moves into the copy list and the paste bar replaces the action bar; the cut
     * list is dropped so that paste copies.
     */
    public void onCopyBtnClick() {
        mCutFileList = null;
        mCopyFileList = getSelectedFileList();
        mHolder.paste_action_bar.setVisibility(View.VISIBLE);
        mHolder.action_bar.setVisibility(View.GONE);
    }

    /**
     * Like copy, but sets up a move; the copy list is dropped.
     */
    public void onCutBtnClick() {
        mCopyFileList = null;
        mCutFileList = getSelectedFileList();
        mHolder.paste_action_bar.setVisibility(View.VISIBLE);
        mHolder.action_bar.setVisibility(View.GONE);
    }

    /**
     * The selection is read only when the dialog's listener runs, so until then the rows stay
     * checked.
     */
    public void onDeleteBtnClick() {
        AlertUtil.alert(getExActivity(), getString(R.string.are_you_sure_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<File> deleteFileList = getSelectedFileList();
                deleteFileList(deleteFileList);
            }
        });
    }


    /**
     * Clears all checks and hides the action bar, then shows the paste bar again if a copy or cut
     * is still pending.
     */
    public void onActionBarCancelBtnClick() {
        checkedMap.clear();
        adapter.notifyDataSetChanged();
        mHolder.action_bar.setVisibility(View.GONE);
        checkAndShowPasteBar();
    }

    private void checkAndShowPasteBar() {
        if ((mCutFileList != null && mCutFileList.size() > 0) ||
                (mCopyFileList != null && mCopyFileList.size() > 0)) {
            mHolder.paste_action_bar.setVisibility(View.VISIBLE);
        } else {
            mHolder.paste_action_bar.setVisibility(View.GONE);
        }
    }

    /**
     * Copy is tried first; the copy and cut buttons each null the other list, so only one is
     * normally set.
     */
    public void onPasteBtnClick() {
        if (mCopyFileList != null) {
            copyFileList(mCopyFileList);
        } else if (mCutFileList != null) {
            cutFileList(mCutFileList);
        }
    }

    /**
     * Deletes each entry on a background thread, recording any that throw IOException and moving
     * on to the next. The caller's list is emptied when done.
     */
    private void deleteFileList(final List<File> deleteFileList) {
        showProgressDialog(getString(R.string.deleting));
        new AsyncTask<Void, Void, List<File>>() {

            @Override
            protected List<File> doInBackground(Void... voids) {
                List<File> failureList = new ArrayList<File>();
                for (File deleteFile : deleteFileList) {
                    try {
                        FileUtils.forceDelete(deleteFile);
                    } catch (IOException e) {
                        failureList.add(deleteFile);
                    }
                }
                deleteFileList.clear();
                return failureList;
            }

            // Runs on the UI thread: reports failures as one message with one path per line, then
            // relists the directory and recomputes both bars.
            @Override
            protected void onPostExecute(List<File> files) {
                closeProgressDialog();
                if (files.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (File file : files) {
                        sb.append(file.getAbsolutePath()).append("<br/>");
                    }
                    AlertUtil.alert(getExActivity(), getString(R.string.delete_failure) + ":<br/>" + sb.toString());
                }
                getDir(mCurrentDir.getAbsolutePath());
                checkAndShowPasteBar();
                checkAndShowActionBar();
            }
        }.execute();
    }

    /**
     * The parameter is the same list object as the mCutFileList field, so the clear() at the end
     * empties the field too, and checkAndShowPasteBar then hides the paste bar.
     */
    private void cutFileList(final List<File> mCutFileList) {
        showProgressDialog(getString(R.string.cuting));
        new AsyncTask<Void, Void, List<File>>() {

            @Override
            protected List<File> doInBackground(Void... voids) {
                List<File> failureList = new ArrayList<File>();
                for (File srcFile : mCutFileList) {
                    try {
                        // A taken name gets ".copy" appended to the whole name until it is free,
                        // e.g. "song.mp3" becomes "song.mp3.copy", then "song.mp3.copy.copy".
                        File targetFile = new File(mCurrentDir, srcFile.getName());
                        while (targetFile.exists()) {
                            targetFile = new File(mCurrentDir, targetFile.getName() + ".copy");
                        }
                        if (!targetFile.exists()) {
                            if (srcFile.isDirectory()) {
                                FileUtils.copyDirectory(srcFile, targetFile);
                            } else {
                                FileUtils.copyFile(srcFile, targetFile);
                            }
                        }
                        // The source is deleted only after its copy returns normally. An
                        // IOException from either step marks the source as failed; if only the
                        // delete fails, the copy stays in the target directory.
                        FileUtils.forceDelete(srcFile);
                    } catch (IOException e) {
                        failureList.add(srcFile);
                    }
                }
                mCutFileList.clear();
                return failureList;
            }

            @Override
            protected void onPostExecute(List<File> files) {
                closeProgressDialog();
                if (files.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (File file : files) {
                        sb.append(file.getAbsolutePath()).append("<br/>");
                    }
                    AlertUtil.alert(getExActivity(), getString(R.string.cut_file_failure) + ":<br/>" + sb.toString());
                }
                getDir(mCurrentDir.getAbsolutePath());
                checkAndShowPasteBar();
                checkAndShowActionBar();
            }
        }.execute();
    }

    /**
     * As with cut, the parameter is the field's own list, so clearing it at the end also ends the
     * pending paste.
     */
    private void copyFileList(final List<File> mCopyFileList) {
        showProgressDialog(getString(R.string.copying));
        new AsyncTask<Void, Void, List<File>>() {

            @Override
            protected List<File> doInBackground(Void... voids) {
                List<File> failureList = new ArrayList<File>();
                for (File srcFile : mCopyFileList) {
                    try {
                        String fileTitle = srcFile.getName();
                        String fileExtName = "";
                        File targetFile = new File(mCurrentDir, fileTitle);
                        // A taken name gets "_copy" before the extension until the name is free
                        while (targetFile == null || targetFile.exists()) {
                            fileTitle = targetFile == null ? srcFile.getName() : targetFile.getName();
                            // The extension is split off at the last dot: "song.mp3" becomes
                            // "song_copy.mp3", then "song_copy_copy.mp3"; a name without a dot
                            // such as "notes" becomes "notes_copy".
                            if (fileTitle.contains(".")) {
                                fileExtName = fileTitle.substring(fileTitle.lastIndexOf(".") + 1);
                                fileTitle = fileTitle.substring(0, fileTitle.lastIndexOf("."));
                                fileTitle += "_copy";
                                fileTitle += "." + fileExtName;
                            } else {
                                fileTitle += "_copy";
                            }
                            targetFile = new File(mCurrentDir, fileTitle);
                        }
                        if (!targetFile.exists()) {
                            if (srcFile.isDirectory()) {
                                FileUtils.copyDirectory(srcFile, targetFile);
                            } else {
                                FileUtils.copyFile(srcFile, targetFile);
                            }
                        }
                    } catch (IOException e) {
                        failureList.add(srcFile);
                    }
                }
                mCopyFileList.clear();
                return failureList;
            }

            @Override
            protected void onPostExecute(List<File> files) {
                closeProgressDialog();
                if (files.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (File file : files) {
                        sb.append(file.getAbsolutePath()).append("<br/>");
                    }
                    AlertUtil.alert(getExActivity(), getString(R.string.copy_file_failure) + ":<br/>" + sb.toString());
                }
                getDir(mCurrentDir.getAbsolutePath());
                checkAndShowPasteBar();
                checkAndShowActionBar();
            }
        }.execute();
    }

    /**
     * Drops the pending copy or cut without touching any file, then brings back the action bar if
     * rows are still checked.
     */
    public void onPasteActionBarCancelBtnClick() {
        mCopyFileList = null;
        mCutFileList = null;
        mHolder.paste_action_bar.setVisibility(View.GONE);
        checkAndShowActionBar();
    }
}
