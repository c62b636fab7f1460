package com.torbelia.app.tasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.file.AppFileConstants;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.tasks.http.AvatarSetHttpHelper;
import com.torbelia.app.tasks.interfaces.TaskExGetListener;
import com.torbelia.app.tasks.interfaces.TaskToDo;
import com.torbelia.app.tasks.interfaces.TaskTodoCompleteListener;
import com.torbelia.app.view.panel.PopupPanel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarSetTaskToDo implements TaskToDo, AvatarSetHttpHelper.GetQiNiuTokenListener,
        AvatarSetHttpHelper.UploadAvatarCompleteListener {

    /**
     * Request code for startActivityForResult and the only type doHandlerPhoto acts on; the image
     * click listener passes 0, which matches it.
     */
    public static final int PIC_FROM_LOCALPHOTO = 0;

    /**
     * Key this task is registered under in AppTaskManager and the value sent when claiming
     * experience.
     */
    private static final String tag = "1";
    /**
     * Static, so one name is shared by every instance.
     */
    private static String name;
    private final int layoutId;

    private Button btnSetNow;
    private TextView tvBack;

    private final AddedPopupContentCallback addedPopupContentCallback;
    private final AvatarIconPreparedListener iconPreparedListener;
    private TaskTodoCompleteListener taskDoneListener;
    private UserBean userInfoBean;
    private ImageView imageView;
    /**
     * Set by doHandlerPhoto to the fixed output file; it stays null until the image is first
     * tapped, and until then postHandleIPhoto does nothing.
     */
    private Uri photoUri;

    private String avatarName;

    protected Activity fatherActivity;

    public static String getName() {
        return name;
    }

    public static String getTag() {
        return AvatarSetTaskToDo.tag;
    }

    public static void setName(String name) {
        AvatarSetTaskToDo.name = name;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public AvatarSetTaskToDo() {
        addedPopupContentCallback = new AddedPopupContentCallback();
        iconPreparedListener = new AvatarIconPreparedListener();
        layoutId = R.layout.popup_task_avatar_set;
    }

    @Override
    public void onGetQiNiuToken(String token) {
        // Only the file path from photoUri reaches the helper; for a file Uri this is the absolute
        // path of the crop output, and the token argument is not used here.
        String filePath = photoUri.getPath();
        AvatarSetHttpHelper.get().uploadAvatarBinary(filePath);
    }

    @Override
    public void onUploadAvatarComplete(JSONObject response) {

        try {
            // The upload response's "key" becomes the stored image name; if it is missing,
            // getString throws JSONException, which is logged and skips every later step, leaving
            // the user record unchanged.
            avatarName = response.getString("key");
            // The old name is read before it is overwritten so its file can be deleted once the
            // new name is saved and sent.
            String oldImageName = userInfoBean.getData().head;
            userInfoBean.getData().head = avatarName;

            AppDatabaseManager.get().getUserTable().restoreCurrentUserInfo(userInfoBean);
            AvatarSetHttpHelper.get().sendAvatarSetHeadHttpPacket(avatarName);

            AppFileManager.get().deleteFile(oldImageName);
            // Reads the head name just set, so the view shows the uploaded image.
            updateAvatarImage();

            // The listener is only told after the new name is saved locally and sent to the
            // server.
            if (null != taskDoneListener) {
                taskDoneListener.onTaskDone();
            }

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    public void postHandleIPhoto() {
        if (photoUri != null) {
            // decodeUriAsBitmap returns null when the file cannot be opened, which clears the
            // image view.
            Bitmap bitmap = decodeUriAsBitmap(photoUri);
            imageView.setImageBitmap(bitmap);
            // Both listeners are set on the helper singleton before the token request, so the
            // token and upload callbacks come back to this instance.
            AvatarSetHttpHelper.get().setGetQiNiuTokenListener(this);
            AvatarSetHttpHelper.get().setUploadAvatarCompleteListener(this);
            AvatarSetHttpHelper.get().sendGetTokenHttpPacket();
        }
    }

    public void setPhotoUri(Uri uri) {
        this.photoUri = uri;
    }

    public static final String TAG = null;

    @Override
    public void todo(View anchor, Activity act, TaskTodoCompleteListener taskDoneListener) {
        this.fatherActivity = act;
        this.taskDoneListener = taskDoneListener;
        // When there is no default user the popup is never shown and nothing else in the task can
        // start.
        this.userInfoBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();

        if (null != userInfoBean) {
            // The layout goes to the shared panel together with the callback that binds its views
            // and assigns imageView.
            AppTaskManager.get().getTaskToDoPopupPanel()
                    .addContent(R.layout.popup_task_avatar_set, addedPopupContentCallback);
            AppTaskManager.get().getTaskToDoPopupPanel().show(anchor);
        }
    }

    @Override
    public void toGetExperience(TaskExGetListener taskExGetListener) {
        // Claims experience for this task by sending its tag "1" through the avatar helper.
        AvatarSetHttpHelper.get().sendAvatarGetExHttpPacket(tag, taskExGetListener);
    }

    /**
     * Opens the Uri through the activity's content resolver and decodes the whole image; a missing
     * file gives null, and the stream is closed in finally whether decoding succeeded or not.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = fatherActivity.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            Log.e("AvatarTaskTodo", e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("AvatarTaskTodo", e.getMessage());
                }
            }
        }
        return bitmap;
    }

    /**
     * Folder under external storage, for example "com.torbelia.app/" when PATH_SEP is "/".
     */
    public static String APP_AVATAR_DIR = "com.torbelia.app" + AppFileConstants.PATH_SEP;

    /**
     * Always targets the same file, e.g.
     * <external>/com.torbelia.app/uploadAvatarDir/uploadAvatarFile.jpeg when PATH_SEP is "/", so
     * each pick overwrites the last. Any failure is logged and no picker opens.
     */
    private void doHandlerPhoto(int type) {
        try {
            String appImgPath =
                    Environment.getExternalStorageDirectory() + AppFileConstants.PATH_SEP
                            + APP_AVATAR_DIR;
            File pictureFileDir = new File(appImgPath, "uploadAvatarDir");
            if (!pictureFileDir.exists()) {
                pictureFileDir.mkdirs();
            }
            File picFile = new File(pictureFileDir, "uploadAvatarFile" + ".jpeg");
            // An existing file is kept as is and is overwritten by the crop output.
            if (!picFile.exists()) {
                picFile.createNewFile();
            }

            // photoUri must be set before the intent is built because setIntentParams reads it as
            // the crop output location.
            setPhotoUri(Uri.fromFile(picFile));

            if (type == PIC_FROM_LOCALPHOTO) {
                Intent intent = getCropImageIntent();
                fatherActivity.startActivityForResult(intent, PIC_FROM_LOCALPHOTO);
            }

        } catch (Exception ex) {
            Log.e("HandlerPicError", "处理图片出现错误");
        }
    }

    private Intent getCropImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        setIntentParams(intent);
        return intent;
    }

    /**
     * The extras ask the picking activity for a square 1:1 crop scaled to 600 by 600, written as
     * JPEG to photoUri rather than returned in the result intent, since return-data is false.
     */
    private void setIntentParams(Intent intent) {

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    }

    /**
     * Shows the current head image: an empty name changes nothing, a cached file is drawn at once,
     * and otherwise the image is downloaded and AvatarIconPreparedListener draws it once it is
     * written.
     */
    private void updateAvatarImage() {
        String imageName = userInfoBean.getData().head;
        if (!imageName.equals("")) {
            if (AppFileManager.get().checkImageFileExit(imageName)) {
                String pathName = AppCommonImageUtils.get().findImageDataPath(imageName);
                Drawable d = Drawable.createFromPath(pathName);
                imageView.setImageDrawable(d);
            } else {
                // The same name serves as both values, so the downloaded file is found later under
                // the head name.
                new GetHttpImageBinaryPacket(imageName, imageName, iconPreparedListener)
                        .sendHttpRequestForBinary(null);
            }
        }
    }

    /**
     * Runs when the popup content view is ready; it binds both buttons and assigns imageView,
     * which postHandleIPhoto, updateAvatarImage and the download listener all use afterwards.
     */
    class AddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback {
        @Override
        public void onAddedContent(View view) {

            String imageName = userInfoBean.getData().head;
            btnSetNow = (Button) view.findViewById(R.id.btn_task_avatar_set_now);
            // "Set now" and "back" both only dismiss the panel; the upload flow starts only from
            // tapping the image.
            btnSetNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppTaskManager.get().getTaskToDoPopupPanel().dismiss();
                }
            });

            //"返回任务列表"
            tvBack = (TextView) view.findViewById(R.id.tv_task_back);
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppTaskManager.get().getTaskToDoPopupPanel().dismiss();
                }
            });

            imageView = (ImageView) view.findViewById(R.id.iv_task_personal_avatar);
            imageView.setOnClickListener(imageViewClickListener);

            // Same loading rule as updateAvatarImage, applied to the name read when the popup
            // opened.
            if (!imageName.equals("")) {
                if (AppFileManager.get().checkImageFileExit(imageName)) {
                    String pathName = AppCommonImageUtils.get().findImageDataPath(imageName);
                    Drawable d = Drawable.createFromPath(pathName);
                    imageView.setImageDrawable(d);
                } else {
                    new GetHttpImageBinaryPacket(imageName, imageName, iconPreparedListener)
                            .sendHttpRequestForBinary(null);
                }
            }
        }

    }

    /**
     * Passes PIC_FROM_LOCALPHOTO, so each tap recreates the file reference and opens the picker.
     */
    private final View.OnClickListener imageViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doHandlerPhoto(0);
        }
    };

    /**
     * Called once a downloaded image has been written to file; it reads the head name again, so it
     * shows whatever name is current at that moment.
     */
    private class AvatarIconPreparedListener extends AppFileObserverAdapter {

        @Override
        public void onWriteGwImageDataIntoFile() {
            String imageName = userInfoBean.getData().head;
            String pathName = AppCommonImageUtils.get().findImageDataPath(imageName);
            Drawable d = Drawable.createFromPath(pathName);
            imageView.setImageDrawable(d);
        }
    }

}
