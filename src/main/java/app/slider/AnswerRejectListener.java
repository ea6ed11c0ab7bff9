/*
 * Callback with one method for answer and one for reject.
 */
package app.slider;

public abstract class AnswerRejectListener {
    public abstract void onAnswer();

    public abstract void onReject();
}
