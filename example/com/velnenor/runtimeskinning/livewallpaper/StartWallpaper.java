package com.velnenor.runtimeskinning.livewallpaper;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.OpenGLWallpaperService;

import javax.microedition.khronos.egl.EGLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the wallpaper in Robolectric, which does the host's part here: it binds the service,
 * gives its engine a 1080x1920 surface, shows it, scrolls from the first of five home screens to
 * the last, hides it and destroys it. Run: mvn test -Dtest=StartWallpaper
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {

    @Test
    public void start() throws Exception {
        final WallpaperService.Engine engine =
                Robolectric.setupService(OpenGLWallpaperService.class).onCreateEngine();
        final SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 1080, 1920);
        engine.onVisibilityChanged(true);
        for (int screen = 0; screen < 5; screen++) {
            engine.onOffsetsChanged(screen / 4f, 0f, 0.25f, 0f, 0, 0);
            Thread.sleep(200);
            System.out.println("home screen " + (screen + 1) + ": " + framesDrawn() + " frames drawn");
        }
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        System.out.println("destroyed after " + framesDrawn() + " frames");
    }

    private static Object framesDrawn() throws ReflectiveOperationException {
        // The EGL stand-in in stubs/ lives outside Robolectric's sandbox: EGLContext reaches it.
        return EGLContext.getEGL().getClass().getMethod("getSwapCount").invoke(null);
    }
}
