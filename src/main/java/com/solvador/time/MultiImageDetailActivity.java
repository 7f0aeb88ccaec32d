/*
 * Shows a record's images one per page in a ViewPager. onCreate loads the image list once, derives
 * a decode size from the screen and installs an adapter whose pages createPage builds only when
 * the pager asks for them. Each page shows the image's position summary above the bitmap, decoded
 * from its file and turned to match its EXIF orientation.
 */
package com.solvador.time;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvador.time.entities.TimeImage;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.BitmapUtils;

import java.io.IOException;
import java.util.List;

/**
 * Shows the images of the record in "TIME_RECORD_ID" in a swipeable pager, starting at the image in
 * "IMAGE_ID" when given; each page is decoded and rotated like SingleImageDetailActivity does.
 */
public class MultiImageDetailActivity extends BaseActivity {

    /**
     * Loaded once in onCreate; the adapter reads it by position for both the page count and each
     * page.
     */
    private List<TimeImage> images;
    /**
     * Used as both the width and the height bound when a page decodes its bitmap.
     */
    private int imageSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppTheme.applyTheme(this);

        images = getDataManager().findTimeImagesByRecordId(getIntent().getLongExtra("TIME_RECORD_ID", -1));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The same size rule as SingleImageDetailActivity: the longer screen side, divided by 3
        // above 1500 pixels and by 2 otherwise.
        imageSize = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
        // For example, a 1920 by 1080 screen gives 1920, which is above 1500, so the size is 640;
        // a 1280 by 720 screen gives 1280, divided by 2, also 640.
        imageSize /= imageSize > 1500 ? 3 : 2;

        ViewPager pager = new ViewPager(this);
        // The page view itself is the key object, so isViewFromObject compares by identity and
        // destroyItem removes that same view.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = createPage(images.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Without IMAGE_ID the default -1 matches no key and the pager stays on page 0. The long
        // is boxed to a Long for equals.
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).get_primeKey().equals(getIntent().getLongExtra("IMAGE_ID", -1))) {
                pager.setCurrentItem(i);
            }
        }
        setContentView(pager);
    }

    private View createPage(TimeImage image) {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);

        TextView tvTitle = new TextView(this);
        tvTitle.setText(image.getPositionSummary());
        page.addView(tvTitle);

        String imagePath = image.getImageUrl();
        // imageSize bounds both sides of the decoded bitmap.
        Bitmap realImage = BitmapUtils.decodeSampled(imagePath, imageSize, imageSize);
        // -1 means no orientation is known. It is also the default when the tag is absent and
        // stays when reading EXIF fails, and then the bitmap is shown as decoded.
        int orientation = -1;
        try {
            // The ExifInterface constructor throws IOException when the file cannot be read.
            orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ImageView ivImage = new ImageView(this);
        ivImage.setImageBitmap(orientation != -1 ? BitmapUtils.rotateByExif(realImage, orientation) : realImage);
        page.addView(ivImage);
        return page;
    }
}
