/*
 * Supplies a ViewPager with one full-screen ImageView for each path in imagePaths. instantiateItem
 * reads the file's dimensions, picks a power-of-two sample size, decodes the bitmap at that size
 * and adds the view to the container, and destroyItem removes it again. The view itself is the
 * page key, which isViewFromObject compares by identity.
 */
package aldabex.hotechsupportlibrary;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one image file each, fitted to the screen.
 */
public class FullScreenImageAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<String> imagePaths;

    public FullScreenImageAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Camera photos are decoded at a reduced size no smaller than the screen, to spare memory.
        String path = imagePaths.get(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int sampleSize = 1;
        // Doubles while both halved sides still cover the screen. For a 4000x3000 file on a
        // 1080x720 screen, 2000>=1080 and 1500>=720 give 2, then 1000<1080 stops the loop, so the
        // file is decoded at 2000x1500.
        while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
                && options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
