/*
 * Shows at most two screens: the launcher activity and, when it starts another, that one. For
 * each, it runs the main looper fifty times with 20 ms pauses, about one second, then walks the
 * visible view tree for non-empty texts and draws the decor view to a bitmap.
 */
package lmsstub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.call.history.DashboardActivity;
import com.android.call.history.Pref;
import com.android.call.history.constants.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import retrofit2.Retrofit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (see README): starts the stub LMS server on 127.0.0.1, points the app's
 * server setting at it, opens the launcher activity under Robolectric and prints the texts of each
 * screen it shows, saving a PNG of each in target/start/. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Retrofit delivers on the main looper only on a VM named Dalvik.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);

        LmsStubServer server = LmsStubServer.start();
        try {
            Pref.setValue(RuntimeEnvironment.getApplication(), AppConstants.SERVER_URL, server.baseUrl());
            shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.TELEPHONY_SERVICE)).setLine1Number("9876500000");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
            String login = System.getProperty("login", "");
            if (!login.isEmpty()) {
                Pref.setValue(RuntimeEnvironment.getApplication(), AppConstants.LOGIN_TYPE, login);
            }
            Activity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            show(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get());
            }
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity) throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root);
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(screen saved as " + png.getPath() + ")");
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            System.out.println("(no PNG: " + e + ")");
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
