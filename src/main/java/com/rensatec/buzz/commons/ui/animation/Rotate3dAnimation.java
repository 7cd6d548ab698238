package com.rensatec.buzz.commons.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view around its vertical axis (Y) through the pivot (centerX, centerY), from
 * fromDegrees to toDegrees, while moving it along Z from depthZFrom to depthZTo (a positive depth
 * takes it away from the viewer, so it looks smaller).
 */
public class Rotate3dAnimation extends Animation {

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depthZFrom;
    private final float depthZTo;
    private Camera camera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                             float depthZFrom, float depthZTo) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZFrom = depthZFrom;
        this.depthZTo = depthZTo;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        final float depthZ = depthZFrom + ((depthZTo - depthZFrom) * interpolatedTime);

        final Matrix matrix = t.getMatrix();

        camera.save();
        camera.translate(0.0f, 0.0f, depthZ);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // The camera turns around the origin, so the pivot is moved there and back.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
