package app.slider;

public class SlideAdapter extends androidx.recyclerview.widget.c_2 {
    public SlideAdapter() {
        // The value is fixed to false when the adapter is built.
        Q(false);
    }
}
