/*
 * Shows one image, taken either from the database by the IMAGE_ID extra or straight from a file
 * path in IMAGE_URL. The bitmap is decoded within a bound derived from the longer display side. It
 * is then turned according to its EXIF orientation tag before being set on the view.
 */
package com.solvador.time;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvador.time.entities.TimeImage;
import com.dravavik.commons.dialog.ProgressDialogFragment;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.BitmapUtils;
import com.dravavik.commons.util.DateFormats;

import java.io.IOException;

import org.joda.time.format.DateTimeFormatter;

public class SingleImageDetailActivity extends BaseActivity {

    private ProgressDialogFragment imageLoader;
    private TimeImage image;
    private Toolbar toolbar;
    /**
     * Bound for both the width and the height of the decoded bitmap; set in onCreate.
     */
    private int imageSize;

    DateTimeFormatter dateFormatter = DateFormats.getTimeFormatter(true);

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyStatusBarColor() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(AppTheme.getCurrent(this).getPrimaryColor()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppTheme.applyTheme(this);

        setContentView(R.layout.single_image_detail_pager);

        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        applyStatusBarColor();

        imageLoader = ProgressDialogFragment.newInstance();
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

        if (getIntent().hasExtra("IMAGE_ID")) {
            image = getDataManager()
                    .findTimeImageById(getIntent().getLongExtra("IMAGE_ID", -1));
            tvTitle.setText(image.getPositionSummary());
        }

        // Checked after IMAGE_ID, so when both extras are present the file path replaces the
        // database image while the title taken from it stays.
        if (getIntent().hasExtra("IMAGE_URL")) {
            image = new TimeImage();
            image.setImageUrl(getIntent().getStringExtra("IMAGE_URL"));
        }

        // Without an image only the title is shown.
        if (image == null) {
            tvTitle.setText("No image information");
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        // The bound is a third of the longer side above 1500 pixels and otherwise a half:
        // 1080x1920 gives 1920/3 = 640, and 720x1280 gives 1280/2 = 640.
        imageSize = displayHeight > displayWidth ? displayHeight : displayWidth;
        if (imageSize > 1500) {
            imageSize /= 3;
        } else {
            imageSize /= 2;
        }

        ImageView ivImage = (ImageView) findViewById(R.id.imageView);

        int orientation = -1;

        String imagePath = image.getImageUrl();

        Bitmap realImage = null;

        realImage = BitmapUtils.decodeSampled(imagePath, imageSize, imageSize);
        try {
            // ExifInterface reads the tag from the file at imagePath; an IOException leaves
            // orientation at -1.
            orientation = new ExifInterface(imagePath).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // -1 covers both a missing tag and a failed read; in either case the bitmap is shown as
        // decoded.
        if (orientation != -1) {
            ivImage.setImageBitmap(BitmapUtils.rotateByExif(realImage,
                    orientation));
        } else {
            ivImage.setImageBitmap(realImage);
        }
    }
}
