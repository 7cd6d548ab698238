/*
 * Shows the image held by its ImageViewerProcess. Once the view exists, it decodes the process's
 * byte content into a bitmap and wraps it in a BitmapDrawable. It then adds a GestureImageView
 * that fills frameLayout. Any failure is logged and leaves the frame without an image, whether it
 * happens while decoding or while building the view.
 */
package com.rensatec.buzz.modules.transaction_attachments_note;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseProcessFragment;
import com.rensatec.buzz.modules.transaction_attachments_note.processes.ImageViewerProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.polites.android.GestureImageView;

public class ImageViewerFragment extends BaseProcessFragment<ImageViewerProcess> {
	public static final String TAG = "com.rensatec.buzz.modules.transaction_attachments_note.ImageViewerFragment";

	@ViewById(R.id.frameLayout)
	private FrameLayout frameLayout;

	public static ImageViewerFragment newInstance(String processId) {
		// Hands the process id to the base class factory, which ties this fragment to that
		// process.
		return newInstance(ImageViewerFragment.class, processId);
	}

	@Override
	public String getTitle(Resources resources) {
		return null;
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_image_viewer;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The outer catch covers failures while building and adding the view, which happen after
		// decoding.
		try {
			Bitmap bitmap = null;

			// The inner try keeps decode failures apart: they get an extra log line, and bitmap
			// stays null, so no view is added.
			try {
				ImageViewerProcess process = getProcess();
				if (process != null) {
					byte[] content = process.getContent();
					// No process or no content leaves bitmap null and the frame empty.
					if (content != null) {
						bitmap = Tools.createBitmapBoundTo(content, 1024);
					}
				}
			}
			catch (Throwable t) {
				Tools.logLine(TAG, "Bitmap creation failed");
				Tools.logThrowable(TAG, t);
			}

			if (bitmap != null) {
				Activity activity = getActivity();
				// Skipped when the fragment is no longer attached, because getActivity then
				// returns null.
				if (activity != null) {
					Resources resources = activity.getResources();

					Drawable drawable = new BitmapDrawable(resources, bitmap);

					GestureImageView gestureImageView = new GestureImageView(activity);

					// The view is built in code rather than in the layout, so it exists only when
					// a bitmap was actually produced.
					gestureImageView.setRecycle(true);
					gestureImageView.setContentDescription(activity.getString(R.string.content_description_default_image));
					gestureImageView.setImageDrawable(drawable);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					// Index 0 makes it the first child, so any views already in the frame layout
					// are drawn on top of the image.
					frameLayout.addView(gestureImageView, 0, params);

				}
			}
		}
		catch (Throwable t) {
			Tools.logThrowable(TAG, t);
		}
	}
}
