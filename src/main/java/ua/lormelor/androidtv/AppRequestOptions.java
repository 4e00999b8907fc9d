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
	public AppRequestOptions X() {
		return (AppRequestOptions) super.X();
	}

	@NonNull
	@Override
	public AppRequestOptions Y() {
		return (AppRequestOptions) super.Y();
	}

	@NonNull
	@Override
	public AppRequestOptions clone() {
		// Object.clone keeps the runtime class, so the copy is still an AppRequestOptions and the
		// cast holds.
		return (AppRequestOptions) super.clone();
	}

	@NonNull
	@Override
	public AppRequestOptions a0() {
		return (AppRequestOptions) super.a0();
	}

	@NonNull
	@Override
	public AppRequestOptions Z() {
		return (AppRequestOptions) super.Z();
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
	public AppRequestOptions n0(boolean skipMemoryCache) {
		return (AppRequestOptions) super.n0(skipMemoryCache);
	}

	@NonNull
	@Override
	@CheckResult
	public AppRequestOptions q0(@NonNull Transformation<Bitmap> transformation) {
		return (AppRequestOptions) super.q0(transformation);
	}

	@NonNull
	@Override
	public AppRequestOptions s0(boolean useAnimationPool) {
		return (AppRequestOptions) super.s0(useAnimationPool);
	}

	@NonNull
	@Override
	public AppRequestOptions decode(@NonNull Class<?> decodeClass) {
		return (AppRequestOptions) super.decode(decodeClass);
	}

	@NonNull
	@Override
	public AppRequestOptions k() {
		return (AppRequestOptions) super.k();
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
	public AppRequestOptions o(int resourceId) {
		return (AppRequestOptions) super.o(resourceId);
	}

	@NonNull
	@Override
	public AppRequestOptions q(int resourceId) {
		return (AppRequestOptions) super.q(resourceId);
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
	public AppRequestOptions e0(int timeout) {
		return (AppRequestOptions) super.e0(timeout);
	}

	@NonNull
	@Override
	public AppRequestOptions priority(@NonNull Priority priority) {
		return (AppRequestOptions) super.priority(priority);
	}

	@NonNull
	@Override
	public AppRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
		// AppRequestManager applies plain options onto a fresh instance through this method to
		// turn them into the subclass.
		return (AppRequestOptions) super.apply(other);
	}

	@NonNull
	@Override
	public AppRequestOptions f() {
		return (AppRequestOptions) super.f();
	}

	@NonNull
	@Override
	public AppRequestOptions c() {
		return (AppRequestOptions) super.c();
	}
}
