/*
 * A Glide request manager that hands out AppRequestBuilder instead of the plain builder and keeps
 * its default options as AppRequestOptions. Its as method creates the builder directly. The casts
 * in asBitmap, asDrawable and load rely on the parent creating those builders through as.
 * setRequestOptions wraps any foreign options object, so the options stored by the parent are
 * always this app's type.
 */
package ua.lormelor.androidtv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {

	public AppRequestManager(@NonNull Glide glide,
	                           @NonNull Lifecycle lifecycle,
	                           @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@CheckResult
	@NonNull
	@Override
	public <ResourceType> AppRequestBuilder<ResourceType> as(
			@NonNull Class<ResourceType> resourceClass) {
		// Passes this manager into the builder, so requests the builder starts are tied to this
		// manager's lifecycle.
		return new AppRequestBuilder<>(glide, this, resourceClass, context);
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Bitmap> asBitmap() {
		return (AppRequestBuilder<Bitmap>) super.asBitmap();
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> asDrawable() {
		return (AppRequestBuilder<Drawable>) super.asDrawable();
	}

	@CheckResult
	@NonNull
	@Override
	public AppRequestBuilder<Drawable> load(@Nullable String string) {
		// Returns a Drawable builder, matching the parent's default of decoding strings as
		// drawables.
		return (AppRequestBuilder<Drawable>) super.load(string);
	}

	@Override
	protected void setRequestOptions(@NonNull RequestOptions options) {
		// Options already of the app type are stored as they are. Any other options are copied
		// onto a fresh AppRequestOptions through apply, so the settings stay the same but the
		// stored type changes.
		if (options instanceof AppRequestOptions) {
			super.setRequestOptions(options);
		} else {
			super.setRequestOptions(new AppRequestOptions().apply(options));
		}
	}
}
