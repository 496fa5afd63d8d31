/*
 * Connects ImageCropActivity's cropImageView field to the crop_image_view view under a given root,
 * and later clears it; ButterKnife.bind(this) creates it in onCreate.
 */
package com.ralsavik.TCLive.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavik.TCLive.R;
import com.theartofdev.edmodo.cropper.CropImageView;

public class ImageCropActivity_ViewBinding implements Unbinder
{
	private ImageCropActivity target;

	public ImageCropActivity_ViewBinding(ImageCropActivity target, View source)
	{
		this.target = target;

		target.cropImageView = Utils.findRequiredViewAsType(source, R.id.crop_image_view, "field 'cropImageView'", CropImageView.class);
	}

	@Override
	public void unbind() {
		ImageCropActivity target = this.target;
		// A second unbind throws, because the first one set target to null.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.cropImageView = null;
	}
}
