/*
 * Runs the per-frame modifier updates for a ModifierRegistry and switches the render target
 * between continuous and on-demand rendering. shouldRun tells the FrameUpdater base whether any
 * modifier is running, and onStateChanged applies that decision. onFrame pulls input into the
 * property store, updates the modifiers when something changed, applies the changed tweens, and
 * suspends continuous rendering after an idle stretch.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.modifiers.ModifierInstance;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.FrameUpdater;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Tween;

import java.util.LinkedHashSet;
import java.util.Set;

class ModifierUpdater extends FrameUpdater {

    private final Set<Tween> changedTweens = new LinkedHashSet<Tween>();

    /**
     * Starts true, so nothing runs until the registry's start call.
     */
    private boolean paused = true;

    private boolean suspended = false;

    /**
     * Countdown that is reset to 100 whenever an update pass runs.
     */
    private long idleTimeoutMs = 100;

    final ModifierRegistry registry;

    ModifierUpdater(ModifierRegistry manager) {
        this.registry = manager;
    }

    /**
     * Sets the flag checked by shouldRun() and re-evaluates whether updates should run.
     *
     * @param paused if true, shouldRun() reports false
     */
    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
        startUpdates();
    }

    @Override
    protected synchronized boolean shouldRun() {
        if (!paused) {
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
    protected void onStateChanged(boolean enableContinuousRendering) {
        registry.renderTarget.setContinuousRenderingEnabled(enableContinuousRendering);
        if (!enableContinuousRendering) {
            // Request one more frame when continuous rendering stops
            registry.renderTarget.requestRender();
        }
    }

    @Override
    protected void onFrame(long delta) {
        registry.inputManager.writeTo(registry.propertyStore);
        // When dirtyFlag is already true, the || skips redrawFlag's getAndSet, so a pending redraw
        // stays set and forces another pass on the next frame.
        if (registry.dirtyFlag.getAndSet(false) || registry.redrawFlag.getAndSet(false)) {
            if (suspended) {
                suspended = false;
                registry.renderTarget.setContinuousRenderingEnabled(true);
            }
            idleTimeoutMs = 100;
            registry.dirtyMask = 0;
            for (ModifierInstance entity : registry.entities) {
                final Tween tween = registry.tweens.get(entity.getAccumulator());
                if (entity.update(tween, registry.propertyStore)) {
                    changedTweens.add(tween);
                    // Sets redrawFlag only from false, so a modifier that finishes during a pass
                    // schedules one more pass.
                    registry.redrawFlag.compareAndSet(false, entity.isDone());
                }
            }
            // Hands the input manager the properties read during this pass.
            registry.inputManager.updateMask(registry.dirtyMask);
            // The LinkedHashSet applies each tween once, in the order it first changed, even when
            // several instances share it.
            for (Tween s : changedTweens) {
                s.apply();
            }
            changedTweens.clear();
        } else if (!suspended) {
            // Stop continuous rendering once idle for the timeout
            idleTimeoutMs -= delta;
            if (idleTimeoutMs <= 0) {
                registry.renderTarget.setContinuousRenderingEnabled(false);
                suspended = true;
            }
        }
    }
}
