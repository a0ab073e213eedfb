package projekt.launcher.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.LauncherAppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import projekt.launcher.Apps;
import projekt.launcher.IconPacks;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;

@RunWith(RobolectricTestRunner.class)
public class IconSmoke {
    @Test
    public void smoke() throws Exception {
        Apps.install(RuntimeEnvironment.getApplication(), "Clock", "Camera", "Phone");
        IconPacks.install(RuntimeEnvironment.getApplication());
        ProjektLauncher launcher = Robolectric.buildActivity(ProjektLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        IconsHandler h = LauncherAppState.INSTANCE.mIconsHandler;
        System.out.println("packs " + h.getAllIconPacks().first + h.getAllIconPacks().second);
        IconsHandler.IconPack p = h.loadIconPack(IconPacks.PACKAGE);
        System.out.println("comps " + p.components + " backs " + p.iconBacks + " mask " + p.iconMask + " scale " + p.scale + " shader " + (p.shader == null ? null : p.shader.shaders.size()));
        System.out.println("drawables " + h.getAllDrawables(IconPacks.PACKAGE));
        System.out.println("clock " + h.loadDrawable(IconPacks.PACKAGE, "clock"));
        System.out.println("gen " + h.getIconForComponent(new ComponentName("org.example.phone", "org.example.phone.Main")));
        ViewGroup ws = launcher.findViewById(R.id.workspace_icons);
        for (int i = 0; i < ws.getChildCount(); i++) System.out.println("ws " + ((TextView) ws.getChildAt(i)).getText());
        ViewGroup d = launcher.findViewById(R.id.apps_view);
        System.out.println("drawer " + d.getChildCount());
    }
}
