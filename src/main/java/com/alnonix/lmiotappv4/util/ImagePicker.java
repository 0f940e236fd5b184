/*
 * Starts a camera capture or a gallery pick from an Activity or a Fragment and turns the returned
 * result into a Uri. The permission methods ask for the runtime permission through AndPermission
 * and, once it is granted, call the matching launcher. The launchers send request code 1 for the
 * camera and 0 for the gallery. The caller's onActivityResult must pass its arguments to
 * handleActivityResult, which reports back through PickResultListener. A camera capture writes
 * into a file made by createImageFile, and the static capturePath field carries that file's path
 * from the launch to the result, so only the latest capture can be read back.
 */
package com.alnonix.lmiotappv4.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;

import com.alnonix.homeos.zzyzn.R;
import com.alnonix.lmiotappv4.ui.base.BaseActivity;
import com.alnonix.lmiotappv4.ui.base.BaseFragment;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 获取图片的工具类
 *
 * <p>ImagePicker</p>
 */

public class ImagePicker {

    /**
     * Receives one call for each handled result; imageUri is null when the user cancelled, when
     * the gallery sent no data, or when the camera file is absent.
     */
    public interface PickResultListener {
        /**
         * 获取图片的结果回调
         *
         * @param requestCode 请求码
         * @param imageUri    返回结果
         */
        void onResult(int requestCode, Uri imageUri);
    }


