/*
 * Owns the set of live inputs and keeps it matching a property mask. A static table groups the
 * property types that one input provides, updateMask creates or stops the inputs for each group,
 * and writeTo copies every live input's values into a property store. Inputs are keyed by the
 * normalized type of their group, so X/Y pairs and the two clocks share one entry. All public
 * methods synchronize on the manager, and inputs are created only through updateMask after start
 * has been called.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.input;

import android.content.Context;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyStore;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.PropertyType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.renderer.modifier.TouchEvent;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Class that updates inputs.
 */
public class InputManager {

    private final Context context;
    /**
     * Keyed by normalized type; EnumMap iterates in enum order, so writeTo visits the inputs in
     * the same order every time.
     */
    private final Map<PropertyType, Input> inputs = new EnumMap<>(PropertyType.class);

    private final static InputBinding[] bindings;

    static {
        // Builds one binding per normalized type whose mask is the union of all types that map to
        // it, e.g. TILT_X and TILT_Y share the TILT_Y binding, which carries both of their mask
        // bits.
        Map<PropertyType, InputBinding> typeToBinding = new HashMap<>();
        for (PropertyType type : PropertyType.values()) {
            PropertyType render = normalize(type);

            InputBinding inputBinding = typeToBinding.get(render);

            if (inputBinding == null) {
                inputBinding = new InputBinding(render);
                typeToBinding.put(render, inputBinding);
            }

            inputBinding.mask |= type.getMask();
        }

        bindings = typeToBinding.values().toArray(new InputBinding[typeToBinding.size()]);
    }

    /**
     * Maps each type to the representative type of the input that writes it, so paired properties
     * resolve to one input.
     */
    private static PropertyType normalize(PropertyType input) {
        PropertyType result = input;
        switch (input) {
        case TILT_X:
            result = PropertyType.TILT_Y;
            break;
        case TOUCH_LOCATION_X:
            result = PropertyType.TOUCH_LOCATION_Y;
            break;
        case CLOCK_REPEAT:
            result = PropertyType.ANIMATION;
            break;
        default:
            break;
        }
        return result;
    }

    private boolean started = false;

    /**
     * Kept as a single instance so an offset set through setOffset survives the input being
     * disabled and enabled again.
     */
    private final OffsetInput offsetInput = new OffsetInput();

    /**
     * Last known touch, remembered so that a TouchInput created later starts at it; it defaults to
     * the centre (0.5, 0.5).
     */
    private TouchEvent touchLocation = new TouchEvent(MotionEvent.ACTION_CANCEL, 0.5f, 0.5f);

    /**
     * Constructor for Inputmanager.
     * @param context The inputs are initialized with this context.
     */
    public InputManager(Context context) {
        this.context = context;
    }

    /**
     * Starts input processing. Until this method is called
     * the provided values will not be updated.
     */
    public synchronized void start() {
        if (!started) {
            for (Input input : inputs.values()) {
                input.start();
            }
            started = true;
        }
    }

    /**
     * Stops input processing.
     */
    public synchronized void stop() {
        if (started) {
            for (Input input : inputs.values()) {
                input.stop();
            }
            started = false;
        }
    }

    /**
     * Stops and removes all inputs.
     */
    public synchronized void reset() {
        stop();
        inputs.clear();
        // Cleared so a later updateMask with any nonzero mask counts as a change and rebuilds the
        // inputs.
        mask = 0;
    }

    /**
     * Sets offset.
     * @param offset The offset.
     */
    public synchronized void setOffset(float offset) {
        offsetInput.setOffset(offset);
    }

    /**
     * Writes touch location to touch input.
     * @param touch posiiton.
     */
    public synchronized void setTouchLocation(TouchEvent touch) {
        this.touchLocation = touch;

        // Looked up under TOUCH_LOCATION_Y because normalize folds TOUCH_LOCATION_X into it.
        Input input = inputs.get(PropertyType.TOUCH_LOCATION_Y);
        if (input != null) {
            ((TouchInput) input).setLocation(touch);
        }
    }

    /**
     * Stores the inputs to the {@link PropertyStore}.
     * @param values where to store it.
     */
    public synchronized void writeTo(PropertyStore values) {
        for (Input input : inputs.values()) {
            input.writeTo(values);
        }
    }

    /**
     * Add a type of input.
     * @param type to add.
     */
    public synchronized void addType(PropertyType type) {
        updateMask(this.mask | type.getMask());
    }

    /**
     * Adds input types matching a mask.
     * @param mask in use.
     */
    public synchronized void updateMask(int mask) {
        // While the manager is stopped or the mask is unchanged, this does nothing, and the mask
        // is not stored either.
        if (this.mask != mask && started) {
            this.mask = mask;

            for (InputBinding binding : bindings) {
                // A group is enabled if any of its types' bits is in the mask; e.g. a mask holding
                // only the CLOCK_REPEAT bit still keeps the ANIMATION input.
                boolean used = (binding.mask & mask) != 0;
                setEnabled(binding.type, used);
            }
        }
    }

    private void setEnabled(PropertyType type, boolean enabled) {
        Input input = inputs.get(type);

        // Stopping before removal releases the input's receivers or listeners.
        if (!enabled && input != null) {
            input.stop();
            inputs.remove(type);
        } else if (enabled && input == null) {
            switch (type) {
            case TIME_OF_DAY:
                input = new TimeOfDayInput();
                break;
            case BATTERY_LEVEL:
                input = new BatteryInput(context);
                break;
            case TILT_Y:
                input = new TiltInput(context);
                break;
            case ANIMATION:
                input = new AnimationInput();
                break;
            case TOUCH_LOCATION_Y:
                TouchInput in = new TouchInput();
                in.setLocation(touchLocation);

                input = in;
                break;
            case WALLPAPER_OFFSET:
                input = offsetInput;
                break;
            // Normalized types with no input class are ignored, and nothing is stored for them.
            default:
                //No matching input.
                return;
            }

            inputs.put(type, input);
            // Starts the new input so that it runs like the inputs that start already started.
            if (started) {
                input.start();
            }
        }
    }

    private int mask = 0;
}
