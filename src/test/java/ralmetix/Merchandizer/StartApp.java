package ralmetix.Merchandizer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ralmetix.AndroidHelper.preferences.PreferenceHelper;
import stubserver.StubServer;

/**
 * The README's start command (not one of the tests: its name is outside surefire's test patterns):
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the server stand-in on a free local port and runs the manifest's launcher under Robolectric
 * through ProjectApplication, on a device where the app ran before, its permissions were granted and
 * the admin settings point webserverAddress at the stand-in. Prints the texts the first screen shows
 * and saves its picture to target/start-screen.png (Robolectric's native graphics draw the widgets
 * and text; its default legacy mode would draw only the backgrounds).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StubServer server = StubServer.start(0, new File("stubs/server/sample-data.json"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            String address = "http://127.0.0.1:" + server.getPort() + "/v6/clients";
            PreferenceHelper.editPreference(app, "webserverAddress", address);
            PreferenceHelper.editPreference(app, "PREFERENCE_REGION_SELECTED", true);
            CommonHelper.getDBManager(app).createDataBase();
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "READER-1");
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(first, launcher).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View root = screen.getWindow().getDecorView();
            File png = new File("target/start-screen.png");
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            System.out.println();
            System.out.println("Application: " + app.getClass().getName() + ", server stand-in: " + address);
            System.out.println("First screen: " + first.getName() + " shows:");
            for (String text : visibleTexts(root))
                System.out.println("  " + text);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** The texts of the shown text views, in layout order; an empty field shows its hint. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown())
            return texts;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0)
                texts.add(text.getText().toString());
            else if (text.getHint() != null)
                texts.add("[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
