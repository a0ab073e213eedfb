/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.views;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.layout.OverviewCustomizationFragment;
import projekt.launcher.gestures.GestureUtils;
import projekt.launcher.utils.IconPackAdapter;

/**
 * The home screen's options popup, opened at a touch point: the overview actions the settings
 * store in key_overview_items ("action:index"), in index order; the default actions until some
 * are stored. The stand-in has no widget list, so it offers no widgets entry.
 */
public class OptionsPopupView extends AbstractFloatingView {

    public OptionsPopupView(Context context) {
        super(context, null);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFECEFF1);
    }

    /**
     * Launcher3 offers fixed entries here (wallpapers, widgets and home settings) in an arrow
     * popup around the touch point. This stub builds its entries from the stored overview actions
     * and places a plain list with its corner at the touch point.
     */
    public static void showDefaultOptions(Launcher launcher, float x, float y) {
        List<String> items = new ArrayList<>(App.getPrefs().getStringSet("key_overview_items",
                Collections.emptySet()));
        if (items.isEmpty()) {
            for (int i = 0; i < OverviewCustomizationFragment.ACTIONS.length; i++) {
                items.add(OverviewCustomizationFragment.ACTIONS[i] + i);
            }
        }
        items.sort((a, b) -> Integer.compare(Integer.parseInt(a.split(":")[1]),
                Integer.parseInt(b.split(":")[1])));
        List<String> values = Arrays.asList(
                launcher.getResources().getStringArray(R.array.overview_actions_values));
        String[] titles = launcher.getResources().getStringArray(R.array.overview_actions_entries);
        OptionsPopupView popup = new OptionsPopupView(launcher);
        int padding = Utilities.pxFromDp(16, launcher.getResources().getDisplayMetrics());
        for (String item : items) {
            String action = item.split(":")[0];
            int index = values.indexOf(action);
            if (index < 0 || action.equals("widgets")) {
                continue;
            }
            TextView entry = new TextView(launcher);
            entry.setText(titles[index]);
            entry.setTextColor(0xFF263238);
            entry.setPadding(padding, padding, padding, padding);
            entry.setOnClickListener(v -> {
                popup.close(false);
                runAction(launcher, action);
            });
            popup.addView(entry);
        }
        launcher.getDragLayer().addView(popup, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        popup.setX(x);
        popup.setY(y);
        popup.mIsOpen = true;
    }

    /**
     * Runs a tapped overview action. Those that are also gesture actions go through the app's
     * GestureUtils, under a key that is never stored, so that its default, the action, runs.
     */
    private static void runAction(Launcher launcher, String action) {
        try {
            switch (action) {
                case "wallpaper":
                    launcher.startActivity(Intent.createChooser(
                            new Intent(Intent.ACTION_SET_WALLPAPER),
                            launcher.getString(R.string.wallpaper_button_text)));
                    break;
                case "iconpack":
                    onIconPackClicked(launcher.getWorkspace());
                    break;
                case "settings":
                    launcher.startActivity(new Intent(launcher, SettingsActivity.class));
                    break;
                case "system_settings":
                    launcher.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    break;
                default:
                    GestureUtils.handleGesture(launcher, "overview_action", action, "", false, null);
            }
        } catch (ActivityNotFoundException ignored) {
            // Like the gestures: an action that the device cannot run does nothing.
        }
    }

    /** Opens the icon-pack list over the launcher; its back and store rows close it. */
    public static void onIconPackClicked(View view) {
        Launcher launcher = Launcher.getLauncher(view.getContext());
        RecyclerView list = new RecyclerView(launcher);
        list.setLayoutManager(new LinearLayoutManager(launcher));
        AlertDialog[] dialog = new AlertDialog[1];
        list.setAdapter(new IconPackAdapter(launcher, () -> dialog[0].dismiss()));
        dialog[0] = new AlertDialog.Builder(launcher)
                .setTitle(R.string.icon_pack_button_text)
                .setView(list)
                .show();
    }

    @Override
    protected void handleClose(boolean animate) {
        mIsOpen = false;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
