/*
 * Lists download records as file rows, each with name, item count, last-modified date, a type icon
 * and either a selection mark or an arrow, and reports taps to a FileListener with the record and
 * its position. Icons come from Glide for images and videos, from fixed drawables for folders,
 * audio and other files, and from the file extension for documents. A long press sets select mode,
 * after which taps toggle instead of open; selectAll clears it again. The adapter never changes a
 * record's state itself; it only reads it and calls the listener.
 */
package com.sm.drivesafe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.sm.drivesafe.R;
import com.sm.drivesafe.model.DownloadRecord;
import com.sm.drivesafe.utils.DateFormatUtils;
import com.sm.drivesafe.utils.FileIntentHelper;

import java.io.File;
import java.util.List;

public class FileTransferAdapter extends RecyclerView.Adapter {

    /**
     * Public, so callers can also read or reset it; once true, every tap on a row goes to
     * onFileToggle.
     */
    public boolean selectMode = false;
    private List<DownloadRecord> files;
    private Context context;
    /**
     * Null until the first createFileViewHolder call, which RecyclerView always makes before it
     * binds any holder, so loadFileIcon and showFileIcon find it set.
     */
    private FileIntentHelper fileTypeHelper;
    private FileListener listener;

    public FileTransferAdapter(Context context, List<DownloadRecord> fileList, FileListener fileListener) {
        this.context = context;
        files = fileList;
        listener = fileListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvFileName)
        TextView tvFileName;
        @BindView(R.id.clMain)
        ConstraintLayout clMain;
        @BindView(R.id.ivFolderImage)
        ImageView ivFolderImage;
        @BindView(R.id.tvModifiedDate)
        TextView tvModifiedDate;
        @BindView(R.id.tvFileCounts)
        TextView tvFileCounts;
        @BindView(R.id.ivRightArrow)
        AppCompatImageView ivRightArrow;
        @BindView(R.id.ivSelectFile)
        AppCompatImageView ivSelectFile;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Chooses a drawable by extension, ignoring case: pdf, doc or docx, ppt or pptx, xls and apk
     * each have their own, and any other extension gets the text icon. With no extension this
     * method sets no image at all.
     */
    private void showFileIcon(File file, ViewHolder holder) {
        String extension = fileTypeHelper.getFileExtension(file.getName());
        if (!TextUtils.isEmpty(extension)) {
            if (extension.equalsIgnoreCase("pdf")) {
                holder.ivFolderImage.setImageResource(R.drawable.ic_pdf_type);
            } else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
                holder.ivFolderImage.setImageResource(R.drawable.ic_doc_type);
            } else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
                holder.ivFolderImage.setImageResource(R.drawable.ic_ppt_type);
            } else if (extension.equalsIgnoreCase("xls")) {
                holder.ivFolderImage.setImageResource(R.drawable.ic_xls_type);
            } else if (extension.equalsIgnoreCase("apk")) {
                holder.ivFolderImage.setImageResource(R.drawable.ic_apk);
            } else {
                holder.ivFolderImage.setImageResource(R.drawable.ic_text_type);
            }
        }
    }

    /**
     * Returns true so the long press is consumed and no click follows; the pressed record is
     * toggled even when select mode was already on.
     */
    private boolean onFileLongClick(DownloadRecord record, int position, View view) {
        if (!selectMode) {
            selectMode = true;
        }
        listener.onFileToggle(record, position);
        return true;
    }

    private boolean isFolder(File file) {
        return file.isDirectory();
    }

    private void onFileClick(DownloadRecord record, int position, View view) {
        if (selectMode) {
            listener.onFileToggle(record, position);
        } else {
            listener.onFileOpen(record, position);
        }
    }

    /**
     * Checks run in order, so a file matched as an image is never tested as video, audio or
     * document; images and videos both go to Glide, which loads into the row's icon view.
     */
    private void loadFileIcon(File file, ViewHolder holder) {

        if (fileTypeHelper.isImageFile(file)) {
            Glide.with(context).load(file).into(holder.ivFolderImage);
        } else if (fileTypeHelper.isVideoFile(file)) {
            Glide.with(context).load(file).into(holder.ivFolderImage);
        } else if (fileTypeHelper.isAudioFile(file)) {
            holder.ivFolderImage.setImageResource(R.drawable.ic_audio_selected);
        } else if (fileTypeHelper.isDocumentFile(file)) {
            showFileIcon(file, holder);

        } else {
            holder.ivFolderImage.setImageResource(R.drawable.ic_file_type);
        }
    }

    /**
     * Inflates with the parent but attachToRoot false, so the row gets the parent's layout params
     * while RecyclerView attaches it. It also replaces fileTypeHelper with a new instance on every
     * call.
     */
    public ViewHolder createFileViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_file_picker, parent, false);
        fileTypeHelper = new FileIntentHelper();

        return new ViewHolder(view);
    }

    /**
     * Toggles each record whose isDownloaded is true, leaving the rest alone, and then ends select
     * mode.
     */
    public void selectAll() {

        for (int i = 0; files.size() > i; i++) {
            if (files.get(i).isDownloaded()) {
                listener.onFileToggle(files.get(i), i);
            }
        }
        selectMode = false;
    }

    /**
     * Binds nothing for a null record, so the holder keeps the content of its previous row.
     */
    public void bindFile(ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        DownloadRecord record = files.get(position);
        if (record != null) {
            // The count is hidden only for records whose kind equals "file", ignoring case.
            if (record.getKind().equalsIgnoreCase("file")) {
                holder.tvFileCounts.setVisibility(View.GONE);
            } else {
                holder.tvFileCounts.setVisibility(View.VISIBLE);
            }
            // A count of 3 gives "3 ", then the items string, then ", ".
            holder.tvFileCounts.setText(String.valueOf(record.getItemCount()).concat(" ").concat(context.getString(R.string.items)).concat(", "));
            holder.tvFileName.setText(record.getFile().getName());


            // The position captured here is the one at bind time; it is what onFileToggle and
            // onFileOpen receive.
            holder.clMain.setOnClickListener((view) -> onFileClick(record, position, view));
            holder.clMain.setOnLongClickListener((view) -> onFileLongClick(record, position, view));
            holder.tvModifiedDate.setText(DateFormatUtils.formatShortDate(record.getFile().lastModified()));

            // A pending image load of the recycled holder is cancelled, so it cannot replace this
            // row's icon. Directories get the folder icon without calling the file-type checks.
            Glide.with(context).clear(holder.ivFolderImage);
            if (isFolder(record.getFile())) {
                holder.ivFolderImage.setImageResource(R.drawable.ic_folder);
            } else {
                loadFileIcon(record.getFile(), holder);
            }
            if (record.isDownloaded()) {
                holder.ivSelectFile.setVisibility(View.VISIBLE);
                holder.ivRightArrow.setVisibility(View.INVISIBLE);
            } else {
                holder.ivSelectFile.setVisibility(View.INVISIBLE);
                holder.ivRightArrow.setVisibility(View.VISIBLE);
            }
            // Runs after the download check, so an existing regular file never shows the arrow,
            // even when it is not downloaded; both images may then be hidden.
            if (record.getFile().exists() && record.getFile().isFile()) {
                holder.ivRightArrow.setVisibility(View.INVISIBLE);
            }
        }

    }

    public void setFiles(List<DownloadRecord> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        bindFile((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFileViewHolder(parent, viewType);
    }

    public interface FileListener {
        void onFileToggle(DownloadRecord record, int position);

        void onFileOpen(DownloadRecord record, int position);
    }
}
