package com.mx.talbetia.sdk.qiniulive;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The camera preview the streaming manager draws into; turns a tap into a focus request and a
 * pinch into a zoom level for its listener.
 */
public class CameraPreviewFrameView extends GLSurfaceView {

	public interface Listener {
		/** A tap at e's point: focus there. True when handled. */
		boolean onSingleTapUp(MotionEvent e);

		/** A pinch: factor is the zoom wanted, from 0 (none) to 1 (the camera's most). True when handled. */
		boolean onZoomValueChanged(float factor);
	}

	private Listener listener;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private float zoom;

	public CameraPreviewFrameView(Context context) {
		super(context);
		init(context);
	}

	public CameraPreviewFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Without a listener the tap is not handled.
				return listener != null && listener.onSingleTapUp(e);
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Zoom accumulates each pinch step's change and is clamped to 0..1. For example,
				// at 0.3 a scale factor of 1.1 gives 0.4, and 0.95 gives 0.25.
				zoom = Math.max(0f, Math.min(1f, zoom + detector.getScaleFactor() - 1f));
				return listener != null && listener.onZoomValueChanged(zoom);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Taps are ignored during a pinch so lifting a finger does not also focus.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// The event is always consumed so the detectors receive the rest of the gesture.
		return true;
	}
}
