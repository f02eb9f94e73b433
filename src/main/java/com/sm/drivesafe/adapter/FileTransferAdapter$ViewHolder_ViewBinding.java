/*
 * Finds the seven views of one file row by id in the given source view, stores each in the
 * matching holder field, and clears them again in unbind. Each lookup goes through
 * Utils.findRequiredViewAsType, which throws when an id is absent from the layout or the view is
 * not of the requested class, so a layout that drops one of these ids fails as soon as a row is
 * created.
 */
package com.sm.drivesafe.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sm.drivesafe.R;

public class FileTransferAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FileTransferAdapter.ViewHolder target;

  public FileTransferAdapter$ViewHolder_ViewBinding(FileTransferAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextView.class);
    target.clMain = Utils.findRequiredViewAsType(source, R.id.clMain, "field 'clMain'", ConstraintLayout.class);
    target.ivFolderImage = Utils.findRequiredViewAsType(source, R.id.ivFolderImage, "field 'ivFolderImage'", ImageView.class);
    target.tvModifiedDate = Utils.findRequiredViewAsType(source, R.id.tvModifiedDate, "field 'tvModifiedDate'", TextView.class);
    target.tvFileCounts = Utils.findRequiredViewAsType(source, R.id.tvFileCounts, "field 'tvFileCounts'", TextView.class);
    target.ivRightArrow = Utils.findRequiredViewAsType(source, R.id.ivRightArrow, "field 'ivRightArrow'", AppCompatImageView.class);
    target.ivSelectFile = Utils.findRequiredViewAsType(source, R.id.ivSelectFile, "field 'ivSelectFile'", AppCompatImageView.class);
  }

  /**
   * Works once only: the target is cleared before the fields, so a repeated call throws
   * IllegalStateException instead of touching a released holder.
   */
  @Override
  public void unbind() {
    FileTransferAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFileName = null;
    target.clMain = null;
    target.ivFolderImage = null;
    target.tvModifiedDate = null;
    target.tvFileCounts = null;
    target.ivRightArrow = null;
    target.ivSelectFile = null;
  }
}
