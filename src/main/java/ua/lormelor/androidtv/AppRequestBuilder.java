/*
 * A Glide request builder whose chaining methods return AppRequestBuilder instead of the plain
 * RequestBuilder, so a chain started from AppRequestManager keeps this type from the first call to
 * the last. Every override does the same two steps: it calls the parent method, then casts the
 * result back to this class. The cast holds while the parent returns this builder or a clone of
 * it, because a Java clone keeps the runtime class. AppRequestManager.as is the only place in this
 * code that creates the builder, and it passes in the manager, the context and the class being
 * loaded.
 */
package ua.lormelor.androidtv;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

	/**
	 * Package-private, so only code in this package can create a builder. In the code shown, that
	 * is AppRequestManager.as.
	 */
	AppRequestBuilder(Glide glide,
	                         RequestManager requestManager,
	                         Class<TranscodeType> transcodeClass,
	                         Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	/**
	 * Merges a whole options object into this builder's options. Returning the app type lets the
	 * chain keep going after the options are applied.
	 */
	@SuppressWarnings("unchecked")
	@Override
	@NonNull
	public AppRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
		return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
	}

	@SuppressWarnings("unchecked")
	@Override
	@NonNull
	public AppRequestBuilder<TranscodeType> transition(
			@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
		// The transition's generic bound, `? super TranscodeType`, lets a transition written for a
		// supertype of the loaded type be used here.
		return (AppRequestBuilder<TranscodeType>) super.transition(transitionOptions);
	}

	@Override
	@NonNull
	@CheckResult
	public AppRequestBuilder<TranscodeType> addListener(
			@Nullable RequestListener<TranscodeType> requestListener) {
		// A null listener is allowed by the annotation. @CheckResult marks the returned builder as
		// the one the caller should keep chaining on.
		return (AppRequestBuilder<TranscodeType>) super.addListener(requestListener);
	}

	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> optionalFitCenter() {
		return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
	}

	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> override(int width, int height) {
		return (AppRequestBuilder<TranscodeType>) super.override(width, height);
	}

	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> placeholder(int resourceId) {
		return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceId);
	}

	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> priority(@NonNull Priority value) {
		return (AppRequestBuilder<TranscodeType>) super.priority(value);
	}

	/**
	 * Returns a separate builder with the same settings, so one base request can be branched into
	 * several without the branches changing each other. The cast is safe because clone keeps the
	 * runtime class.
	 */
	@SuppressWarnings("unchecked")
	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> clone() {
		return (AppRequestBuilder<TranscodeType>) super.clone();
	}

	@SuppressWarnings("unchecked")
	@CheckResult
	@Override
	public AppRequestBuilder<TranscodeType> centerInside() {
		return (AppRequestBuilder<TranscodeType>) super.centerInside();
	}

	@CheckResult
	@Override
	public AppRequestBuilder<TranscodeType> centerCrop() {
		return (AppRequestBuilder<TranscodeType>) super.centerCrop();
	}

	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> decode(@NonNull Class<?> decodeClass) {
		return (AppRequestBuilder<TranscodeType>) super.decode(decodeClass);
	}

	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
		return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
	}

	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
		return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
	}

	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> error(int resourceId) {
		return (AppRequestBuilder<TranscodeType>) super.error(resourceId);
	}

	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> fallback(int resourceId) {
		return (AppRequestBuilder<TranscodeType>) super.fallback(resourceId);
	}

	/**
	 * The Object overload accepts any model the registered loaders handle. The String overload
	 * below is chosen at compile time for string arguments, and both return the app type.
	 */
	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> load(@Nullable Object arg) {
		return (AppRequestBuilder<TranscodeType>) super.load(arg);
	}

	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> load(@Nullable String arg) {
		return (AppRequestBuilder<TranscodeType>) super.load(arg);
	}

	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
		return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
	}

	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> optionalCenterInside() {
		return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
	}

	@SuppressWarnings("unchecked")
	@NonNull
	@Override
	public <Y> AppRequestBuilder<TranscodeType> set(@NonNull Option<Y> option,
	                                                     @NonNull Y value) {
		return (AppRequestBuilder<TranscodeType>) super.set(option, value);
	}

	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> signature(@NonNull Key key) {
		return (AppRequestBuilder<TranscodeType>) super.signature(key);
	}

	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
		return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
	}

	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
		return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
	}

	@SuppressWarnings("unchecked")
	@NonNull
	@Override
	@CheckResult
	public AppRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
		return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
	}

	@NonNull
	@Override
	public AppRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimationPool) {
		return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(useAnimationPool);
	}
}
