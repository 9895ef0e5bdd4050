/*
 * Holds the live modifier instances of the current layout and routes events to them. register
 * stores each instance, creates one Tween per accumulator, and indexes the instance under its
 * triggers in startIndex or finishIndex by event type and id. dispatchEvent and the touch methods
 * look up those lists, finish or start the modifiers and wake the ModifierUpdater, which reads the
 * shared tweens, entities, flags and dirtyMask on each frame. clear wipes all of it and stops
 * updates, so start must be called again before modifiers run.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.modifiers.ModifierInstance;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.event.EventConfig;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.event.EventType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.input.InputManager;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Accumulator;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.RenderTarget;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.TouchPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Tween;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ModifierRegistry {

    /**
     * One tween per accumulator, shared by every instance that writes to it; the first instance
     * registered creates it.
     */
    final Map<Accumulator, Tween> tweens = new ConcurrentHashMap<Accumulator, Tween>();

    /**
     * Copy-on-write, so the updater can iterate it while register or clear run on another thread.
     */
    final List<ModifierInstance> entities = new CopyOnWriteArrayList<ModifierInstance>();

    /**
     * Entries with starts set are started when their event fires.
     */
    private final Map<EventType, SparseArray<List<ModifierInstance>>> startIndex = new ConcurrentHashMap<EventType, SparseArray<List<ModifierInstance>>>();

    /**
     * Entries with starts cleared are finished when their event fires.
     */
    private final Map<EventType, SparseArray<List<ModifierInstance>>> finishIndex = new ConcurrentHashMap<EventType, SparseArray<List<ModifierInstance>>>();

    final PropertyStore propertyStore;

    private final ModifierUpdater updateLoop;

    final InputManager inputManager;

    final RenderTarget renderTarget;

    /**
     * Bits of the properties read during the current update pass; TrackingPropertyStore collects
     * them and the updater resets them before each pass.
     */
    int dirtyMask;

    /**
     * Set when a stored property value changes.
     */
    final AtomicBoolean dirtyFlag = new AtomicBoolean(false);

    /**
     * Set when modifiers start or finish, forcing an update pass even if no property changed.
     */
    final AtomicBoolean redrawFlag = new AtomicBoolean(false);

    public ModifierRegistry(Context context, RenderTarget renderTarget) {
        propertyStore = new TrackingPropertyStore(this);
        updateLoop = new ModifierUpdater(this);
        this.renderTarget = renderTarget;
        this.inputManager = new InputManager(context);
    }

    public void start() {
        // setPaused(false) lets shouldRun report true while any modifier is running.
        updateLoop.setPaused(false);
        inputManager.start();
        dispatchEvent(EventType.ON_RESUME);
    }

    /**
     * Unlike clear, it keeps the registered modifiers and both indexes.
     */
    public void stop() {
        inputManager.stop();
        updateLoop.setPaused(true);
    }

    public void setOffset(float offset) {
        inputManager.setOffset(offset);
    }

    /**
     * Finishing first means a modifier listed in both indexes for the same event ends up started.
     */
    public void dispatchEvent(EventType event) {
        notifyFinish(event);
        notifyStart(event);
    }

    /**
     * Every touch updates the location, but only down and up fire events, so a move only changes
     * the touch properties.
     */
    public void onTouch(TouchEvent event) {
        inputManager.setTouchLocation(event);
        switch (event.action) {
            case MotionEvent.ACTION_DOWN:
                dispatchEvent(EventType.ON_SCREEN_TOUCH_DOWN);
                break;
            case MotionEvent.ACTION_UP:
                dispatchEvent(EventType.ON_SCREEN_TOUCH_UP);
                break;
        }
    }

    /**
     * Uses the hit sprite's id as the key, so only modifiers triggered by that sprite react; other
     * actions do nothing.
     */
    public void onSpriteTouch(TouchPoint hit) {
        switch (hit.action) {
            case MotionEvent.ACTION_DOWN:
                fireFinish(EventType.ON_SPRITE_TOUCH_DOWN, hit.spriteId);
                fireStart(EventType.ON_SPRITE_TOUCH_DOWN, hit.spriteId);
                break;
            case MotionEvent.ACTION_UP:
                fireFinish(EventType.ON_SPRITE_TOUCH_UP, hit.spriteId);
                fireStart(EventType.ON_SPRITE_TOUCH_UP, hit.spriteId);
                break;
        }
    }

    public void clear() {
        stop();
        inputManager.reset();
        tweens.clear();
        entities.clear();
        startIndex.clear();
        finishIndex.clear();
    }

    /**
     * A later instance whose accumulator is already present reuses the existing tween.
     */
    public void register(ModifierInstance modifier) {
        if (!tweens.containsKey(modifier.getAccumulator())) {
            tweens.put(modifier.getAccumulator(), Tween.create(modifier));
        }
        entities.add(modifier);
        for (EventConfig entry : modifier.getTriggers()) {
            indexEntity(modifier, entry);
        }
    }

    /**
     * The ids become SparseArray keys, and global events look up id 0. An id listed twice adds the
     * modifier twice, so it is started or finished twice per event; an empty id list still creates
     * the event's map.
     */
    private void indexEntity(ModifierInstance modifier, EventConfig entry) {
        SparseArray<List<ModifierInstance>> map;
        Map<EventType, SparseArray<List<ModifierInstance>>> collection = entry.starts ? startIndex
                : finishIndex;
        map = collection.get(entry.type);
        if (map == null) {
            map = new SparseArray<List<ModifierInstance>>();
            collection.put(entry.type, map);
        }
        for (int id : entry.ids) {
            List<ModifierInstance> modifiers = map.get(id);
            if (modifiers == null) {
                modifiers = new ArrayList<ModifierInstance>();
                map.put(id, modifiers);
            }
            modifiers.add(modifier);
        }
    }

    private void notifyStart(EventType event) {
        fireStart(event, 0);
    }

    private void notifyFinish(EventType event) {
        fireFinish(event, 0);
    }

    /**
     * Each started modifier's argument type is also handed to the input manager, and the update
     * loop is woken afterward.
     */
    private void fireStart(EventType event, int value) {
        SparseArray<List<ModifierInstance>> group = startIndex.get(event);
        if (group != null) {
            List<ModifierInstance> entities = group.get(value);
            if (entities != null) {
                for (ModifierInstance modifier : entities) {
                    inputManager.addType(modifier.getArgumentType());
                    modifier.start();
                }
                redrawFlag.set(true);
                updateLoop.startUpdates();
            }
        }
    }

    /**
     * Finishing only sets redrawFlag and does not call startUpdates.
     */
    private void fireFinish(EventType event, int value) {
        SparseArray<List<ModifierInstance>> group = finishIndex.get(event);
        if (group != null) {
            List<ModifierInstance> entities = group.get(value);
            if (entities != null) {
                for (ModifierInstance modifier : entities) {
                    modifier.finish();
                }
                redrawFlag.set(true);
            }
        }
    }
}
