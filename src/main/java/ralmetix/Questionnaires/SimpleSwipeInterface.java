/*
 * Callback contract for a swipe carrying an integer direction and for a double tap.
 */
package ralmetix.Questionnaires;

public interface SimpleSwipeInterface {

    void onSwipe(int direction);

    void onDoubleTap();
}
