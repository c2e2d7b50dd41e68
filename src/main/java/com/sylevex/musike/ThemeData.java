/*
 * Builds a shared, static list of selectable themes, each of which is a named set of background
 * images. InitThemeData must run before getThemes, which otherwise returns null; each call
 * replaces the list and reads the custom images again. Built-in themes point to drawable
 * resources. The Custom theme instead holds file paths that StorageUtil supplies.
 */
package com.sylevex.musike;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class ThemeData {

    public String mThemeId;
    public String mThemeName;
    /**
     * Set only for built-in themes; for Custom it stays null and mThemeImagePath is used instead,
     * so mIsInBuilt tells which of the two lists is filled.
     */
    public ArrayList<Integer> mThemeImageResources;
    public ArrayList<String>  mThemeImagePath;
    public boolean mIsInBuilt;

    /**
     * Static state shared by every caller; it is null until InitThemeData runs.
     */
    public static ArrayList<ThemeData> themeData;

    /**
     * A new list is created first, so a second call discards the earlier themes rather than
     * appending duplicates.
     */
    public static void InitThemeData(Context context) {
        themeData = new ArrayList<ThemeData>();
        InitInbuiltThemes(context);

        InitDownloadThemes();
    }

    /**
     * The five built-in themes are added first and Custom is added last, so Custom always sits at
     * index 5 after initialisation.
     */
    private static void InitInbuiltThemes(Context context) {
        ThemeData theme = new ThemeData();
        theme.mThemeId = "Colors";
        theme.mThemeName = "Colors";
        theme.mIsInBuilt = true;
        theme.mThemeImageResources = new ArrayList<Integer>();
        theme.mThemeImageResources.add(R.drawable.color_1);
        theme.mThemeImageResources.add(R.drawable.color_2);
        theme.mThemeImageResources.add(R.drawable.color_3);
        theme.mThemeImageResources.add(R.drawable.color_4);
        theme.mThemeImageResources.add(R.drawable.color_5);
        themeData.add(theme);

        theme = new ThemeData();
        theme.mThemeId = "Women";
        theme.mThemeName = "Women";
        theme.mIsInBuilt = true;
        theme.mThemeImageResources = new ArrayList<Integer>();
        theme.mThemeImageResources.add(R.drawable.woman_1);
        theme.mThemeImageResources.add(R.drawable.woman_2);
        theme.mThemeImageResources.add(R.drawable.woman_3);
        theme.mThemeImageResources.add(R.drawable.woman_4);
        theme.mThemeImageResources.add(R.drawable.woman_5);
        themeData.add(theme);

        theme = new ThemeData();
        theme.mThemeId = "Men";
        theme.mThemeName = "Men";
        theme.mIsInBuilt = true;
        theme.mThemeImageResources = new ArrayList<Integer>();
        theme.mThemeImageResources.add(R.drawable.man_1);
        theme.mThemeImageResources.add(R.drawable.man_2);
        theme.mThemeImageResources.add(R.drawable.man_3);
        theme.mThemeImageResources.add(R.drawable.man_4);
        theme.mThemeImageResources.add(R.drawable.man_5);
        themeData.add(theme);

        theme = new ThemeData();
        theme.mThemeId = "Nature";
        theme.mThemeName = "Nature";
        theme.mIsInBuilt = true;
        theme.mThemeImageResources = new ArrayList<Integer>();
        theme.mThemeImageResources.add(R.drawable.nature_1);
        theme.mThemeImageResources.add(R.drawable.nature_2);
        theme.mThemeImageResources.add(R.drawable.nature_3);
        theme.mThemeImageResources.add(R.drawable.nature_4);
        theme.mThemeImageResources.add(R.drawable.nature_5);
        themeData.add(theme);

        theme = new ThemeData();
        theme.mThemeId = "Texture";
        theme.mThemeName = "Texture";
        theme.mIsInBuilt = true;
        theme.mThemeImageResources = new ArrayList<Integer>();
        theme.mThemeImageResources.add(R.drawable.texture_1);
        theme.mThemeImageResources.add(R.drawable.texture_2);
        theme.mThemeImageResources.add(R.drawable.texture_3);
        theme.mThemeImageResources.add(R.drawable.texture_4);
        theme.mThemeImageResources.add(R.drawable.texture_5);
        themeData.add(theme);

        // Custom images are read only here, so images imported later do not appear until
        // InitThemeData runs again.
        StorageUtil storageUtil = new StorageUtil(context);
        ArrayList<String> importedImages = storageUtil.getCustomThemeImages();

        theme = new ThemeData();
        theme.mThemeId = "Custom";
        theme.mThemeName = "Custom";
        theme.mIsInBuilt = false;

        // With no imported images, the path list becomes a single null entry, so Custom always has
        // exactly one path and readers must handle that null.
        if (importedImages == null || importedImages.isEmpty()) {
            Log.d("ThemeLoader12", "is null");
            importedImages = new ArrayList<>();
            importedImages.add(null);
        }

        // Only the first imported image is kept when there are several
        if (importedImages.size() != 1) {
            // For example, the imported paths [a, b, c] become a new list [a].
            theme.mThemeImagePath = new ArrayList<String>();
            theme.mThemeImagePath.add(importedImages.get(0));
        } else {
            // A single-entry list is stored as the same object that getCustomThemeImages returned.
            theme.mThemeImagePath = importedImages;
        }
        themeData.add(theme);
    }

    private static void InitDownloadThemes() {
    }


    /**
     * Returns the fourth image of the built-in Colors theme.
     */
    public static int getDefaultCustomImage() {
        return R.drawable.color_4;
    }

    /**
     * Returns the live shared list rather than a copy, so changes made by callers affect every
     * other reader.
     */
    public static ArrayList<ThemeData> getThemes() {
        return themeData;
    }
}
