/*
 * Item animator with change animations turned off for changed items.
 */
package app.slider;

public class SlideAdapter extends androidx.recyclerview.widget.DefaultItemAnimator {
    public SlideAdapter() {
        setSupportsChangeAnimations(false);
    }
}
