/*
 * Reads the wallpaper_layout XML resource into a WallpaperLayout by pull-parsing its start tags. A
 * Wallpaper tag sets the layout size, and each Image tag adds one LayerImage in document order.
 * Any other tag is skipped. A parse or read error ends parsing early, but the layout built so far
 * is still returned, never null.
 */
package com.velnenor.runtimeskinning.livewallpaper.wallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;

import com.velnenor.runtimeskinning.livewallpaper.R;
import com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.rendering.Scene;
import com.velnenor.runtimeskinning.livewallpaper.utils.WpLog;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WallpaperLoader {

    private static final String XML_WALLPAPER = "Wallpaper";
    private static final String XML_IMAGE = "Image";

    /**
     * Private constructor to prevent instantiation of class with only static methods.
     */
    private WallpaperLoader() {

    }

    /**
     * Loads and parses the wallpaper layout XML
     * <Wallpaper>
     * <Image src="" layer="" x="" y="" scale="" canParallax="" />
     * </Wallpaper>
     *
     * @param context Context for accessing resources
     * @return a complete wallpaper layout
     */
    public static WallpaperLayout loadWallpaper(Context context) {

        WallpaperLayout layout = new WallpaperLayout();

        // try-with-resources closes the parser on both normal and exceptional exit.
        try (XmlResourceParser layoutParser = context.getResources().getXml(R.xml.wallpaper_layout)) {

            // next() returns the event it moved to, so the getEventType check below sees that same
            // event.
            while (layoutParser.next() != XmlPullParser.END_DOCUMENT) {

                if (layoutParser.getEventType() == XmlPullParser.START_TAG) {

                    final String tagName = layoutParser.getName();
                    if (XML_WALLPAPER.equals(tagName)) {
                        TypedArray array =
                                context.obtainStyledAttributes(layoutParser, R.styleable.Wallpaper);

                        // getDimension converts units such as dp to pixels. A missing attribute
                        // yields UNSPECIFIED_SIZE, which the renderer replaces with the surface
                        // size. A later Wallpaper tag overwrites an earlier size.
                        float layoutWidth = array.getDimension(R.styleable.Wallpaper_width,
                                WallpaperLayout.UNSPECIFIED_SIZE);
                        float layoutHeight = array.getDimension(R.styleable.Wallpaper_height,
                                WallpaperLayout.UNSPECIFIED_SIZE);

                        layout.setSize(layoutWidth, layoutHeight);

                        // Each TypedArray is recycled once its values have been read.
                        array.recycle();
                    } else if (XML_IMAGE.equals(tagName)) {
                        TypedArray array =
                                context.obtainStyledAttributes(layoutParser, R.styleable.Image);

                        // Defaults for absent attributes are: src 0, layer 5
                        // (Scene.DEFAULT_DEPTH), x and y 0, scale 1.0 and parallax enabled. The
                        // layer is not range-checked here.
                        LayerImage layerImage = new LayerImage(
                                array.getResourceId(R.styleable.Image_src, 0),
                                array.getInt(R.styleable.Image_layer, Scene.DEFAULT_DEPTH),
                                array.getDimension(R.styleable.Image_x, 0),
                                array.getDimension(R.styleable.Image_y, 0),
                                array.getFloat(R.styleable.Image_scale, 1.0f),
                                array.getBoolean(R.styleable.Image_canParallax, true)
                        );

                        layout.addLayerImage(layerImage);

                        array.recycle();
                    }

                }
            }
        } catch (XmlPullParserException | IOException e) {
            // WpLog drops this message while its debug flag is false, so a malformed layout shows
            // up only as the partial layout returned.
            WpLog.e("Failed to parse wallpaper layout.", e);
        }

        return layout;
    }
}
