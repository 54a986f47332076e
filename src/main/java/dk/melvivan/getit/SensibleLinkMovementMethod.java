/*
 * Replaces the usual link handling of a TextView: on finger lift it finds the ClickableSpan under
 * the touch and hands it to a listener, consuming the event so the default click path is skipped.
 * The view is disabled for 100 ms after each hit so quick repeated taps are not delivered twice.
 */
package dk.melvivan.getit;

import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class SensibleLinkMovementMethod extends LinkMovementMethod {
    public interface OnLinkListener {
        void onLink(ClickableSpan span);
    }

    private final OnLinkListener listener;

    public SensibleLinkMovementMethod(@NonNull OnLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point into layout coordinates: a touch at x 120 with 20 px left
            // padding and no scroll maps to x 100 in the text layout.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            
            // Only spans covering that exact character offset count, and just the first one is
            // reported.
            ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
            if (spans.length != 0) {
            	widget.setEnabled(false);
            	widget.postDelayed(() -> reenableView(widget), 100);
            	listener.onLink(spans[0]);
            	return true;
            }
        }
        // Other actions, or a lift that hits no span, get the default link behaviour.
        return super.onTouchEvent(widget, buffer, event);
    }
    
    static void reenableView(TextView widget) {
    	widget.setEnabled(true);
    }
}
