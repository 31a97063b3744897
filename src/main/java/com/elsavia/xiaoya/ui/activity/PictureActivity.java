/*
 * Full-screen chooser that gets one picture from the camera or the gallery and reports its file
 * path by broadcast. For the camera it first creates an empty file in the public DCIM folder and
 * hands its URI to the camera app; for the gallery it resolves the picked content URI to a file
 * path. The index extra picks the broadcast: above 0 the path goes out on the comment picture
 * action, otherwise on the user header action, with index and path as extras. The activity
 * finishes after any result, and a touch left to the activity closes it without sending anything.
 */
package com.elsavia.xiaoya.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elsavia.xiaoya.Constant;
import com.elsavia.xiaoya.R;

import java.io.File;

public class PictureActivity extends Activity implements View.OnClickListener{

    protected Button btn_picture_camera;
    protected Button btn_picture_images;
    protected Button btn_picture_cancel;

    /**
     * From the launching intent's index extra, default 0; 0 or less sends the picture as the user
     * header, above 0 as a comment picture with this index.
     */
    protected int index;
    /**
     * Absolute path of the camera's output file once the camera is launched; kept across
     * recreation through onSaveInstanceState.
     */
    protected String picturePath;
    protected LinearLayout font_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        font_settings = (LinearLayout) findViewById(R.id.font_settings);
        font_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallow touches on the panel so they don't close the activity
            }
        });

        btn_picture_camera = (Button) findViewById(R.id.btn_picture_camera);
        btn_picture_images = (Button) findViewById(R.id.btn_picture_images);
        btn_picture_cancel = (Button) findViewById(R.id.btn_picture_cancel);

        btn_picture_camera.setOnClickListener(this);
        btn_picture_images.setOnClickListener(this);
        btn_picture_cancel.setOnClickListener(this);

        index = getIntent().getIntExtra("index", 0);
        // The camera's file, when the system recreated this screen while the camera was in front.
        picturePath = savedInstanceState == null ? null : savedInstanceState.getString("picturePath");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picturePath", picturePath);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch no child view took ends the screen with no broadcast.
        this.getIntent().putExtra("dislike", 0);
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_picture_camera:
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The millisecond timestamp keeps file names apart between shots.
                picturePath = "tmp_image_"+System.currentTimeMillis()+".jpg";
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File outputImage = new File(path, picturePath);
                try {
                    // A failure to create the file is only logged; the camera is launched with
                    // this path all the same.
                    if(!outputImage.exists()){
                        outputImage.createNewFile();
                    }
                } catch (Exception e){
                    Log.d("XIAOYA_LOG", e.toString());
                }
                // onActivityResult reads this path back for INTENT_ACTION_CAMERA.
                picturePath = outputImage.getAbsolutePath();
                Uri uri = Uri.fromFile(outputImage);
                camera.putExtra("orientation",0);
                camera.putExtra(MediaStore.EXTRA_OUTPUT,uri);
                startActivityForResult(camera, Constant.INTENT_ACTION_CAMERA);
                break;
            case R.id.btn_picture_images:
                // The gallery returns a content URI, which onActivityResult turns into a file
                // path.
                Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                picture.setType("image/*");
                picture.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, Constant.INTENT_ACTION_PICTURE);
                break;
            case R.id.btn_picture_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("XIAOYA_LOG", "resultCode:" + resultCode+",requestCode:" + requestCode);
        if(requestCode == Constant.INTENT_ACTION_PICTURE){
            if(resultCode == RESULT_OK && data != null && data.getData() != null){
                // Resolves the content URI to a file path through the DATA column of the first
                // row.
                // A provider without that column, or with no row, gives no path.
                Cursor c = getContentResolver().query(data.getData(), null, null, null, null);
                int column = c == null ? -1 : c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                String path = column >= 0 && c.moveToNext() ? c.getString(column) : null;
                if(c != null) c.close();
                File file = path == null ? null : new File(path);
                // Nothing is sent if no path was found or the file is no longer on disk.
                if(file != null && file.exists()){
                    Log.d("XIAOYA_LOG",path);
                    Intent intent;
                    // Example: launched with index 2, the path goes out on the comment_pic action
                    // with index 2; launched with no index extra, index is 0 and it goes out on
                    // the userheader action.
                    if(index > 0){
                        intent = new Intent("com.elsavia.xiaoya.action.refresh.comment_pic");
                    } else {
                        intent = new Intent("com.elsavia.xiaoya.action.refresh.userheader");
                    }
                    intent.putExtra("index", index);
                    intent.putExtra("path", path);
                    sendBroadcast(intent);
                }
            }
        } else if(requestCode == Constant.INTENT_ACTION_CAMERA){
            Log.d("XIAOYA_LOG", picturePath);
            // picturePath holds the absolute path stored before the camera launched, or the one
            // restored from saved state if the screen was recreated meanwhile.
            File file = new File(picturePath);
            // the output file is created before launching the camera, so only trust it on success
            if(resultCode == RESULT_OK && file.exists()){
                Intent intent;
                if(index > 0){
                    intent = new Intent("com.elsavia.xiaoya.action.refresh.comment_pic");
                } else {
                    intent = new Intent("com.elsavia.xiaoya.action.refresh.userheader");
                }
                intent.putExtra("index", index);
                intent.putExtra("path", picturePath);
                sendBroadcast(intent);
            }
        }
        // Runs after every result, cancel and failure included, so the chooser never stays open
        // once a picker returns.
        finish();
    }

    /**
     * Asks the system crop activity for a square crop of imageUri whose side is the display width,
     * written back to the same URI, after asking the media scanner to scan that URI.
     */
    private void openCrop(Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        intent.putExtra("outputX", width);
        intent.putExtra("outputY", width);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        Intent intentBc = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intentBc.setData(imageUri);
        this.sendBroadcast(intentBc);

        startActivityForResult(intent, Constant.INTENT_ACTION_CROP);
    }
}
