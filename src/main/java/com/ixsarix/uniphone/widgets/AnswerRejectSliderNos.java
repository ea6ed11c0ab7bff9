package com.ixsarix.uniphone.widgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableRes;

import app.slider.AnswerRejectListener;
import app.slider.FadeWrapperDrawable;
import app.slider.SlideController;

import androidx.core.content.res.ResourcesCompat;

//The slider/view used for the answer call and reject call button in the call screen UX
public class AnswerRejectSliderNos extends View implements SlideController {

    private final int answerColor;

    //Colors and shapes for the circle and the arrows at normal state
    private final Drawable answerButton;
    private final Drawable answerButtonFocused;
    private final Drawable answerArrow;
    private final Rect[] answerArrowRects;

    private final FadeWrapperDrawable pulseHalo;
    private final FadeWrapperDrawable pulseCircle;
    private final int rejectColor;

    //Colors and shapes for the circle and the arrows at reject state
    private final Drawable rejectButton;
    private final Drawable rejectButtonFocused;
    private final Drawable rejectArrow;
    private final Rect[] rejectArrowRects;

    //Touch size of the slide image
    private int handleWidth;

    //Touch position (when MotionEvent.ACTION_DOWN) used to determine if the user
    //is dragging this view
    private int touchDownX;

    //Right and left pin position for the slide image
    private int maxSlideDistance;

    //Vertical start and end position of the slide image
    private int sliderTop;
    private int sliderBottom;

    //Rectangle that constrains the slide image
    private Rect sliderBounds;

    //Rectangle that constrains the circle image
    private Rect circleBounds;
    private AnswerRejectListener answerRejectListener;
    private int viewWidth;

    //Determine the user touched the answer button
    private boolean answerDragging = false;

    //Determine the user touched the reject button
    private boolean rejectDragging = false;
    /**
     * 0 means idle, 1 means answered and -1 means rejected. Listener callbacks fire only on the
     * change away from 0, so each slide notifies only once until reset().
     */
    private int slideState = 0;

    //Drawable resource id used by this view
    private final static int answerDrawableId = DrawableRes.answerslider_answer;
    private final static int rejectDrawableId = DrawableRes.answerslider_reject;
    private final static int answerFocusedDrawableId = DrawableRes.answerslider_answer_onfocus;
    private final static int rejectFocusedDrawableId = DrawableRes.answerslider_reject_onfocus;

