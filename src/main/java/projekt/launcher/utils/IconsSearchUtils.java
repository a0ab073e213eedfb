/*
 * Filters the default and icon-pack icon name lists for the icon chooser's grid and passes both
 * results to its adapter. An empty query returns each full list behind a leading null entry, and
 * the pack list stays empty when there are no pack icons; any other query keeps only names
 * containing it.
 */
package projekt.launcher.utils;

import java.util.ArrayList;
import java.util.List;

import projekt.launcher.activities.ChooseIconActivity;

public class IconsSearchUtils {

    public static void filterIcons(String query, List<String> iconPackIcons,
                                   List<String> defaultIcons, ChooseIconActivity.GridAdapter adapter) {
        List<String> defaultIconsFiltered = new ArrayList<>();
        List<String> iconPackIconsFiltered = new ArrayList<>();

        final boolean iconPacksIsNull = iconPackIcons == null;
        final boolean iconPacksIsEmpty = (iconPacksIsNull || iconPackIcons.isEmpty());

        // query must not be null, or isEmpty throws.
        if (query.isEmpty()) {
            defaultIconsFiltered.clear();
            defaultIconsFiltered.add(null);
            defaultIconsFiltered.addAll(defaultIcons);

            iconPackIconsFiltered.clear();
            if (!iconPacksIsEmpty) {
                iconPackIconsFiltered.add(null);
                iconPackIconsFiltered.addAll(iconPackIcons);
            }

        } else {
            // Replace spaces if any
            String searchQuery = query.replaceAll(" ", "_");

            // Spaces become underscores, so "app drawer" matches names containing "app_drawer";
            // matching is case-sensitive.
            defaultIconsFiltered.clear();
            iconPackIconsFiltered.clear();

            if (iconPacksIsEmpty) {
                // filter default icons only
                collectMatches(defaultIcons, defaultIconsFiltered, searchQuery);

            } else {
                // filter default & icon pack icons
                defaultIconsFiltered.clear();
                iconPackIconsFiltered.clear();

                collectMatches(defaultIcons, defaultIconsFiltered, searchQuery);
                collectMatches(iconPackIcons, iconPackIconsFiltered, searchQuery);
            }
        }
        // iconPacksIsNull lets the adapter tell a missing pack list from an empty one.
        adapter.setFilteredIcons(
                defaultIconsFiltered,
                iconPackIconsFiltered,
                iconPacksIsNull, query
        );
    }

    /**
     * Null entries are skipped, so search results never contain null.
     */
    public static void collectMatches(List<String> source, List<String> destination, String query) {
        for (String icon : source) {
            if (icon == null) continue;
            if (icon.contains(query)) destination.add(icon);
        }
    }
}
