package io.lumine.mythic.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans client interpolation spans for packet text-display opacity fades.
 *
 * <p>
 * A transition that crosses the sign boundary at 128 is split so that each interpolated span stays on one side of
 * it, with an instant jump across the boundary in between.
 * </p>
 */
public final class TextOpacityFade {

    /**
     * Opacity values at or above this are on the upper side; a fade that crosses it is split so no
     * interpolated span spans both sides.
     */
    private static final int SIGN_BOUNDARY = 128;

    private TextOpacityFade() {
    }

    /**
     * Plans packet update spans for a text opacity transition.
     *
     * @param from source decoded opacity byte.
     * @param to target decoded opacity byte.
     * @param duration requested transition duration in server ticks.
     * @return ordered packet spans.
     */
    public static List<Step> plan(int from, int to, int duration) {
        // Zero or negative durations, and no-op fades, become one instant packet; the duration is
        // clamped to 0.
        if (duration <= 0 || from == to) {
            return List.of(new Step(0, from, to, Math.max(duration, 0)));
        }
        // Both ends on the same side, so one interpolated span is enough.
        if ((from >= SIGN_BOUNDARY) == (to >= SIGN_BOUNDARY)) {
            return List.of(new Step(0, from, to, duration));
        }

        boolean down = from >= SIGN_BOUNDARY;
        int segmentEnd = down ? SIGN_BOUNDARY : SIGN_BOUNDARY - 1;
        int seam = down ? SIGN_BOUNDARY - 1 : SIGN_BOUNDARY;
        // Ticks are shared in proportion to the distance on each side. Example: from 200 to 50
        // over 10 gives distances 72 and 77, so 5 and 5 ticks, and the steps (0,200,128,5),
        // (5,128,127,0), (6,127,50,5).
        int toSegmentEnd = Math.abs(from - segmentEnd);
        int fromSeam = Math.abs(to - seam);
        // A non-empty span gets at least 1 tick, so the total can exceed the requested duration
        // when it is very short.
        int segmentTicks = Math.max(toSegmentEnd > 0 ? 1 : 0,
                Math.round((float) duration * toSegmentEnd / Math.max(1, toSegmentEnd + fromSeam)));
        int remainderTicks = Math.max(fromSeam > 0 ? 1 : 0, duration - segmentTicks);

        List<Step> steps = new ArrayList<>(3);
        if (toSegmentEnd > 0) {
            steps.add(new Step(0, from, segmentEnd, segmentTicks));
        }
        // The instant jump across the boundary; if the first span is empty (from is already at its
        // edge), it starts at from with delay 0.
        steps.add(new Step(segmentTicks, toSegmentEnd > 0 ? segmentEnd : from, seam, 0));
        if (fromSeam > 0) {
            // Sent one tick after the jump so the boundary step lands first.
            steps.add(new Step(segmentTicks + 1, seam, to, remainderTicks));
        }
        return List.copyOf(steps);
    }

    /**
     * Describes one planned packet.
     *
     * @param delayTicks ticks before sending this packet.
     * @param expectedOpacity decoded opacity expected before this span is applied.
     * @param opacity decoded opacity carried by this packet.
     * @param interpolationDuration interpolation duration carried by this packet.
     */
    public record Step(int delayTicks, int expectedOpacity, int opacity, int interpolationDuration) {
    }
}
