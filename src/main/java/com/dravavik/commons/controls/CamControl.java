/*
 * Compound control that lets the user take or pick an image and then shows it, switching between a
 * row of take options and an image frame. Button clicks are forwarded to the hosting Context,
 * which init casts to CamControlListener; the cast throws ClassCastException for a context that
 * does not implement that interface. capturedPath decides whether the camera and file buttons ask
 * for a retake or choice against an existing capture or start fresh. setImageViewMode loads,
 * orients and shows a file and clears photoDeleted, while the delete button sets photoDeleted and
 * brings back the take options.
 */
package com.dravavik.commons.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravavik.commons.AppResources;
import com.dravavik.commons.util.BitmapUtils;

import java.io.File;
import java.io.IOException;

public class CamControl extends LinearLayout{

    private FrameLayout imageFrame;
    private LinearLayout takeOptionsLayout;
    public String imagePath;
    private ImageView imageView;
    private ImageButton deleteButton;
    private boolean photoDeleted = false;
    /**
     * When non-null, the camera and file buttons pass this path to onRetakePhoto or onChooseFile
     * instead of calling onTakePhoto or onPickFile.
     */
    public String capturedPath = null;

    private CamControlListener listener;
    public CamControl(Context context) {
        super(context);
        init(context);
    }

    public CamControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the inflated layout's own root layout parameters are not applied;
        // addView then gives it this LinearLayout's default parameters.
        LinearLayout control = (LinearLayout) inflater.inflate(AppResources.Layouts.camcontrol, null);
        addView(control);
        bindViews(control);
        listener = (CamControlListener)context;
    }
    public interface CamControlListener{
        void onRetakePhoto(String imagePath);
        void onImageClick(String imagePath);
        void onChooseFile(String imagePath);
        void onTakePhoto();
        void onPickFile();
    }
    public interface ImageClickListener{
        void onImageTapped(String imagePath);
    }

    private void bindViews(LinearLayout control){
        imageFrame = (FrameLayout)control.findViewById(AppResources.Ids.m_flViewImage);
        imageView = (ImageView) control.findViewById(AppResources.Ids.m_ivViewImage);
        deleteButton = (ImageButton) control.findViewById(AppResources.Ids.ibDeleteImage);

        ImageButton takePhoto = (ImageButton) control.findViewById(AppResources.Ids.m_ibtCamera);
        ImageButton addFile = (ImageButton) control.findViewById(AppResources.Ids.m_ibtFile);
        takeOptionsLayout = (LinearLayout) control.findViewById(AppResources.Ids.llTake);

        takePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (capturedPath != null)
                    listener.onRetakePhoto(capturedPath);
                else{
                    listener.onTakePhoto();
                }
            }
        });

        addFile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (capturedPath != null)
                    listener.onChooseFile(capturedPath);
                else {
                    listener.onPickFile();
                }

            }
        });


        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag and visibility change; imagePath and capturedPath keep their
                // values, and isPhotoDeleted() reports the removal until setImageViewMode shows an
                // image again.
                photoDeleted = true;
                showTakeOptions();
            }
        });

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tap is forwarded only when the stored path still points to an existing file.
                if (imagePath!=null) {
                    File file = new File(imagePath);
                    if (file.exists()) {
                        if (listener != null) {
                            listener.onImageClick(imagePath);
                        }
                    }
                }


            }
        });
    }



    private void showTakeOptions(){
        takeOptionsLayout.setVisibility(View.VISIBLE);
        imageFrame.setVisibility(View.GONE);
    }

    private void setViewImageMode(Bitmap bitmap){
        takeOptionsLayout.setVisibility(View.GONE);
        imageFrame.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
        imageView.invalidate();
    }

    public boolean isPhotoDeleted(){
        return photoDeleted;
    }

    /**
     * imagePath is updated even for a null or missing file, but then the views and photoDeleted
     * stay as they were.
     */
    public void setImageViewMode( String filePath){
        imagePath = filePath;
        if (filePath!=null) {
            File imageFile = new File(filePath);
            if (imageFile.exists()) {

                Bitmap bitmap = BitmapUtils.decodeFile(imageFile.getAbsolutePath());
                // -1 means no orientation: getAttributeInt returns it when the tag is absent, and
                // it stays when reading the EXIF data throws, so the bitmap is then shown
                // unrotated.
                int exifOrientation = -1;
                try {
                    ExifInterface exif = new ExifInterface(filePath);
                    exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (exifOrientation != -1) {
                    Bitmap rotatedBitmap = BitmapUtils.rotateByExif(bitmap, exifOrientation);
                    setViewImageMode(rotatedBitmap);
                } else
                    setViewImageMode(bitmap);
                photoDeleted = false;
            }
        }

    }
}
