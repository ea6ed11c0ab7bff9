/*
 * Contract for a slider that reports answer or reject and can reset.
 */
package app.slider;

public interface SlideController {
    void setOnAnswerRejectListener(AnswerRejectListener listener);

    void reset();
}
