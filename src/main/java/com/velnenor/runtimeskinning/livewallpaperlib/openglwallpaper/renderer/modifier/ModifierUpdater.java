package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.modifiers.ModifierInstance;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.FrameUpdater;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Tween;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Drives modifier updates per frame. When nothing changes for the idle timeout, it turns
 * continuous rendering off.
 */
class ModifierUpdater extends FrameUpdater {

    private final Set<Tween> readyStates = new LinkedHashSet<Tween>();

    private boolean enabled = true;

    private boolean suspended = false;

    private long idleTimeoutMs = 100;

    final ModifierRegistry registry;

    ModifierUpdater(ModifierRegistry manager) {
        this.registry = manager;
    }

    /**
     * Sets the flag checked by shouldRun() and re-evaluates whether updates should run.
     *
     * @param value if true, shouldRun() reports false
     */
    public synchronized void setEnabled(boolean value) {
        enabled = value;
        startUpdates();
    }

    @Override
    protected synchronized boolean shouldRun() {
        if (!enabled) {
            for (ModifierInstance m : registry.entities) {
                if (m.isRunning()) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    protected void onStateChanged(boolean enableContiniousRendering) {
        registry.glView.setContinuousRenderingEnabled(enableContiniousRendering);
        if (!enableContiniousRendering) {
            // Request one more frame when continuous rendering stops
            registry.glView.requestRender();
        }
    }

    @Override
    protected void onFrame(long delta) {
        registry.frameRenderer.writeTo(registry.propertyStore);
        // Both flags are consumed here. The || skips the redraw flag whenever the dirty flag was
        // already set.
        if (registry.dirtyFlag.getAndSet(false) || registry.redrawFlag.getAndSet(false)) {
            if (suspended) {
                suspended = false;
                registry.glView.setContinuousRenderingEnabled(true);
            }
            idleTimeoutMs = 100;
            // Reset before the updates, so the mask holds only the properties read in this pass.
            registry.dirtyMask = 0;
            for (ModifierInstance entity : registry.entities) {
                final Tween child = registry.handlers.get(entity.getValueDef());
                if (entity.update(child, registry.propertyStore)) {
                    readyStates.add(child);
                    // Keeps the redraw flag set for the next frame when a modifier has just
                    // finished.
                    registry.redrawFlag.compareAndSet(false, entity.isDone());
                }
            }
            registry.frameRenderer.updateMask(registry.dirtyMask);
            // Each Tween is applied once per frame, even when several modifiers fed it. The
            // LinkedHashSet keeps first-touch order.
            for (Tween s : readyStates) {
                s.apply();
            }
            readyStates.clear();
        } else if (!suspended) {
            // Stop continuous rendering once idle for the timeout
            idleTimeoutMs -= delta;
            if (idleTimeoutMs <= 0) {
                registry.glView.setContinuousRenderingEnabled(false);
                suspended = true;
            }
        }
    }
}
