/*
 * Wraps another drawable and, while running, draws it scaled about the centre of its bounds. The
 * scale moves between minScale and maxScale, driven by an endlessly repeating AlphaAnimation that
 * is sampled on each draw. Every setting lives in FadeState, a ConstantState, so clones made
 * through newDrawable copy the configuration. Invalidation and scheduling requests from the
 * wrapped drawable are passed on to this drawable's own callback with the wrapper as the source.
 * Calling start begins the draw-and-invalidate loop; stop ends it, leaving the scale at its last
 * value.
 */
package app.slider;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class FadeWrapperDrawable extends Drawable implements Drawable.Callback, Animatable {
    /**
     * Bounds centred at the intrinsic size, computed in onBoundsChange when fillBounds is false;
     * draw then uses them as the scale pivot.
     */
    private final Rect gravityBounds = new Rect();
    /**
     * Ensures mutate copies the state only once.
     */
    private boolean mutated;
    private FadeState state;

    /**
     * Builds a default state first, so setDrawable can then attach the wrapped drawable and
     * register this wrapper as its callback.
     */
    public FadeWrapperDrawable(Drawable wrapped) {
        this(null, null);
        setDrawable(wrapped);
    }

    private FadeWrapperDrawable(FadeState wrapperState, Resources res) {
        state = new FadeState(wrapperState, this, res);
    }

    private Drawable.Callback getWrappedCallback() {
        return getCallback();
    }

    /**
     * Swaps the possibly shared state for a private copy and mutates the inner drawable, so
     * changes no longer affect other drawables made from the same constant state. The animation
     * and transformation objects are not copied. The new state starts out not running, so start()
     * rebuilds them if the old state was running.
     */
    @Override
    public FadeWrapperDrawable mutate() {
        if (!mutated && super.mutate() == this) {
            final FadeState old = state;
            state = new FadeState(null, this, null);
            state.configChanges = old.configChanges;
            state.drawable = old.drawable != null ? old.drawable.mutate() : null;
            state.minScale = old.minScale;
            state.maxScale = old.maxScale;
            state.scale = old.scale;
            state.duration = old.duration;
            state.interpolator = old.interpolator;
            state.fillBounds = old.fillBounds;
            state.reverse = old.reverse;
            mutated = true;
            if (old.running) {
                start();
            }
        }
        return this;
    }

    /**
     * Detaches the old drawable's callback and attaches this wrapper, so the wrapped drawable's
     * invalidations route through here. Passing the current drawable again changes nothing.
     */
    public void setDrawable(Drawable drawable) {
        final Drawable old = state.drawable;

        if (old != drawable) {
            if (old != null) {
                old.setCallback(null);
            }
            state.drawable = drawable;
            if (drawable != null) {
                drawable.setCallback(this);
            }
        }
    }

    /**
     * Applied on the next start, which copies the duration into the animation; an animation that
     * is already running keeps its old duration.
     */
    public void setDuration(int duration) {
        state.duration = duration;
    }

    /**
     * Draws at the current scale, then computes the next scale and invalidates, so each frame
     * requests another while running. A wrapper built by the public constructor starts at scale 0
     * and shows nothing until one running frame has updated the scale.
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public void draw(Canvas canvas) {
        if (state.drawable == null)
            return;

        Rect bounds;

        if (state.fillBounds) {
            bounds = getBounds();
        } else {
            bounds = gravityBounds;
        }

        int restoreCount = canvas.save();
        // The pivot is the centre of the chosen bounds; for bounds (0, 0, 100, 60) it is (50, 30).
        canvas.scale(
                state.scale,
                state.scale,
                bounds.left + bounds.width() / 2f,
                bounds.top + bounds.height() / 2f
        );

        state.drawable.draw(canvas);
        canvas.restoreToCount(restoreCount);

        if (state.running) {
            final long now = AnimationUtils.currentAnimationTimeMillis();

            state.animation.getTransformation(now, state.transformation);

            final float alpha = state.transformation.getAlpha();
            // The alpha falls from 1 to 0 each cycle, so by default the scale shrinks from max to
            // min and then jumps back. For example, min 0.5, max 1.0 and alpha 0.25 give 0.5 + 0.5
            // × 0.25 = 0.625.
            final float value = state.reverse ? 1 - alpha : alpha;

            state.scale = state.minScale + (state.maxScale - state.minScale) * value;

            invalidateSelf();
        }
    }

    public void setMinScale(float minScale) {
        state.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        state.maxScale = maxScale;
    }

    @Override
    public int getChangingConfigurations() {
        int changingConfigurations = super.getChangingConfigurations() | state.configChanges;

        if (state.drawable != null) {
            changingConfigurations |= state.drawable.getChangingConfigurations();
        }

        return changingConfigurations;
    }

    /**
     * Records the configuration changes, then returns the shared state only when the wrapped
     * drawable can itself be cloned; otherwise returns null.
     */
    @Override
    public ConstantState getConstantState() {
        if (state.hasConstantState()) {
            state.configChanges = super.getChangingConfigurations();
            return state;
        }

        return null;
    }

    @Override
    public int getIntrinsicHeight() {
        // With nothing wrapped, -1 reports no intrinsic height.
        if (state.drawable != null) {
            return state.drawable.getIntrinsicHeight();
        }

        return -1;
    }

    @Override
    public int getIntrinsicWidth() {
        if (state.drawable != null) {
            return state.drawable.getIntrinsicWidth();
        }

        return -1;
    }

    @Override
    @Deprecated
    public int getOpacity() {
        // From Android Q on, it always reports TRANSLUCENT and no longer asks the wrapped
        // drawable.
        if (state.drawable != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return state.drawable.getOpacity();
        }

        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean getPadding(Rect padding) {
        if (state.drawable != null) {
            return state.drawable.getPadding(padding);
        }
        // With nothing wrapped, padding is cleared and false means no padding.
        padding.set(0, 0, 0, 0);
        return false;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Passes on the wrapper as the source, because the host view holds the wrapper, not the
        // inner drawable.
        Drawable.Callback callback = getWrappedCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public boolean isRunning() {
        return state.running;
    }

    @Override
    public boolean isStateful() {
        return state.drawable != null && state.drawable.isStateful();
    }

    /**
     * With fillBounds, the wrapped drawable gets the full bounds. Otherwise it is centred at its
     * intrinsic size inside them, and gravityBounds keeps that rectangle for draw.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        if (state.drawable != null) {
            if (state.fillBounds) {
                state.drawable.setBounds(bounds);
            } else {
                Gravity.apply(
                        Gravity.CENTER,
                        getIntrinsicWidth(),
                        getIntrinsicHeight(),
                        bounds,
                        gravityBounds
                );

                state.drawable.setBounds(gravityBounds);
            }
        }
    }

    /**
     * Always returns true, so the caller redraws; bounds are recomputed because the level can
     * change the intrinsic size.
     */
    @Override
    protected boolean onLevelChange(int level) {
        if (state.drawable != null) {
            state.drawable.setLevel(level);
        }

        onBoundsChange(getBounds());
        return true;
    }

    /**
     * Reports whether the wrapped drawable changed, and recomputes bounds in case its size depends
     * on state.
     */
    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = false;

        if (this.state.drawable != null) {
            changed = this.state.drawable.setState(state);
        }

        onBoundsChange(getBounds());
        return changed;
    }

    @Override
    public void scheduleDrawable(@SuppressWarnings("NullableProblems") Drawable drawable, Runnable runnable, long time) {
        Drawable.Callback callback = getWrappedCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, runnable, time);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (state.drawable != null) {
            state.drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (state.drawable != null) {
            state.drawable.setColorFilter(colorFilter);
        }
    }

    /**
     * Tells the wrapped drawable too, but the result reflects only this wrapper's own visibility
     * change.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        if (state.drawable != null) {
            state.drawable.setVisible(visible, restart);
        }

        return super.setVisible(visible, restart);
    }

    /**
     * Does nothing while already running. The AlphaAnimation from 1 to 0 serves only as a
     * repeating timer whose alpha becomes the progress. The interpolator defaults to linear, and
     * existing animation and transformation objects are reset rather than recreated.
     */
    @Override
    public void start() {
        if (state.running) {
            return;
        }

        if (state.interpolator == null) {
            state.interpolator = new LinearInterpolator();
        }

        if (state.transformation == null) {
            state.transformation = new Transformation();
        } else {
            state.transformation.clear();
        }

        if (state.animation == null) {
            state.animation = new AlphaAnimation(1.0f, 0.0f);
        } else {
            state.animation.reset();
        }

        state.animation.setRepeatMode(Animation.RESTART);
        state.animation.setRepeatCount(AlphaAnimation.INFINITE);
        state.animation.setDuration(state.duration);
        state.animation.setInterpolator(state.interpolator);
        // -1 is START_ON_FIRST_FRAME, so timing begins at the first draw after start rather than
        // at this call.
        state.animation.setStartTime(-1);

        state.running = true;
        // Triggers the first draw, which keeps the loop going.
        invalidateSelf();
    }

    @Override
    public void stop() {
        // Only clears the flag: the next draw skips invalidation, so the loop stops and the scale
        // stays where it was.
        state.running = false;
    }

    @Override
    public void unscheduleDrawable(@SuppressWarnings("NullableProblems") Drawable drawable, Runnable runnable) {
        Drawable.Callback callback = getWrappedCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, runnable);
        }
    }

    /**
     * State shared between clones. The clone constructor copies the wrapped drawable and the scale
     * settings, starts the scale at minScale and sets running to false. It leaves the
     * interpolator, animation and transformation unset until start.
     */
    private final static class FadeState extends Drawable.ConstantState {
        int configChanges;
        Drawable drawable;
        float minScale = 0.5f;
        float maxScale = 1.0f;
        float scale = 0;
        int duration = 1000;
        Interpolator interpolator;
        AlphaAnimation animation;
        Transformation transformation;
        boolean fillBounds = true;
        boolean reverse = false;
        boolean running = false;

        /**
         * Cached result of whether the wrapped drawable has a constant state; a clone marks it
         * valid because it was built from one.
         */
        private boolean constantStateValid;
        private boolean checked;

        FadeState(FadeState wrapperState, FadeWrapperDrawable aDrawable, Resources res) {
            if (wrapperState != null) {
                if (res != null) {
                    // Cloning requires the wrapped drawable to have a constant state; the res
                    // variant lets the clone load resources from res.
                    drawable = wrapperState.drawable.getConstantState().newDrawable(res);
                } else {
                    drawable = wrapperState.drawable.getConstantState().newDrawable();
                }

                drawable.setCallback(aDrawable);

                scale = minScale = wrapperState.minScale;
                maxScale = wrapperState.maxScale;
                duration = wrapperState.duration;
                fillBounds = wrapperState.fillBounds;
                reverse = wrapperState.reverse;
                running = false;
                checked = true;
                constantStateValid = true;
            }
        }

        /**
         * Checked on the first call and cached afterwards.
         */
        boolean hasConstantState() {
            if (!checked) {
                constantStateValid = drawable.getConstantState() != null;
                checked = true;
            }

            return constantStateValid;
        }

        @Override
        public int getChangingConfigurations() {
            return configChanges;
        }

        @Override
        public Drawable newDrawable() {
            return new FadeWrapperDrawable(this, null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new FadeWrapperDrawable(this, res);
        }
    }
}
