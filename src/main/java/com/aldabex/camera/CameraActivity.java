/*
 * Shows a full-screen still-picture camera, saves the JPEG it captures and returns the saved
 * file's path to the caller as the activity result. onCreate reads the optional username and
 * folder extras and wires up the camera listener and three touch-driven buttons. A capture tap
 * leads to onPictureTaken, which passes the bytes to savePicture. savePicture writes the file,
 * sets RESULT_OK and finishes the activity. onResume and onPause start and stop the camera preview
 * in step with the activity.
 */
package com.aldabex.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.SessionType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends AppCompatActivity {
    /**
     * Intent extra keys the caller sets. The username becomes a filename prefix and the folder
     * becomes a directory under external storage. The question id is passed back unchanged in the
     * result.
     */
    public static final String EXTRA_USERNAME = "gr.ralmetix.extra.Username";
    public static final String EXTRA_APPLICATION_FOLDER = "gr.ralmetix.extra.Application_Folder";
    public static final String EXTRA_QUESTION_ID = "EXTRA_QUESTION_ID";
    CameraView mCameraView;
    ImageView mCaptureButton;
    ImageView flashButton;
    ImageView facingButton;
    /**
     * Both fields stay null when the caller omits the extra, and savePicture handles null the same
     * way as an empty string.
     */
    private String applicationFolder;
    private String username;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_camera);
        username = getIntent().getStringExtra(EXTRA_USERNAME);
        applicationFolder = getIntent().getStringExtra(EXTRA_APPLICATION_FOLDER);
        mCaptureButton = (ImageView) findViewById(R.id.captureButton);
        mCameraView = (CameraView) findViewById(R.id.camera);
        try {
            // Sets up a still-picture session with output cropping turned off. A failure here only
            // shows a toast, so the activity still opens, but without the listener.
            mCameraView.setSessionType(SessionType.PICTURE);
            mCameraView.setCropOutput(false);

            mCameraView.addCameraListener(new CameraListener() {
                @Override
                public void onCameraOpened(CameraOptions options) {
                }

                @Override
                public void onPictureTaken(byte[] jpeg) {
                    // The JPEG bytes are saved at once, and savePicture finishes the activity
                    // after a successful write.
                    savePicture(jpeg);
                }

                @Override
                public void onVideoTaken(File video) {
                    super.onVideoTaken(video);
                }
            });
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Failed to open Camera.Please close other camera apps", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
        flashButton = (ImageView) findViewById(R.id.flashButton);
        facingButton = (ImageView) findViewById(R.id.facingButton);
        // Returning true consumes every event, so ACTION_UP reaches this listener. Pressing
        // shrinks the button, and releasing restores it and takes the picture.
        mCaptureButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Handle touch feedback
                handleViewTouchFeedback(view, motionEvent);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mCameraView.capturePicture();
                        break;
                }
                return true;
            }
        });
        flashButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Handle touch feedback
                handleViewTouchFeedback(view, motionEvent);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Any flash mode other than OFF is switched to OFF. Repeated taps
                        // therefore alternate between OFF and ON, each with its matching icon.
                        if (mCameraView.getFlash() == Flash.OFF) {
                            mCameraView.setFlash(Flash.ON);
                            changeViewImageResource((ImageView) view, R.drawable.ic_flash_on_black_24dp);
                        } else {
                            mCameraView.setFlash(Flash.OFF);
                            changeViewImageResource((ImageView) view, R.drawable.ic_flash_off_black_24dp);
                        }
                        break;
                }
                return true;
            }
        });
        facingButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Handle touch feedback
                handleViewTouchFeedback(view, motionEvent);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Toggles between the front and back lens, and the icon shown afterwards
                        // matches the lens now in use.
                        if (mCameraView.getFacing() == Facing.FRONT) {
                            mCameraView.setFacing(Facing.BACK);
                            changeViewImageResource((ImageView) view, R.drawable.ic_switch_camera_black_24dp);
                        } else {
                            mCameraView.setFacing(Facing.FRONT);
                            changeViewImageResource((ImageView) view, R.drawable.ic_facing_front);
                        }
                        break;
                }
                return true;
            }
        });
        // Matches the facing icon to the lens the view starts on, because the toggle listener only
        // updates the icon after a tap.
        setFacingImageBasedOnCamera();
    }

    private void setFacingImageBasedOnCamera() {
        if (mCameraView.getFacing() == Facing.FRONT) {
            facingButton.setImageResource(R.drawable.ic_facing_front);
        } else {
            facingButton.setImageResource(R.drawable.ic_switch_camera_black_24dp);
        }
    }

    public void savePicture(byte[] data) {

        try {

            try {
                // The default name is the current milliseconds plus .jpg. With username u it
                // becomes u_<millis>.jpg instead.
                String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
                if (username != null && !username.equalsIgnoreCase(""))
                    filename = username + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                String finalPath = null;
                Context mContext = getApplicationContext();
                FileOutputStream outStream;
                // A non-empty folder extra selects a subfolder of the external storage root,
                // created with its parents if it is absent. Otherwise the file goes to app-private
                // storage.
                if (applicationFolder != null && !applicationFolder.equalsIgnoreCase("")) {
                    File exportFolder;
                    File exportFile;
                    String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                    exportFolder = new File(root + File.separator + applicationFolder);
                    if (!exportFolder.exists())
                        exportFolder.mkdirs();
                    exportFile = new File(exportFolder, filename);

                    finalPath = exportFile.getAbsolutePath();

                    if (!exportFile.exists()) {
                        exportFile.createNewFile();
                    }
                    outStream = new FileOutputStream(exportFile);
                } else {
                    // The path is built by hand from getFilesDir because openFileOutput writes
                    // into that directory but returns only a stream.
                    finalPath = mContext.getFilesDir().getAbsolutePath() + "/" + filename;
                    outStream = openFileOutput(filename, Context.MODE_PRIVATE);
                }

                /*
                write to file
                 */
                try {
                    // The finally block closes the stream even when the write fails, and that
                    // failure then falls through to the IOException handler below.
                    outStream.write(data);
                    outStream.flush();
                } finally {
                    outStream.close();
                }
                Log.d("", "onPictureTaken - wrote bytes: " + data.length);
                Log.d("", finalPath);
                // The result carries the absolute path, the bare file name and the caller's status
                // extra echoed back (0 when absent). The question id is copied only when the
                // caller supplied one.
                Intent resIntent = new Intent();
                resIntent.putExtra("filePath", finalPath);
                resIntent.putExtra("fileName", filename);
                resIntent.putExtra("status", getIntent().getIntExtra("status", 0));
                if (this.getIntent().hasExtra(EXTRA_QUESTION_ID))
                    resIntent.putExtra(EXTRA_QUESTION_ID, this.getIntent().getSerializableExtra(EXTRA_QUESTION_ID));
                setResult(RESULT_OK, resIntent);
                finish();

            } catch (FileNotFoundException e) {
                // On a write failure the error is only logged. No result is set and the activity
                // stays open on the camera.
                Log.e("", "File not found", e);
            } catch (IOException e) {
                Log.e("", "IOException", e);
            }


            Log.d("", "onPictureTaken - jpeg");
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Scales the view to 88% on press and back to full size on release, each over 300 ms with an
     * overshoot. Other actions, such as moves, are ignored.
     */
    boolean handleViewTouchFeedback(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownAnimation(view);
                break;
            case MotionEvent.ACTION_UP:
                touchUpAnimation(view);
                break;
        }
        return true;
    }

    void touchDownAnimation(View view) {
        view.animate()
                .scaleX(0.88f)
                .scaleY(0.88f)
                .setDuration(300)
                .setInterpolator(new OvershootInterpolator())
                .start();
    }

    void touchUpAnimation(View view) {
        view.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(300)
                .setInterpolator(new OvershootInterpolator())
                .start();
    }

    /**
     * Spins the icon one full turn in 400 ms and swaps the drawable 120 ms in, so the change
     * happens mid-spin. Rotation is reset to 0 first so each spin starts upright, even if an
     * earlier spin was still running.
     */
    void changeViewImageResource(final ImageView imageView, final @DrawableRes int resId) {

        imageView.setRotation(0);
        imageView.animate().rotationBy(360)
                .setDuration(400)
                .setInterpolator(new OvershootInterpolator())
                .start();

        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {

                imageView.setImageResource(resId);

            }
        }, 120);

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The preview starts on every resume and stops on pause before super.onPause, so the
            // camera is stopped whenever the activity leaves the foreground.
            mCameraView.start();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Failed to open Camera", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        mCameraView.stop();
        super.onPause();
    }

}
