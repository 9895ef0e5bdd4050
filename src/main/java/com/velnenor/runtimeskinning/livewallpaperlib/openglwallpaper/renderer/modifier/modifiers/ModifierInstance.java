package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.modifiers;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.event.EventConfig;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.ModifierException;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyStore;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Accumulator;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Channel;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.tween.Tween;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.textures.Sprite;

import java.util.List;

/**
 * Controls a modifier.
 * 
 */
public class ModifierInstance {
    /**
     * The modifier definition.
     */
    protected final Modifier definition;

    /**
     * A Value accumulator.
     */
    private final Accumulator accumulator;

    /**
     * True if the animation is finished.
     */
    private boolean done = false;

    /**
     * True if the animation is running.
     */
    private boolean running = false;

    /**
     * Creates a new modifier.
     * 
     * @param def The modifier definition.
     * @param accumulator The Accumulator that defines the property that should be modified.
     */
    protected ModifierInstance(Modifier def, Accumulator accumulator) {
        this.definition = def;
        this.accumulator = accumulator;
    }

    /**
     * A factory method to instanciate a modifier according to the property type.
     * 
     * @param def The definition of the modifier.
     * @param sprite A sprite on which the given modifier should be applied.
     * @return A modifier instance.
     * @throws ModifierException If the sprite returns no accumulator for the definition.
     */
    public static ModifierInstance create(Modifier def, Sprite sprite)
            throws ModifierException {
        // The sprite must give an accumulator for the definition's channel. A null accumulator is
        // rejected here rather than failing later during updates.
        final Accumulator v = sprite.getState(def.channel);
        if (v == null) {
            throw new ModifierException("Modifier is badly formatted.");
        }
        // Only ANIMATION and CLOCK_REPEAT get time-based subclasses. Any other property type maps
        // its value straight through evaluate().
        switch (def.argumentType) {
            // Only these two types get time-based subclasses; every other type uses this base
            // class.
            case ANIMATION:
                return new AnimatedModifier(def, v);
            case CLOCK_REPEAT:
                return new ClockRepeatModifier(def, v);
            default:
                return new ModifierInstance(def, v);
        }
    }

    /**
     * @return The Accumulator that is (re)defining the property that should be modified.
     */
    public Accumulator getAccumulator() {
        return accumulator;
    }

    /**
     * @return The channel that the modifier changes.
     */
    public Channel getChannel() {
        return definition.channel;
    }

    /**
     * @return The type of the argument.
     */
    public PropertyType getArgumentType() {
        return definition.argumentType;
    }

    /**
     * @return The triggers of the modifier definition.
     */
    public List<EventConfig> getTriggers() {
        return definition.getTriggers();
    }

    /**
     * @return True if the modifier is running or done.
     */
    public boolean isRunning() {
        // This is also true after the modifier is finished but before the update that clears
        // running has happened.
        return running || done;
    }

    /**
     * @return True if the animation is over.
     */
    public boolean isDone() {
        return done;
    }

    /**
     * Starts and resets the modifier.
     */
    public synchronized void start() {
        // Resetting done allows a finished modifier to be started again.
        done = false;
        running = true;

        // Apply the starting value right away.
        definition.applyValue(accumulator.compute());
    }

    /**
     * Marks a running modifier as done.
     */
    public synchronized void finish() {
        // The flag only moves to done while the modifier is running. A finish() call before
        // start() is ignored.
        if (running && !done) {
            done = true;
        }
    }

    /**
     * Called to update the value that should be modified.
     * 
     * @param tween The tween of the modified property.
     * @param properties A set of properties.
     * @return True if an update was done, false otherwise.
     */
    public final synchronized boolean update(Tween tween, PropertyStore properties) {
        // Update has three states. When not running it does nothing. When done it stops, returning
        // true one last time without applying a value. Otherwise it applies the current value.
        if (!running) {
            // After the final update clears running, done stays true until this call. Until then,
            // isDone and isRunning both keep reporting true.
            done = false;
            return false;
        } else if (done) {
            // This clears running, so every later update returns false until start() is called
            // again.
            running = false;
            // Returns true without applying a value, so the property keeps its last applied value.
            return true;
        } else {
            // update is final, so subclasses change only what apply computes, never this
            // three-state order.
            apply(tween, properties);
            return true;
        }
    }

    /**
     * Applies the computed value to the modified property accumulator.
     * 
     * @param tween The tween of the modified property.
     * @param properties A set of properties.
     */
    protected void apply(Tween tween, PropertyStore properties) {
        // The property value is passed straight to evaluate(), so the definition's argument type
        // must be a float-readable property.
        applyValue(tween, definition.evaluate(properties.getFloat(definition.argumentType)));
    }

    /**
     * Applies a value to the tween.
     * 
     * @param tween The tween of the modified property.
     * @param value The value to apply.
     */
    protected void applyValue(Tween tween, Object value) {
        // Mode values that are not listed here leave the tween unchanged.
        switch (definition.mode) {
            // SET and SET_TEMP replace a value, while ADD and ADD_TEMP hand the value to the
            // tween's update calls. Each pair differs in whether it writes the base or current
            // value, or the delta or target.
            case SET:
                tween.setBase(value);
                break;
            case SET_TEMP:
                tween.setDelta(value);
                break;
            case ADD:
                tween.updateCurrent(value);
                break;
            case ADD_TEMP:
                tween.updateTarget(value);
                break;
        }
    }

}
