/*
 * A Glide RequestOptions subclass whose fluent setters return AppRequestOptions, so option chains
 * keep the app type. Like the request builder, every override calls the parent and casts the
 * result. The cast holds because the parent returns this object or a clone, and a clone keeps the
 * runtime class. AppRequestManager.setRequestOptions creates a fresh instance and applies foreign
 * options onto it, which makes this type the one the manager stores.
 */
package ua.lormelor.androidtv;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

@SuppressWarnings("unused")
public final class AppRequestOptions extends RequestOptions {

	@NonNull
	@Override
	public AppRequestOptions lock() {
		return (AppRequestOptions) super.lock();
	}

	@NonNull
	@Override
	public AppRequestOptions optionalCenterCrop() {
		return (AppRequestOptions) super.optionalCenterCrop();
	}

	@NonNull
	@Override
	public AppRequestOptions clone() {
		return (AppRequestOptions) super.clone();
	}

	@NonNull
	@Override
	public AppRequestOptions optionalFitCenter() {
		return (AppRequestOptions) super.optionalFitCenter();
	}

	@NonNull
	@Override
	public AppRequestOptions optionalCenterInside() {
		return (AppRequestOptions) super.optionalCenterInside();
	}

	@NonNull
	@Override
	@SuppressWarnings({"cast", "unchecked"})
	public <Y> AppRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
		return (AppRequestOptions) super.set(option, value);
	}

	@NonNull
	@Override
	public AppRequestOptions signature(@NonNull Key key) {
		return (AppRequestOptions) super.signature(key);
	}

	@NonNull
	@Override
	public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
		return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
	}

	@NonNull
	@Override
	public AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
		return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
	}

	@NonNull
	@Override
	@CheckResult
	public AppRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
		return (AppRequestOptions) super.transform(transformation);
	}

	@NonNull
	@Override
	public AppRequestOptions useAnimationPool(boolean useAnimationPool) {
		return (AppRequestOptions) super.useAnimationPool(useAnimationPool);
	}

	@NonNull
	@Override
	public AppRequestOptions decode(@NonNull Class<?> decodeClass) {
		return (AppRequestOptions) super.decode(decodeClass);
	}

	@NonNull
	@Override
	public AppRequestOptions disallowHardwareConfig() {
		return (AppRequestOptions) super.disallowHardwareConfig();
	}

	@NonNull
	@Override
	public AppRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
		return (AppRequestOptions) super.diskCacheStrategy(strategy);
	}

	@NonNull
	@Override
	public AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
		return (AppRequestOptions) super.downsample(strategy);
	}

	@NonNull
	@Override
	public AppRequestOptions error(int resourceId) {
		return (AppRequestOptions) super.error(resourceId);
	}

	@NonNull
	@Override
	public AppRequestOptions fallback(int resourceId) {
		return (AppRequestOptions) super.fallback(resourceId);
	}

	@NonNull
	@Override
	public AppRequestOptions format(@NonNull DecodeFormat decodeFormat) {
		return (AppRequestOptions) super.format(decodeFormat);
	}

	@NonNull
	@Override
	public AppRequestOptions override(int targetWidth, int targetHeight) {
		return (AppRequestOptions) super.override(targetWidth, targetHeight);
	}

	@NonNull
	@Override
	public AppRequestOptions placeholder(int resourceId) {
		return (AppRequestOptions) super.placeholder(resourceId);
	}

	@NonNull
	@Override
	public AppRequestOptions priority(@NonNull Priority priority) {
		return (AppRequestOptions) super.priority(priority);
	}

	@NonNull
	@Override
	public AppRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
		return (AppRequestOptions) super.apply(other);
	}

	@NonNull
	@Override
	public AppRequestOptions circleCrop() {
		// Returns the app type, so a circle crop can be followed by more app-typed chained calls.
		return (AppRequestOptions) super.circleCrop();
	}

	@NonNull
	@Override
	public AppRequestOptions autoClone() {
		// Marks the options so that later changes work on a copy rather than failing on a locked
		// instance.
		return (AppRequestOptions) super.autoClone();
	}
}