    /**
     * 调起动态相机权限并调用相机拍照
     *
     * @param activity 界面 activity
     */
    public static void requestCameraPermission(final BaseActivity activity) {
        // Asks for CAMERA at runtime. Granting leads straight into takePhoto, while a denial only
        // shows a toast and starts nothing.
        AndPermission.with(activity)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        takePhoto(activity);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        activity.showToast(R.string.request_permission_null);
                    }
                }).start();
    }

    /**
     * Follows the same flow as the camera request but asks for READ_EXTERNAL_STORAGE and opens the
     * gallery picker once it is granted.
     */
    public static void requestGalleryPermission(final BaseActivity activity) {
        AndPermission.with(activity)
                .runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        pickImage(activity);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        activity.showToast(R.string.request_permission_null);
                    }
                }).start();
    }

    /**
     * 调用相机拍照
     *
     * @param activity 界面 activity
     */
    public static void takePhoto(Activity activity) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing when no installed app handles image capture, because startActivityForResult
        // would otherwise throw ActivityNotFoundException.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile(activity);
                // Stored statically so handleActivityResult can find the photo later; each new
                // launch overwrites the previous path.
                capturePath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                // On failure photoFile stays null and the camera is not launched, so the caller
                // receives no result at all.
                ex.printStackTrace();
            }

            if (photoFile != null) {
                Uri imageUri;
                //SDK版本7.0及以上时使用FileProvider
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(activity,
                            activity.getString(R.string.fileprovider_authorities),
                            photoFile);
                    // The camera app writes into this URI, so it needs both the read grant and the
                    // write grant.
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    imageUri = Uri.fromFile(photoFile);
                }

                // With EXTRA_OUTPUT the camera saves the full image to this file instead of
                // returning it in the result Intent, which is why the result handler reads
                // capturePath rather than data.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Request code 1 is the value handleActivityResult treats as a camera result.
                activity.startActivityForResult(takePictureIntent, 1);
            }
        }
    }


    /**
     * 从相册选择图片
     *
     * @param activity 界面 activity
     */
    public static void pickImage(Activity activity) {
        // Picks from the shared media store image collection; code 0 marks a gallery result in
        // handleActivityResult.
        Intent pickImage = new Intent(Intent.ACTION_PICK, null);
        pickImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (pickImage.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(pickImage, 0);
        }
    }





    //====================================================================
    //Fragment
    //====================================================================

    /**
     * 调起动态相机权限并调用相机拍照
     *
     * @param fragment 界面 fragment
     */
    public static void requestCameraPermissionFromFragment(final BaseFragment fragment) {
        AndPermission.with(fragment)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        takePhotoFromFragment(fragment);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        fragment.showToast(R.string.request_permission_null);
                    }
                }).start();
    }

    public static void requestGalleryPermissionFromFragment(final BaseFragment fragment) {
        AndPermission.with(fragment)
                .runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        pickImageFromFragment(fragment);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        fragment.showToast(R.string.request_permission_null);
                    }
                }).start();
    }

    /**
     * 调用相机拍照
     *
     * @param fragment 界面 fragment
     */
    public static void takePhotoFromFragment(Fragment fragment) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A detached fragment has no activity to resolve the intent or create the file, so nothing
        // starts.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile(activity);
                capturePath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                Uri imageUri;
                //SDK版本7.0及以上时使用FileProvider
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(activity,
                            activity.getString(R.string.fileprovider_authorities),
                            photoFile);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    imageUri = Uri.fromFile(photoFile);
                }

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Launching through the fragment delivers the result to the fragment's
                // onActivityResult, not to the host activity's.
                fragment.startActivityForResult(takePictureIntent, 1);
            }
        }
    }


    /**
     * 从相册选择图片
     *
     * @param fragment 界面 fragment
     */
    public static void pickImageFromFragment(Fragment fragment) {
        Intent pickImage = new Intent(Intent.ACTION_PICK, null);
        pickImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        if (pickImage.resolveActivity(activity.getPackageManager()) != null) {
            fragment.startActivityForResult(pickImage, 0);
        }
    }


    /**
     * 获取照片保存路径
     *
     * @param activity 界面 activity
     * @return 照片存放目录
     */
    public static String getPhotoDirectory(Activity activity) {
        // Prefers the app-specific Pictures folder on external storage when storage is mounted or
        // not removable. It falls back to the internal files directory when that folder is null or
        // storage is missing.
        String rootDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (externalFilesDir == null) {
                rootDir = activity.getFilesDir().getAbsolutePath();
            } else {
                rootDir = externalFilesDir.getAbsolutePath();
            }
        } else {
            rootDir = activity.getFilesDir().getAbsolutePath();
        }
        return rootDir;
    }

    /**
     * 处理Activity的结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        回传数据
     * @return 是否已处理
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data,
                                               PickResultListener pickResultListener) {
        // This check runs before the request code is examined. A cancelled or failed result with
        // any request code, even one not sent from here, is therefore passed to the listener as
        // null and counted as handled.
        if (resultCode != Activity.RESULT_OK) {//所有失败
            pickResultListener.onResult(requestCode, null);
            return true;
        }

        if (requestCode == 0) {//相册
            // The gallery picker returns the chosen image's content URI in the Intent data.
            if (data != null) {
                pickResultListener.onResult(requestCode, data.getData());
            } else {
                pickResultListener.onResult(requestCode, null);
            }
            return true;
        }

        if (requestCode == 1) { //系统相机
            File captureFile = capturePath == null ? null : new File(capturePath);
            if (captureFile != null && captureFile.exists()) {
                pickResultListener.onResult(requestCode, Uri.fromFile(captureFile));
            } else {
                pickResultListener.onResult(requestCode, null);
            }
            return true;
        }

        // Returning false lets the caller process other request codes itself.
        return false;
    }

    /**
     * Shared by the Activity and the Fragment paths; it holds a single path, the one from the most
     * recent camera launch.
     */
    private static String capturePath;//临时保存照相图片

    /**
     * 创建图片文件
     *
     * @param activity 界面 activity
     * @return 创建的文件
     * @throws IOException 文件创建失败
     */
    @NonNull
    private static File createImageFile(Activity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        // The prefix is "JPEG_" plus an eight-digit day stamp. createTempFile adds generated
        // characters before ".jpg", so several photos taken on the same day get distinct names.
        String imageFileName = "JPEG_" + timeStamp;
        File dictionary = new File(getPhotoDirectory(activity));
        // createTempFile also creates the empty file on disk, and the camera then writes into it.
        return File.createTempFile(imageFileName, ".jpg", dictionary);

    }


    /**
     * 通过 uri 获取文件的绝对路径
     *
     * @param context 上下文
     * @param uri     URI
     * @return 文件绝对路径
     */
    @Nullable
    public static String getRealPathFromUri(Context context, Uri uri) {
        // A null URI, which the result listener passes on cancel, maps to a null path.
        if (uri == null) {
            return null;
        }

        if (uri.toString().contains("file://")) {
            return uri.getPath();
        } else {
            String[] projection = {MediaStore.Images.Media.DATA};
            CursorLoader loader = new CursorLoader(context, uri, projection, null, null, null);
            // loadInBackground runs the content resolver query synchronously on the calling
            // thread.
            Cursor cursor = loader.loadInBackground();
            if (cursor != null) {
                try {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no
                    // DATA column. An empty cursor returns null, and the finally block closes the
                    // cursor on every return path.
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (!cursor.moveToFirst()) {
                        return null;
                    }
                    String path = cursor.getString(columnIndex);
                    return path;
                } finally {
                    cursor.close();
                }
            }
            return null;
        }
    }
}
