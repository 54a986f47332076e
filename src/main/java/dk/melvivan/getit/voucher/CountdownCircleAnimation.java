/*
 * Drives a CountdownCircle with a linear Animation in three phases. A one-second start grows the
 * rings from the centre at full fraction. The countdown follows. A one-second end shrinks the
 * rings at zero.
 */
package dk.melvivan.getit.voucher;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import java.util.concurrent.TimeUnit;

public class CountdownCircleAnimation extends Animation {

    private final CountdownCircle countdownCircle;
    public final float startDuration = TimeUnit.SECONDS.toMillis(1);
    public final float endDuration = TimeUnit.SECONDS.toMillis(1);


    CountdownCircleAnimation(CountdownCircle countdownCircle, long durationInMillis) {
        this.countdownCircle = countdownCircle;
        // The countdown is padded by both phases. A 10000 ms countdown runs for 12000 ms in total.
        setDuration((long)(startDuration + durationInMillis + endDuration));
        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float duration = getDuration();
        final float cur = duration * interpolatedTime;
        final float countdownMillis = duration - startDuration - endDuration;
        final float endTime = duration - endDuration;
        // With a 10000 ms countdown, cur = 6000 gives 1 - 5000/10000 = 0.5, shown as 5 seconds.
        // cur = 500 gives more than 1, so the start branch scales the rings by 0.5. cur = 11500
        // lands in the end branch with scale 1 - 500/1000 = 0.5.
        final float fraction = (1f - ((cur - startDuration) / countdownMillis));
        if (fraction >= 1f) {
            countdownCircle.setCountdown(1f, countdownMillis, cur / startDuration);
        } else if (fraction >= 0f) {
            countdownCircle.setCountdown(fraction, fraction * countdownMillis, 1.0f);
        } else {
            countdownCircle.setCountdown(0f, 0f, 1f - ((cur - endTime) / endDuration));
        }
    }



}
