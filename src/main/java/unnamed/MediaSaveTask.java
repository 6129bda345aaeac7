/*
 * Runs one of four jobs on a worker thread, chosen by kind, with four untyped arguments whose
 * meaning depends on that kind. Kind 0 hands its arguments to FileTaskRunner.execute. Kind 1
 * reports an error through a ResultRelay's target. Kind 2 writes bytes to a content Uri and posts
 * the outcome to the activity's UI thread. Any other kind checks that the bytes are a decodable
 * image, creates a MediaStore image entry in a fixed Pictures subfolder, writes the bytes into it
 * and posts success or failure back to the UI thread.
 */
package unnamed;

import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import cn.guangdian.guangdian_client.MainActivity;

import java.io.File;
import java.io.OutputStream;
import java.util.UUID;

import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

/**
 * The four Object slots are cast by position in run, so a task built with the wrong argument types
 * for its kind fails with ClassCastException when it runs, not when it is created.
 */
public final class MediaSaveTask implements Runnable{

    /**
     * Only 0, 1 and 2 have their own branch; every other value, negative ones included, takes the
     * image-saving branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Arguments are stored in order as first to fourth, with kind last; they are not copied or
     * checked here.
     */
    public MediaSaveTask(Object arg1, Object arg2, Object arg3, Object arg4, int kind) {
        this.kind = kind;
        this.first = arg1;
        this.second = arg2;
        this.third = arg3;
        this.fourth = arg4;
    }

