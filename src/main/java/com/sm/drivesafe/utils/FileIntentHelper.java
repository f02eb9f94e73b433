/*
 * Classifies files by extension and opens them in another app through an ACTION_VIEW chooser.
 * getFileExtension feeds the is...File checks and openDocument's choice of MIME type. toContentUri
 * turns a path into the URI placed in the intent: a FileProvider content URI from API 24, a file
 * URI below it. Every open method wraps its intent in a chooser titled Open With; only
 * openDocument catches ActivityNotFoundException, and the others let it propagate.
 */
package com.sm.drivesafe.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileIntentHelper {

    // From API 24 plain file paths are exposed through the FileProvider
    private Uri toContentUri(String path, Context context) {

        Uri fileProviderUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // This is a substring test, not a prefix test, so a string that already holds a
            // content URI is parsed as it is instead of being wrapped again.
            if (!path.contains("content://")) {
                fileProviderUri = getFileProviderUri(context, path);
            } else {
                fileProviderUri = Uri.parse(path);
            }
        } else if (!path.contains("file://")) {

            fileProviderUri = Uri.fromFile(new File(path));
        } else {
            fileProviderUri = Uri.parse(path);
        }
        return fileProviderUri;
    }

    /**
     * Returns null for a null path. Otherwise FileProvider maps the file through the given
     * authority, which has to match the declared provider, and throws IllegalArgumentException
     * when the file lies outside its configured roots.
     */
    private Uri getFileProviderUri(Context context, String absolutePath) {

        if (absolutePath == null) {
            return null;
        } else {

            return FileProvider.getUriForFile(context,
                    "com.sm.drivesafe.provider",
                    new File(absolutePath));
        }
    }

    public String getFileExtension(String fileName) {

        // No dot, or a dot only at index 0, gives "": "README" and ".nomedia" return "", while
        // "a.tar.gz" returns "gz".
        if (fileName.lastIndexOf('.') <= 0) {
            return "";
        }

        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    /**
     * A plain path is shared as a URI the viewer can open, with a read grant, as documents are.
     */
    public void openVideo(Context context, String path) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(toContentUri(path, context), "video/*");

        context.startActivity(Intent.createChooser(intent, "Open With"));
    }

    /**
     * True for png, jpg and jpeg in any letter case; a name with no extension yields an empty
     * extension and fails the first test.
     */
    public boolean isImageFile(File file) {

        String fileExtension = getFileExtension(file.getName());
        return !TextUtils.isEmpty(fileExtension)
                && (fileExtension.equalsIgnoreCase("png")
                || fileExtension.equalsIgnoreCase("jpeg")
                || fileExtension.equalsIgnoreCase("jpg"));
    }

    /**
     * On API 24 and up it always builds a FileProvider URI, so path must be a plain file path
     * there. Below that it uses a file URI with no read grant.
     */
    public void openAudio(Context context, String path) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Uri uriForFile = FileProvider.getUriForFile(context,
                    "com.sm.drivesafe.provider",
                    new File(path));

            intent.setDataAndType(uriForFile, "audio/*");
            // Added after setFlags, which overwrites all earlier flags; adding it before would
            // lose the grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(Intent.createChooser(intent, "Open With"));
        } else {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            intent.setDataAndType(Uri.fromFile(new File(path)), "audio/*");

            context.startActivity(Intent.createChooser(intent, "Open With"));
        }
    }

    /**
     * Case-insensitive, so Track.MP3 gives MP3, which matches mp3.
     */
    public boolean isAudioFile(File file) {

        String fileExtension = getFileExtension(file.getName());
        return !TextUtils.isEmpty(fileExtension)
                && (fileExtension.equalsIgnoreCase("mp3")
                || fileExtension.equalsIgnoreCase("ogg")
                || fileExtension.equalsIgnoreCase("wav")
                || fileExtension.equalsIgnoreCase("m4a")
                || fileExtension.equalsIgnoreCase("mid")
                || fileExtension.equalsIgnoreCase("aac")
                || fileExtension.equalsIgnoreCase("flac"));
    }

    public void openDocument(Context context, String path) {

        try {
            if (!TextUtils.isEmpty(getFileExtension(path))) {

                String fileExtension = getFileExtension(path);
                assert fileExtension != null;

                if (fileExtension.equalsIgnoreCase("pdf")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // Without the read grant the chosen app cannot read a content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(toContentUri(path, context), "application/pdf");
                    context.startActivity(Intent.createChooser(intent, "Open With"));
                } else if (fileExtension.equalsIgnoreCase("xls")
                        || fileExtension.equalsIgnoreCase("xlsx")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The older binary formats xls, ppt and doc get their legacy MIME types; the
                    // x-suffixed ones get the Office Open XML types.
                    intent.setDataAndType(toContentUri(path, context), fileExtension.equalsIgnoreCase("xls")
                            ? "application/vnd.ms-excel"
                            : "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                    context.startActivity(Intent.createChooser(intent, "Open With"));
                } else if (fileExtension.equalsIgnoreCase("ppt")
                        || fileExtension.equalsIgnoreCase("pptx")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    intent.setDataAndType(toContentUri(path, context), fileExtension.equalsIgnoreCase("ppt")
                            ? "application/vnd.ms-powerpoint"
                            : "application/vnd.openxmlformats-officedocument.presentationml.presentation");
                    context.startActivity(Intent.createChooser(intent, "Open With"));
                } else if (fileExtension.equalsIgnoreCase("doc")
                        || fileExtension.equalsIgnoreCase("docx")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    intent.setDataAndType(toContentUri(path, context), fileExtension.equalsIgnoreCase("doc")
                            ? "application/msword"
                            : "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                    context.startActivity(Intent.createChooser(intent, "Open With"));
                } else {

                    // Any other extension, such as txt or csv, is offered as text.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    intent.setDataAndType(toContentUri(path, context), "text/*");
                    context.startActivity(Intent.createChooser(intent, "Open With"));
                }
            } else {

                // A path with no extension is also offered as text.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.setDataAndType(toContentUri(path, context), "text/*");
                context.startActivity(Intent.createChooser(intent, "Open With"));
            }
        } catch (ActivityNotFoundException e) {
            // Only a missing handler is swallowed; other exceptions, such as FileProvider
            // rejecting the path, reach the caller.
            e.printStackTrace();
        }
    }

    /**
     * gif counts as video here and not as an image; the 3GP comparison ignores case like the rest.
     */
    public boolean isVideoFile(File file) {

        String fileExtension = getFileExtension(file.getName());

        return !TextUtils.isEmpty(fileExtension) && (fileExtension.equalsIgnoreCase("mp4")
                || fileExtension.equalsIgnoreCase("mkv")
                || fileExtension.equalsIgnoreCase("avi")
                || fileExtension.equalsIgnoreCase("gif")
                || fileExtension.equalsIgnoreCase("mov")
                || fileExtension.equalsIgnoreCase("3GP"));
    }

    /**
     * Case-insensitive. Of the spreadsheet formats only xls is accepted, and presentation formats
     * are not accepted.
     */
    public boolean isDocumentFile(File file) {

        String fileExtension = getFileExtension(file.getName());

        return !TextUtils.isEmpty(fileExtension) && (fileExtension.equalsIgnoreCase("doc")
                || fileExtension.equalsIgnoreCase("docx")
                || fileExtension.equalsIgnoreCase("odt")
                || fileExtension.equalsIgnoreCase("pdf")
                || fileExtension.equalsIgnoreCase("tex")
                || fileExtension.equalsIgnoreCase("txt")
                || fileExtension.equalsIgnoreCase("xls")
                || fileExtension.equalsIgnoreCase("wpd")
                || fileExtension.equalsIgnoreCase("csv"));
    }
}