    public AnswerRejectSliderNos(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.Q)
    public AnswerRejectSliderNos(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources res = context.getResources();

        //Answer button containers
        answerColor = ContextCompat.getColor(context, ColorResources.answerCallColor);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            final BlendModeColorFilter bmcf = new BlendModeColorFilter(answerColor, BlendMode.SRC_ATOP);
            setBackgroundColor(Color.TRANSPARENT);

            answerButton = ResourcesCompat.getDrawable(res, answerDrawableId, null);
            if(answerButton != null){
                answerButton.setColorFilter(bmcf);
            }

            answerButtonFocused = ResourcesCompat.getDrawable(res, answerFocusedDrawableId, null);
            if(answerButtonFocused != null){
                answerButtonFocused.setColorFilter(bmcf);
            }

            answerArrow = ResourcesCompat.getDrawable(res, DrawableRes.answer_arrow, null);
            if(answerArrow != null){
                answerArrow.setColorFilter(bmcf);
            }
        }
        else{
            setBackgroundColor(Color.TRANSPARENT);

            answerButton = ResourcesCompat.getDrawable(res, answerDrawableId, null);
            if(answerButton != null){
                answerButton.setColorFilter(answerColor, PorterDuff.Mode.SRC_ATOP);
            }

            answerButtonFocused = ResourcesCompat.getDrawable(res, answerFocusedDrawableId, null);
            if(answerButtonFocused != null){
                answerButtonFocused.setColorFilter(answerColor, PorterDuff.Mode.SRC_ATOP);
            }

            answerArrow = ResourcesCompat.getDrawable(res, DrawableRes.answer_arrow, null);
            if(answerArrow != null){
                answerArrow.setColorFilter(answerColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
        answerArrowRects = new Rect[3];

        //Pulse animations around the center, both sharing the same circle drawable
        final Drawable halo = ResourcesCompat.getDrawable(res, DrawableRes.answer_circle, null);
        pulseHalo = new FadeWrapperDrawable(halo);
        pulseHalo.setMinScale(.5f);
        pulseHalo.setMaxScale(1f);
        pulseHalo.setDuration(200);

        pulseCircle = new FadeWrapperDrawable(halo);
        pulseCircle.setMinScale(.5f);
        pulseCircle.setMaxScale(1f);
        pulseCircle.setDuration(500);
        pulseCircle.setVisible(false, false);

        //Reject button containers
        rejectColor = ContextCompat.getColor(context, ColorResources.rejectCallColor);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            final BlendModeColorFilter bmcf = new BlendModeColorFilter(rejectColor, BlendMode.SRC_ATOP);

            rejectButton = ResourcesCompat.getDrawable(res, rejectDrawableId, null);
            if(rejectButton != null){
                rejectButton.setColorFilter(bmcf);
            }

            rejectButtonFocused = ResourcesCompat.getDrawable(res, rejectFocusedDrawableId, null);
            if(rejectButtonFocused != null){
                rejectButtonFocused.setColorFilter(bmcf);
            }

            rejectArrow = ResourcesCompat.getDrawable(res, DrawableRes.reject_arrow, null);
            if(rejectArrow != null){
                rejectArrow.setColorFilter(bmcf);
            }
        }
        else{
            rejectButton = ResourcesCompat.getDrawable(res, rejectDrawableId, null);
            if(rejectButton != null){
                rejectButton.setColorFilter(rejectColor, PorterDuff.Mode.SRC_ATOP);
            }

            rejectButtonFocused = ResourcesCompat.getDrawable(res, rejectFocusedDrawableId, null);
            if(rejectButtonFocused != null){
                rejectButtonFocused.setColorFilter(rejectColor, PorterDuff.Mode.SRC_ATOP);
            }

            rejectArrow = ResourcesCompat.getDrawable(res, DrawableRes.reject_arrow, null);
            if(rejectArrow != null){
                rejectArrow.setColorFilter(rejectColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
        rejectArrowRects = new Rect[3];
    }

    //Draw the answer button arrows itself
    private void drawAnswerArrows(Canvas canvas){
        // Uses the focused button's current bounds, so arrows the dragged handle has already
        // passed are no longer drawn.
        final Rect buttonBounds = answerButtonFocused.getBounds();
        for(final Rect arrowRect : answerArrowRects){
            // An arrow is drawn only while its right edge is at or right of the handle's right
            // edge, so the handle hides arrows as it slides over them.
            if(arrowRect.right >= buttonBounds.right){
                answerArrow.setBounds(arrowRect);
                answerArrow.draw(canvas);
            }
        }
    }

    private void drawArrows(Canvas canvas){
        //Drawing answer arrows
        drawAnswerArrows(canvas);

        //Drawing reject arrows since there are no conditions being set yet
        drawRejectArrows(canvas);
    }

    private void drawRejectArrows(Canvas canvas){
        final Rect buttonBounds = rejectButtonFocused.getBounds();
        for(final Rect arrowRect : rejectArrowRects){
            // The mirror of the answer rule: an arrow is drawn only while its left edge is at or
            // left of the sliding handle's left edge.
            if(arrowRect.left <= buttonBounds.left){
                rejectArrow.setBounds(arrowRect);
                rejectArrow.draw(canvas);
            }
        }
    }

    private void layoutArrows(int xStart, int xEnd, int height){
        //Positions (X)
        final int doubleArrowWidth = (xEnd - xStart) / 14;

        //Positions (Y)
        final int centralHeight = height / 2;
        // Arrows are height/10 tall and centred vertically. For example, h = 200 gives a 20 px
        // arrow from y 90 to y 110.
        final int arrowHalfHeight = height / 20;
        final int arrowTop = centralHeight - arrowHalfHeight;
        final int arrowBottom = centralHeight + arrowHalfHeight;

        answerArrowRects[0] = new Rect(xStart + doubleArrowWidth,     arrowTop, xStart + doubleArrowWidth * 2, arrowBottom);
        answerArrowRects[1] = new Rect(xStart + doubleArrowWidth * 3, arrowTop, xStart + doubleArrowWidth * 4, arrowBottom);
        answerArrowRects[2] = new Rect(xStart + doubleArrowWidth * 5, arrowTop, xStart + doubleArrowWidth * 6, arrowBottom);

        rejectArrowRects[0] = new Rect(xEnd - doubleArrowWidth * 2, arrowTop, xEnd - doubleArrowWidth,     arrowBottom);
        rejectArrowRects[1] = new Rect(xEnd - doubleArrowWidth * 4, arrowTop, xEnd - doubleArrowWidth * 3, arrowBottom);
        rejectArrowRects[2] = new Rect(xEnd - doubleArrowWidth * 6, arrowTop, xEnd - doubleArrowWidth * 5, arrowBottom);
    }

    //Handles a completed answer slide
    @TargetApi(Build.VERSION_CODES.Q)
    private void showAnswerState(){
        answerButtonFocused.setBounds(sliderBounds);

        //Setting halo and circle color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            final BlendModeColorFilter bmcf = new BlendModeColorFilter(answerColor, BlendMode.SRC_ATOP);
            pulseHalo.setColorFilter(bmcf);
            pulseCircle.setColorFilter(bmcf);
        }
        else{
            pulseHalo.setColorFilter(answerColor, PorterDuff.Mode.SRC_ATOP);
            pulseCircle.setColorFilter(answerColor, PorterDuff.Mode.SRC_ATOP);
        }
        pulseHalo.start();
        pulseCircle.start();
        // Half of the 0..10000 drawable level range. Only the answer state sets it.
        pulseCircle.setLevel(10000 / 2);

        //Show the answer slider above the reject
        answerButtonFocused.setVisible(true, false);
        rejectButtonFocused.setVisible(false, false);
    }

    //Handles a completed reject slide
    @TargetApi(Build.VERSION_CODES.Q)
    private void showRejectState(){
        rejectButtonFocused.setBounds(sliderBounds);

        //Setting halo and circle color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            final BlendModeColorFilter bmcf = new BlendModeColorFilter(rejectColor, BlendMode.SRC_ATOP);
            pulseHalo.setColorFilter(bmcf);
            pulseCircle.setColorFilter(bmcf);
        }
        else{
            pulseHalo.setColorFilter(rejectColor, PorterDuff.Mode.SRC_ATOP);
            pulseCircle.setColorFilter(rejectColor, PorterDuff.Mode.SRC_ATOP);
        }
        pulseHalo.start();
        pulseCircle.start();

        //Show the reject slider above the answer
        answerButtonFocused.setVisible(false, false);
        rejectButtonFocused.setVisible(true, false);
    }

    @Override
    public void reset() {
        slideState = 0;
        clearAnimation();
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();

        pulseHalo.stop();
        pulseCircle.stop();

        // Returns both focused handles to their edge positions. This relies on onSizeChanged
        // having run, because before layout the sizes are zero.
        answerButtonFocused.setBounds(0, sliderTop, handleWidth, sliderBottom);
        rejectButtonFocused.setBounds(viewWidth - handleWidth, sliderTop, viewWidth, sliderBottom);

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //If a slide is completed show the completed state and invalidate for redraw
        if(slideState != 0){
            pulseHalo.draw(canvas);
            pulseCircle.draw(canvas);

            (answerButtonFocused.isVisible() ? answerButtonFocused : rejectButtonFocused).draw(canvas);

            pulseHalo.invalidateSelf();
            pulseCircle.invalidateSelf();

            invalidate(circleBounds);
        }
        //Or show the idle states
        else{
            if(answerDragging){
                //Drawing answer arrows
                drawAnswerArrows(canvas);

                //Drawing answer button on top
                answerButtonFocused.draw(canvas);

                //Drawing reject button
                rejectButton.draw(canvas);
            }
            else{
                if(rejectDragging){
                    //Drawing reject arrows
                    drawRejectArrows(canvas);

                    //Drawing reject button on top
                    rejectButtonFocused.draw(canvas);
                }
                else{
                    //No button is being dragged so show the default state
                    drawArrows(canvas);
                    rejectButton.draw(canvas);
                }
                answerButton.draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //viewWidth = w
        viewWidth = w;

        //Handle height/2 and position
        handleWidth = h / 2;
        // Drag distance needed to move a handle from its edge to the view centre. A move reaching
        // this value completes the slide.
        maxSlideDistance = (w - handleWidth) / 2;
        sliderTop = h / 4;
        sliderBottom = h - sliderTop;
        answerButton.setBounds(0, sliderTop, handleWidth, sliderBottom);
        answerButtonFocused.setBounds(0, sliderTop, handleWidth, sliderBottom);

        //Circle/pulse size
        circleBounds = new Rect(w / 2 - handleWidth, 0, w / 2 + handleWidth, h);
        // The centred handle position shown once either slide completes.
        sliderBounds = new Rect(maxSlideDistance, sliderTop, maxSlideDistance + handleWidth, sliderBottom);
        pulseHalo.setBounds(circleBounds);
        // The inner pulse circle covers 3/4 of the height, centred. For example, h = 200 gives the
        // box from y 25 to y 175, with w/2 ± 75 horizontally.
        pulseCircle.setBounds(w / 2 - h * 3 / 8, h / 8, w / 2 + h * 3 / 8, h * 7 / 8);

        //Reject button
        rejectButton.setBounds(viewWidth - handleWidth, sliderTop, viewWidth, sliderBottom);

        //Reject call button focused
        rejectButtonFocused.setBounds(viewWidth - handleWidth, sliderTop, viewWidth, sliderBottom);

        //Arrows size
        layoutArrows(handleWidth, w - handleWidth, h);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch(action){
            case MotionEvent.ACTION_DOWN:
                //Get the x position of the touch in this view
                touchDownX = (int) ev.getX();

                //Verify answer/reject button it's being dragged based on its X position and width
                if (touchDownX < answerButton.getBounds().right){
                    //This is being used later on the movement to determine if the pin is being dragged
                    answerDragging = true;
                }
                else if (touchDownX > rejectButton.getBounds().left){
                    //This is being used later on the movement to determine if the pin is being dragged
                    rejectDragging = true;
                }
                else {
                    //The touch is between the buttons, nothing to redraw
                    return true;
                }

                //Invalidating so the touched button is drawn in its dragging state
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Horizontal offset from the touch-down point. It is positive to the right, which
                // is the answer direction, and negative to the left, which is the reject
                // direction.
                final int x = (int) ev.getX() - touchDownX;

                // Drags against the allowed direction are ignored, so the handle never moves
                // outward past its edge.
                if(answerDragging && x >= 0){
                    //If the final position is at least the max distance the slide state is
                    //determined as "answer" and the pins are set with those boundaries
                    if(x >= maxSlideDistance){
                        showAnswerState();
                        if (slideState == 0) {
                            // answerRejectListener has no null check here or at the other three
                            // callback calls, so a listener must be set before the user can touch
                            // the view.
                            answerRejectListener.onAnswer();
                            slideState = 1;
                        }
                        invalidate(circleBounds);
                        break;
                    }
                    answerButtonFocused.setBounds(x, sliderTop, x + handleWidth, sliderBottom);
                    invalidate();
                }
                else if(rejectDragging && x <= 0){
                    //If the final position is beyond the max distance the slide state is
                    //determined as "reject" and the pins are set with those boundaries
                    if(x < -maxSlideDistance){
                        showRejectState();
                        if (slideState == 0) {
                            answerRejectListener.onReject();
                            slideState = -1;
                        }
                        invalidate(circleBounds);
                        break;
                    }
                    rejectButtonFocused.setBounds(viewWidth - handleWidth + x, sliderTop, viewWidth + x, sliderBottom);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                //If a swipe begins on the left and finishes on the right slide is treated as answer
                if ((int) ev.getX() - touchDownX > sliderTop && answerDragging) {
                    showAnswerState();
                    if (slideState == 0) {
                        answerRejectListener.onAnswer();
                        slideState = 1;
                    }
                    invalidate(circleBounds);
                }
                //If a swipe begins on the right and finishes on the left slide is treated as reject
                else if ((int) ev.getX() - touchDownX < -sliderTop && rejectDragging) {
                    showRejectState();
                    if (slideState == 0) {
                        answerRejectListener.onReject();
                        slideState = -1;
                    }
                    invalidate(circleBounds);
                }
                //If no conditions are met then back the pin from where it started
                else if (slideState == 0) {
                    answerButtonFocused.setBounds(0, sliderTop, handleWidth, sliderBottom);
                    rejectButtonFocused.setBounds(viewWidth - handleWidth, sliderTop, viewWidth, sliderBottom);
                    invalidate();
                }

                //Resetting the drag checking flags
                answerDragging = false;
                rejectDragging = false;
                break;
        }
        return true;
    }

    //Setting the callback notified when a slide is completed
    @Override
    public void setOnAnswerRejectListener(AnswerRejectListener listener) {
        this.answerRejectListener = listener;
    }
}
