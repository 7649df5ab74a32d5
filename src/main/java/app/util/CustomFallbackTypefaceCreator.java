/*
 * Builds Typefaces with the platform Font, FontFamily and Typeface.CustomFallbackBuilder APIs,
 * from font resources, from content URIs or from a single resource id. The two multi-file paths
 * put every font that loads into one family and skip files that fail with IOException. They return
 * null when no font loaded or when building throws, and otherwise set the typeface style to the
 * family member that styleDistance scores closest to the request. createFromStream and findMatch
 * always throw a RuntimeException.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;

import app.adblock.TypefaceCreatorBase;
import app.font.FontFileInfo;

import app.fontres.FontFileEntry;
import app.fontres.FontFiles;

import java.io.IOException;
import java.io.InputStream;

public final class CustomFallbackTypefaceCreator extends TypefaceCreatorBase {
    /**
     * Maps the Typeface BOLD and ITALIC bits to weight 700 or 400 and to italic or upright slant.
     * It returns the family member with the lowest distance; ties keep the earlier font, because
     * only a strictly lower score replaces the current best.
     */
    public static Font findBestFont(FontFamily family, int style) {
        FontStyle requested = new FontStyle((style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD : FontStyle.FONT_WEIGHT_NORMAL, ((style & Typeface.ITALIC) != 0) ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT);
        Font best = family.getFont(0);
        int bestScore = styleDistance(requested, best.getStyle());
        for (int i = 1; i < family.getSize(); i++) {
            Font candidate = family.getFont(i);
            int score = styleDistance(requested, candidate.getStyle());
            if (score < bestScore) {
                best = candidate;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Scores one point per full 100 weight units apart, plus 2 for a differing slant. Example:
     * bold italic (700, italic) against a 400 upright font scores 3 + 2 = 5, and against a 700
     * upright font scores 2, so the latter wins. Weights less than 100 apart score 0.
     */
    public static int styleDistance(FontStyle a, FontStyle b) {
        return Math.abs(a.getWeight() - b.getWeight()) / 100
                + (a.getSlant() == b.getSlant() ? 0 : 2);
    }

    @Override
    public final Typeface createFromResources(Context appContext, FontFiles fileGroup, Resources res, int style) {
        try {
            FontFamily.Builder builder = null;
            for (FontFileEntry fontFile : fileGroup.entries) {
                try {
                    // Each resource entry becomes one Font with its declared weight, slant,
                    // collection index and variation settings; the first font that loads seeds the
                    // builder.
                    Font font = new Font.Builder(res,fontFile.resourceId)
                            .setWeight(fontFile.weight)
                            .setSlant(fontFile.italic ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                            .setTtcIndex(fontFile.ttcIndex)
                            .setFontVariationSettings(fontFile.variationSettings)
                            .build();
                    if (builder == null) {
                        builder = new FontFamily.Builder(font);
                    } else {
                        builder.addFont(font);
                    }
                } catch (IOException ignored) {
                }
            }
            // Null when the group was empty or every file failed to load.
            if (builder == null) {
                return null;
            }
            FontFamily family = builder.build();
            Font bestFont = findBestFont(family, style);
            // The best member's own style is passed to setStyle instead of the requested style, so
            // the typeface takes the closest style the family actually has.
            return new Typeface.CustomFallbackBuilder(family)
                    .setStyle(bestFont.getStyle())
                    .build();
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public final Typeface createFromUris(Context appContext, FontFileInfo[] fileEntries, int style) {
        ContentResolver resolver = appContext.getContentResolver();
        try {
            FontFamily.Builder builder = null;
            for (FontFileInfo entry : fileEntries) {
                // try-with-resources closes each descriptor when its iteration ends; a null
                // descriptor is skipped, as is a file that throws IOException.
                try (ParcelFileDescriptor fd = resolver.openFileDescriptor(entry.uri, "r", null)) {
                    if (fd == null) {
                        continue;
                    }
                    Font font = new Font.Builder(fd)
                            .setWeight(entry.weight)
                            .setSlant(entry.italic ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                            .setTtcIndex(entry.ttcIndex)
                            .build();
                    if (builder == null) {
                        builder = new FontFamily.Builder(font);
                    } else {
                        builder.addFont(font);
                    }
                } catch (IOException ignored) {
                }
            }
            if (builder == null) {
                return null;
            }
            FontFamily family = builder.build();
            Font bestFont = findBestFont(family, style);
            return new Typeface.CustomFallbackBuilder(family)
                    .setStyle(bestFont.getStyle())
                    .build();
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public final Typeface createFromStream(Context appContext, InputStream is) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    public final Typeface createFromResourceId(Context appContext, Resources res, int id, String path, int style) {
        try {
            // The style argument is not consulted here; the typeface style comes from the font
            // itself.
            Font font = new Font.Builder(res, id).build();
            FontFamily family = new FontFamily.Builder(font).build();
            return new Typeface.CustomFallbackBuilder(family)
                    .setStyle(font.getStyle())
                    .build();
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public final FontFileInfo findMatch(int style, FontFileInfo[] fileEntries) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    public CustomFallbackTypefaceCreator() {
        super(7);
    }
}