    @Override
    public final void run() {
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (this.kind) {
            case 0:
                // Any exception from execute is not caught here and propagates out of run.
                FileTaskRunner.execute((FileTaskRequest)first, (FileTaskRunner)second, (FilePatternHolder)third, (FileTaskCallback)fourth);
                return;
            case 1: {
                ResultRelay relay = (ResultRelay)first;
                String string = (String)second;
                String string2 = (String)third;
                relay.target.error(string, string2, fourth);
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity)first;
                Uri uri = (Uri)second;
                byte[] data = (byte[])third;
                PendingResult callback = (PendingResult)fourth;
                try {
                    // ContentResolver.openOutputStream can return null; turning that into an
                    // exception routes it to the catch below, so the callback gets an error
                    // instead of a silent no-op.
                    OutputStream stream = activity.getContentResolver().openOutputStream(uri);
                    if (stream == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    // If write throws, the stream is closed through closeFinally with that
                    // throwable, then the throwable is rethrown; an Exception reaches the outer
                    // catch, while an Error escapes run.
                    try {
                        stream.write(data);
                    } catch (Throwable throwable) {
                        try {
                            throw throwable;
                        } catch (Throwable throwable2) {
                            CloseableKt.closeFinally(stream, throwable);
                            throw throwable2;
                        }
                    }
                    // The stream is closed only after a successful write; a failure in close is
                    // also reported as an error, and the success task is never posted.
                    stream.close();
                    // Both outcomes are delivered on the UI thread, so the callback never runs on
                    // this worker thread.
                    activity.runOnUiThread(new IndexedTask(12, callback));
                } catch (Exception exception) {
                    activity.runOnUiThread(new ErrorTask(callback, exception, 0));
                }
                return;
            }
            default: {
                // Stores the image bytes in the shared Pictures/Beacon album
                byte[] bytes = (byte[])first;
                String fileName = (String)second;
                MainActivity activity = (MainActivity)third;
                PendingResult params = (PendingResult)fourth;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds only the header is read and no bitmap is allocated;
                    // outMimeType stays null and the sizes stay non-positive when the bytes are
                    // not a decodable image.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    String mimeType = options.outMimeType;
                    if (mimeType == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    if (!mimeType.startsWith("image/") || options.outWidth <= 0 || options.outHeight <= 0) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // MIME types unknown to MimeTypeMap fall back to the img extension, so a
                    // display name always has some extension.
                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                    if (extension == null) {
                        extension = "img";
                    }
                    // getName keeps only the last path segment and a null name becomes empty, so
                    // "/a/b/My Photo.v2.png" becomes "My Photo.v2.png" and then "My Photo.v2" once
                    // the last dot is cut.
                    String name = new File(fileName == null ? "" : fileName).getName();
                    // Drop the extension, if any
                    int lastDot = name.lastIndexOf(".", name.length() - 1);
                    if (lastDot != -1) {
                        name = name.substring(0, lastDot);
                    }
                    StringBuilder sb = new StringBuilder();
                    int nameLength = name.length();
                    // Keeps letters, digits, '-' and '_' and drops everything else, so "My
                    // Photo.v2" becomes "MyPhotov2"; Character.isLetterOrDigit also accepts
                    // non-Latin letters.
                    for (int index = 0; index < nameLength; index++) {
                        char c = name.charAt(index);
                        if (Character.isLetterOrDigit(c) || c == '-' || c == '_') {
                            sb.append(c);
                        }
                    }
                    String cleaned = sb.toString();
                    int cleanedLength = cleaned.length();
                    // Caps the base name at 100 characters; shorter names are kept whole.
                    String fileNameWithoutExtension = cleaned.substring(0, 100 <= cleanedLength ? 100 : cleanedLength);
                    // A name left empty or blank after filtering is replaced with the fixed
                    // default base name.
                    if (StringsKt.isBlank(fileNameWithoutExtension)) {
                        fileNameWithoutExtension = "Beacon";
                    }
                    ContentValues values = new ContentValues();
                    values.put("_display_name", fileNameWithoutExtension + '.' + extension);
                    values.put("mime_type", mimeType);
                    // From API 29 the entry is placed by relative path and marked pending, so
                    // other apps cannot see it until the write finishes and the flag is cleared
                    // below.
                    if (Build.VERSION.SDK_INT >= 29) {
                        values.put("relative_path", Environment.DIRECTORY_PICTURES + "/Beacon");
                        values.put("is_pending", (Integer)1);
                    } else {
                        // Before API 29 the folder is created directly and the file path is given
                        // in _data; the random UUID keeps repeated saves of the same name from
                        // clashing, e.g. "cat-<uuid>.png".
                        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Beacon");
                        if (!dir.isDirectory() && !dir.mkdirs()) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        values.put("_data", new File(dir, fileNameWithoutExtension + '-' + UUID.randomUUID() + '.' + extension).getAbsolutePath());
                    }
                    // A null Uri means the entry was not created; nothing needs removing in that
                    // case, so it goes straight to the outer catch.
                    Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    // Failures from here on happen after the entry exists, so this inner catch
                    // deletes the entry before passing the failure on.
                    try {
                        OutputStream os = activity.getContentResolver().openOutputStream(uri);
                        if (os == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        try {
                            os.write(bytes);
                        } catch (Throwable throwable) {
                            try {
                                throw throwable;
                            } catch (Throwable throwable2) {
                                CloseableKt.closeFinally(os, throwable);
                                throw throwable2;
                            }
                        }
                        os.close();
                        // Clearing is_pending publishes the image; an update count other than 1 is
                        // treated as a failure, so the entry is deleted and an error is reported.
                        if (Build.VERSION.SDK_INT >= 29) {
                            ContentValues pendingValues = new ContentValues();
                            pendingValues.put("is_pending", (Integer)0);
                            if (activity.getContentResolver().update(uri, pendingValues, null, null) != 1) {
                                throw new IllegalStateException("Check failed.");
                            }
                        }
                    } catch (Exception exception) {
                        // Remove the incomplete entry before reporting the failure
                        activity.getContentResolver().delete(uri, null, null);
                        // Rethrowing sends the failure to the outer catch, which posts the error
                        // task.
                        throw exception;
                    }
                    // Reached only after the write, close and, on API 29 and up, the publish step
                    // all succeed.
                    activity.runOnUiThread(new ActivityTask(activity, 6, params));
                } catch (Exception exception) {
                    activity.runOnUiThread(new ActivityErrorTask(activity, params, exception, 1));
                }
                return;
            }
        }
    }
}
