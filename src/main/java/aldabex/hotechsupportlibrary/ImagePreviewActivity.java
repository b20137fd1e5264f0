/*
 * Full-screen image pager: onCreate inflates the layout, finds the ViewPager and fills it from a
 * string array of image paths passed in the intent. The paths are copied into an ArrayList for
 * FullScreenImageAdapter, and an optional selected position then chooses the first page shown.
 */
package aldabex.hotechsupportlibrary;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class ImagePreviewActivity extends AppCompatActivity {
    private ViewPager viewPager;

    public static final String EXTRA_IMAGE_PATHS = "EXTRA_IMAGE_PATHS";
    public static final String EXTRA_IMAGE_URLS = "EXTRA_IMAGE_URLS";
    public static final String EXTRA_SELECTED_POSITION = "EXTRA_SELECTED_POSITION";

    private FullScreenImageAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        viewPager = (ViewPager) findViewById(R.id.pager);

        if (getIntent().hasExtra(EXTRA_IMAGE_PATHS)) {
            String[] imagePaths = getIntent().getStringArrayExtra(EXTRA_IMAGE_PATHS);
            // With a null or empty array no adapter is set, so the pager stays empty.
            if (imagePaths != null && imagePaths.length > 0) {
                adapter = new FullScreenImageAdapter(this, new ArrayList<String>(Arrays.asList(imagePaths)));
                viewPager.setAdapter(adapter);
            }

            // The selected position is read only inside the image-paths branch.
            if (getIntent().hasExtra(EXTRA_SELECTED_POSITION)) {
                int position = getIntent().getIntExtra(EXTRA_SELECTED_POSITION, 0);
                viewPager.setCurrentItem(position);
            }
        } else if (getIntent().hasExtra(EXTRA_IMAGE_URLS)) {
            //TODO: Implement that we can handle image urls
        }
    }
}
