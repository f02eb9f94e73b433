package com.sm.drivesafe.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.module.view.CustomRecyclerView;
import com.sm.drivesafe.R;
import com.sm.drivesafe.adapter.FileTransferAdapter;
import com.sm.drivesafe.callback.Refreshable;
import com.sm.drivesafe.model.DownloadRecord;
import com.sm.drivesafe.utils.AppUtils;
import com.sm.drivesafe.utils.FileIntentHelper;
import com.sm.drivesafe.utils.log.Logger;
import com.sm.drivesafe.utils.rx.AndroidSchedulerProvider;
import com.sm.drivesafe.utils.rx.SchedulerProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Browses shared storage as a folder tree, starting at the storage root and listing folders and
 * non-empty files. It also acts as the consent callback passed to the base activity.
 */
public class FileManagerActivity extends ConsentActivityBase implements FileTransferAdapter.FileListener, Refreshable {
    private String storageType;

    @BindView(R.id.rvPathSelection)
    CustomRecyclerView rvPathSelection;


    /**
     * Text view for the path or title
     */
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tvToolbarTitle)
    TextView tvToolbarTitle;

    @BindView(R.id.ivBack)
    AppCompatImageView ivBack;

    @BindView(R.id.llEmptyViewMain)
    LinearLayout llEmptyViewMain;

    @BindView(R.id.pbProgress)
    ProgressBar pbProgress;

    /**
     *  File item adapter for the file list
     */
    private List<DownloadRecord> fileItems = new ArrayList<>();
    private FileTransferAdapter adapter;
    private ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Composite disposables to track all observable
     * and its subscribers
     */
    private CompositeDisposable disposables;

    /**
     * Scheduler provider as a dependency for Rxjava Observable
     */
    private SchedulerProvider schedulerProvider;

    /**
     * Storage type to be browsed
     */
    private String storageMode = "internal";
    private boolean exitRequested = false;
    private int selectedCount = 0;
    private FileIntentHelper mediaOpener;

    /**
     * Toolbar
     */
    @BindView(R.id.tbMain)
    Toolbar tbMain;

    /**
     * Directory currently shown
     */
    private File currentDir;
    private Toast toast;

    /**
     * Keeps track of the scroll state of the files list
     */
    private Parcelable listState;

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_file_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Fills the file list and signals the observer
     *
     * @param e Observable emitter
     * @throws Exception declared by the emitter source
     */
    private void emitFiles(ObservableEmitter e) throws Exception {
        // The results go into a new list, which listCurrentDirectory fills on the loading
        // thread and handleResult then hands to fileItems, the list the adapter shows. Any
        // exception still completes the stream, so onComplete hides the progress bar and onError
        // is never reached from here.
        try {
            ArrayList<DownloadRecord> files = new ArrayList<>();
            listCurrentDirectory(files);
            e.onNext(files);
            e.onComplete();
        } catch (Exception ex) {
            ex.printStackTrace();
            e.onComplete();
        }
    }

    /**
     * Opens file according to its media type
     *
     * @param filePath path of the file
     */
    private void openFile(String filePath) {
        Logger.log("Path : ", "" + filePath);
        // A media type not listed here falls through to the default branch, and the tap does
        // nothing.
        switch (AppUtils.getMediaType(filePath)) {
            case "imageType":
                openImage(filePath);
                break;

            case "documentType":
                mediaOpener.openDocument(this, filePath);
                break;

            case "audioType":
                mediaOpener.openAudio(this, filePath);
                break;

            case "videoType":
                mediaOpener.openVideo(this, filePath);
                break;

            case "apkType":
                showToast(getString(R.string.apk_not_found), true);
                break;

            default:
                break;
        }
    }

    /**
     * Opens an image to be rendered in an image viewer
     *
     * @param path path of the image
     */
    private void openImage(String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    FileProvider.getUriForFile(this,
                            getPackageName() + ".provider", file)
                    : Uri.fromFile(file);
            intent.setDataAndType(photoURI, "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "image/*");
        }
        startActivity(intent);
    }

    /**
     * Sets the storage type when the screen was started with an intent
     */
    private void setStorageType() {
        // With the value "internal", onFileOpen never matches "internalPath", so tapping a file
        // opens it.
        if (getIntent() != null) {
            storageType = "internal";
        }
    }

    private void init() {
        setStorageType();
        setToolbarTitle();
        disposables = new CompositeDisposable();
        schedulerProvider = new AndroidSchedulerProvider();
        mediaOpener = new FileIntentHelper();
        if (storageMode.equalsIgnoreCase("internal")) {
            // The parent of the app's external files dir is cut at the first "/Andro". For
            // example, /storage/emulated/0/Android/data/<pkg> gives /storage/emulated/0.
            currentDir = new File(getExternalFilesDir(null).getParent().split("/Andro")[0]);
            setInternalRoot();
        }
        setupRecyclerView();
        pbProgress.setVisibility(View.VISIBLE);
        // The progress bar stays visible until the load reports back. The subscription is kept in
        // disposables so leaving the screen cancels it.
        disposables.add(loadDirectory());
    }


    private void setInternalRoot() {
        currentDir = new File(getAppFilesPath());
    }

    /**
     * Sets toolbar title
     */
    private void setToolbarTitle() {
        tvToolbarTitle.setText(getString(R.string.internal_storage));
    }

    /**
     * Prepares list for displaying files
     */
    private void setupRecyclerView() {
        adapter = new FileTransferAdapter(this, fileItems, this);
        rvPathSelection.setEmptyView(llEmptyViewMain);
        rvPathSelection.setAdapter(adapter);
        rvPathSelection.setEmptyData(getString(R.string.directory_not), "", R.drawable.ic_empty_folder, false);
    }

    /**
     * Loads the files of the current directory in the background
     *
     * @return subscription of the loading observable
     */
    private Disposable loadDirectory() {
        // Listing runs on a new thread for each load, and results are delivered on the UI thread.
        // Every directory change adds one more subscription to disposables.
        return Observable.create(emitterFileSource())
                .observeOn(schedulerProvider.ui())
                .subscribeOn(Schedulers.newThread())
                .subscribeWith(new DisposableObserver() {
                    @Override
                    public void onNext(Object results) {
                        handleResult((List) results);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.log("FileManagerActivity", "onError");
                    }

                    @Override
                    public void onComplete() {
                        pbProgress.setVisibility(View.GONE);
                        Logger.log("FileManagerActivity", "onComplete");
                    }
                });
    }

    /**
     * Creates an observable
     *
     * @return Observable to emit list of files present in the current directory
     */
    private ObservableOnSubscribe<ArrayList<Object>> emitterFileSource() {
        return emitter -> emitFiles(emitter);
    }

    private void handleResult(List<DownloadRecord> files) {
        pbProgress.setVisibility(View.GONE);
        fileItems.clear();
        fileItems.addAll(files);
        updateList();
    }

    /**
     * Updates the adapter list after the files are detected from the current
     * directory and sets its path as title for the view
     */
    private void updateList() {

        // Collections.sort is stable, so the second sort sets the final order. Entries that are
        // equal under the kind comparator keep their name order from the first sort.
        if (!fileItems.isEmpty()) {
            Collections.sort(fileItems, AppUtils.fileNameComparator);
            Collections.sort(fileItems, AppUtils.fileKindComparator);
        } else
            rvPathSelection.setEmptyData(getString(R.string.directory_not), "", R.drawable.ic_empty_folder, false);

        tvTitle.setText(currentDir.getAbsolutePath());
        adapter.setFiles(fileItems);
    }

    private String getAppFilesPath() {
        // The storage root that init starts at (see init).
        return getExternalFilesDir(null).getParent().split("/Andro")[0];
    }

    /**
     * Handles navigation between directories
     * Also opens files
     *
     * @param fileItem corresponding file
     * @param position index of the file
     */
    @Override
    public void onFileOpen(DownloadRecord fileItem, int position) {

        // currentDir moves to the tapped entry only when it is a folder, so back after opening a
        // file goes up from the folder currently listed.
        File tapped = new File(fileItem.getFile().getAbsolutePath());
        if (tapped.isDirectory()) {
            currentDir = tapped;
            // Only one scroll state is kept. It is saved when going down a level and reused when
            // going back up.
            listState = Objects.requireNonNull(rvPathSelection.getLayoutManager()).onSaveInstanceState();
            disposables.add(loadDirectory());
        } else {
            // The previous toast is cancelled so repeated taps do not queue messages.
            if (toast != null)
                toast.cancel();
            if (storageType.equalsIgnoreCase("internalPath")) {
                toast = Toast.makeText(this, getString(R.string.destination_slection_error),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                openFile(tapped.getAbsolutePath());
            }
        }
    }

    @Override
    protected Refreshable getConsentCallback() {
        return this;
    }

    /**
     * Deselects a selected file and leaves the selection mode
     * when nothing is selected any more
     *
     * @param fileItem corresponding file
     * @param position index of the file
     */
    @Override
    public void onFileToggle(DownloadRecord fileItem, int position) {
        // The downloaded flag serves as the selected flag here. Items that are not selected are
        // only redrawn.
        if (fileItem.isDownloaded()) {
            fileItem.setDownloaded(false);
            selectedCount--;

            for (int index = 0; index < selectedPaths.size(); index++) {
                // A stored path matches if it contains this file's path, so paths below a selected
                // folder are dropped as well.
                if (selectedPaths.get(index).contains(fileItem.getFile().getAbsolutePath())) {
                    selectedPaths.remove(index);
                }
            }

            // The count is clamped back to zero, and selection mode ends once nothing is selected.
            if (selectedCount == 0 || selectedCount < 0) {
                selectedCount = 0;
                adapter.selectMode = false;
                adapter.selectAll();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the list of folders and files of the current directory,
     * skipping hidden entries and empty files
     */
    public void listCurrentDirectory(List<DownloadRecord> records) {
        // The given list is filled on the loading thread before it is emitted.

        File[] files = currentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Hidden entries whose names start with a dot are skipped.
                if (file == null || file.getName().startsWith(".") || file.getAbsolutePath().equalsIgnoreCase(""))
                    continue;

                if (file.isDirectory()) {
                    // listFiles returns null for folders that cannot be read, and those show a
                    // count of 0.
                    File[] contents = file.listFiles();
                    if (contents != null) {
                        records.add(new DownloadRecord(file, "directory", contents.length));
                    } else {
                        records.add(new DownloadRecord(file, "directory", 0));
                    }
                } else {
                    // Zero-length files are left out of the list.
                    if (file.length() > 0) {
                        records.add(new DownloadRecord(file, "file"));
                    }
                }
            }
        }
    }

    /**
     * Moves to the parent directory, or leaves the screen
     * when there is no directory to go back to
     */
    public void goToParentDirectory() {
        // Going back at the storage root, or up to /storage/emulated, leaves the screen.
        if (!currentDir.getAbsolutePath().equalsIgnoreCase(getAppFilesPath())) {
            Logger.log("FileManager", " 4 ");
            //load the parent directory
            File current = new File(currentDir.getAbsolutePath());
            // If the current path no longer exists, or has no parent, the back press does nothing.
            if (current.exists() && current.getParentFile() != null) {
                currentDir = current.getParentFile();

                if ("/storage/emulated".equalsIgnoreCase(currentDir.getAbsolutePath())) {
                    // Disposing cancels a pending load before leaving. A disposed
                    // CompositeDisposable disposes anything added to it later.
                    disposables.dispose();
                    super.onBackPressed();
                } else {
                    Logger.log("FileManager", " 5 ");
                    disposables.add(loadDirectory());
                    Objects.requireNonNull(rvPathSelection.getLayoutManager()).onRestoreInstanceState(listState);
                }
            }
        } else {
            disposables.dispose();
            super.onBackPressed();
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onBackPressed() {
        // Selection mode is cleared first; only when nothing is selected does back move up a
        // folder.
        if (exitRequested) {
            Logger.log("FileManager", " 1 ");
            disposables.dispose();
            super.onBackPressed();
        } else if (selectedCount >= 1) {
            Logger.log("FileManager", " 2 ");
            selectedCount = 0;
            adapter.selectMode = false;
            adapter.selectAll();
        } else {
            Logger.log("FileManager", " 3 ");
            goToParentDirectory();
        }
    }

    @OnClick({R.id.ivBack})
    public void onClick(View view) {
        if (view.getId() == R.id.ivBack) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
