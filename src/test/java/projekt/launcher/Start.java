/*
 * Runs the launcher end to end for a visual check. It installs four apps, a banded wallpaper and
 * the icon pack, a calendar provider and a local weather server, then starts the launcher through
 * the HOME intent. It plays the intro, then shows the launcher and the settings. For each screen,
 * show() idles the main looper, prints the visible texts and writes a PNG under target/. The
 * screens are built in a fixed order because each next one comes from the intent the previous one
 * recorded.
 */
package projekt.launcher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.providers.calendar.CalendarProvider;

import openweathermap.WeatherServer;

import org.junit.Test;
import projekt.launcher.activities.IntroActivity;
import projekt.launcher.activities.SettingsActivity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import projekt.launcher.utils.weather.OpenWeatherMapApi;

/**
 * The start: does the host's part as Android would. App is created, the HOME intent starts the
 * launcher; each screen's visible texts are printed and a PNG of it is saved under target/.
 * README's start command runs it; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi", instrumentedPackages = "com.airbnb.lottie")
public class Start {

    /**
     * Fails if target/ is missing, because show() writes its PNGs there without creating the
     * directory.
     */
    @Test
    public void start() throws Exception {
        // A device has apps installed; the settings' previews show some of them.
        Apps.install(RuntimeEnvironment.getApplication(), "Clock", "Camera", "Phone", "Mail");
        // It has a wallpaper: a few coloured bands, at the screen's size.
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(wallpaper(822, 1782));
        IconPacks.install(RuntimeEnvironment.getApplication());
        // The device's calendar and the weather service, as stand-ins; the weather setting points
        // at this machine.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        App.getPrefs().edit().putString(OpenWeatherMapApi.PREF_BASE_URL,
                WeatherServer.start().baseUrl()).apply();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0);
        System.out.println("HOME resolves to " + info.activityInfo.name);
        // setup() runs the first start, which records the intro as the next started activity.
        Activity launcher = Robolectric.buildActivity(ProjektLauncher.class, home).setup().get();

        // The first start shows the intro; it plays (one idle runs it all), then the launcher shows.
        Intent introIntent = Shadows.shadowOf(launcher).getNextStartedActivity();
        Activity intro = Robolectric.buildActivity(IntroActivity.class, introIntent).setup().get();
        // The Lottie composition loads asynchronously, so this waits up to 250 tries of 20 ms,
        // about 5 seconds, idling the main looper to deliver it. If it is still missing after
        // that, the intro is shown anyway.
        for (int i = 0; i < 250 && ((LottieAnimationView) intro.findViewById(R.id.animation_view)).getComposition() == null; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        show("intro", intro);
        System.out.println("intro finished: " + intro.isFinishing());
        Windows.show(launcher);
        show("launcher", launcher);

        // The settings open from the launcher.
        launcher.startActivity(new Intent(launcher, SettingsActivity.class));
        // startActivity only records the intent under Robolectric, so the settings activity is
        // built from that record.
        Intent settingsIntent = Shadows.shadowOf(launcher).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        show("settings", settings);
    }

    static void show(String name, Activity activity) throws IOException {
        // Idling first runs pending layout and posted work so the texts and the drawing are
        // current.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(root, "  ");
        // Throws if the decor view has not been laid out, since createBitmap rejects a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String path = "target/start-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }

    private static void printTexts(View view, String indent) {
        // Skips INVISIBLE and GONE subtrees whole, so their texts are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed on unchanged, so the output is flat, not nested by depth.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    /** Vertical bands in four colours, so the wallpaper's colours and blur can be told apart. */
    static Bitmap wallpaper(int width, int height) {
        Bitmap wallpaper = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] colors = {0xFF3F51B5, 0xFF009688, 0xFFFFC107, 0xFFE91E63};
        Canvas canvas = new Canvas(wallpaper);
        for (int i = 0; i < colors.length; i++) {
            canvas.save();
            // Multiplying before dividing keeps the last band ending exactly at the width: for 822
            // the bands are 0–205, 205–411, 411–616 and 616–822.
            canvas.clipRect(width * i / colors.length, 0, width * (i + 1) / colors.length, height);
            // save() and restore() limit each clip to its own band; without them the clips would
            // stack and later bands would draw nothing.
            canvas.drawColor(colors[i]);
            canvas.restore();
        }
        return wallpaper;
    }
}
