/*
 * Checks the static helpers behind the lenticular controllers: how a strip splits into frames and
 * a position picks one, how gravity and tilt become a position, how gyroscope turns are clamped,
 * and how auto-play sweeps a position back and forth over time.
 */
package com.amazon.boombox.widget.controller;

import static org.junit.Assert.assertEquals;

import com.amazon.boombox.widget.LenticularView;

import org.junit.Test;

public class LenticularFrameSelectionTest {

    @Test
    public void stripOfSquareFramesMapsPositionsToFramesHeldAtTheEnds() {
        // 1000 over 200 gives 5 frames, and 150 over 200 still gives 1 frame rather than 0.
        final int frames = LenticularView.frameCount(1000, 200);
        assertEquals(5, frames);
        assertEquals(1, LenticularView.frameCount(150, 200));
        // Positions outside 0..1 are held at the ends: -0.3 picks frame 0 and 1.7 the last, frame
        // 4. 0.5 of 5 frames picks the middle frame, 2, and any position with a single frame picks
        // 0.
        assertEquals(0, LenticularView.frameIndex(-0.3f, frames));
        assertEquals(2, LenticularView.frameIndex(0.5f, frames));
        assertEquals(4, LenticularView.frameIndex(1.7f, frames));
        assertEquals(0, LenticularView.frameIndex(0.9f, 1));
    }

    @Test
    public void leaningRightMovesOnAndFullTiltReachesTheLastFrame() {
        final float g = 9.81f;
        final double thirty = Math.toRadians(30);
        // A flat device, with gravity only on z, gives the middle position 0.5.
        assertEquals(0.5f, SensorLenticularViewController.positionFromTilt(
                AccelerometerTrackingLenticularViewController.tiltFromGravity(0, 0, g)), 1e-6);
        // Right edge down: gravity shows on -x.
        final double right = AccelerometerTrackingLenticularViewController.tiltFromGravity(
                (float) (-g * Math.sin(thirty)), 0, (float) (g * Math.cos(thirty)));
        // A 30 degree lean to the right already reaches 1, and a 60 degree tilt the other way is
        // held at 0.
        assertEquals(1f, SensorLenticularViewController.positionFromTilt(right), 1e-4);
        assertEquals(0f, SensorLenticularViewController.positionFromTilt(-2 * thirty), 0);
        // A zero gravity vector still yields the middle position instead of failing.
        assertEquals(0.5f, SensorLenticularViewController.positionFromTilt(
                AccelerometerTrackingLenticularViewController.tiltFromGravity(0, 0, 0)), 0);
    }

    @Test
    public void gyroscopeTurnIsHeldInRangeSoTurningBackActsAtOnce() {
        final double max = SensorLenticularViewController.MAX_TILT;
        // A turn of 2.0 over 1.0 from 0 overshoots and is clamped to MAX_TILT. Turning back by 0.1
        // then lands at MAX_TILT - 0.1 at once, with no excess to unwind first.
        final double over = GyroscopeTrackingLenticularViewController.addTurn(0, 2.0, 1.0);
        assertEquals(max, over, 1e-9);
        final double back = GyroscopeTrackingLenticularViewController.addTurn(over, -0.1, 1.0);
        assertEquals(max - 0.1, back, 1e-9);
    }

    @Test
    public void autoPlaySweepsForthAndBack() {
        // With 2000 as the sweep length, the position rises 0, 0.5, 1 over 0..2000 and then falls:
        // 3500 gives 0.25. At 5000, which is 1000 into the next rise, it gives 0.5.
        assertEquals(0f, AutoPlayLenticularViewController.pingPong(0, 2000), 0);
        assertEquals(0.5f, AutoPlayLenticularViewController.pingPong(1000, 2000), 0);
        assertEquals(1f, AutoPlayLenticularViewController.pingPong(2000, 2000), 0);
        assertEquals(0.25f, AutoPlayLenticularViewController.pingPong(3500, 2000), 0);
        assertEquals(0.5f, AutoPlayLenticularViewController.pingPong(5000, 2000), 0);
    }
}
