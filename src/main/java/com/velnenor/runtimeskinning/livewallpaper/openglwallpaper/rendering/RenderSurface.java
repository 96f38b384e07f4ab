package com.velnenor.runtimeskinning.livewallpaper.openglwallpaper.rendering;

/**
 * RenderSurface interface.
 */
public interface RenderSurface {

    /**
     * Requests some work on the RenderThread
     */
    void requestRender();
}
