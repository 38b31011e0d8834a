/*
 * Wraps the Fresco image pipeline behind a one-time init and a lazily created singleton whose
 * source methods turn a URL, resource, file or asset path into a Uri and return a builder. The
 * builder collects display options in an ImageConfig, and build yields an ImageDisplayer whose
 * intoTarget applies those options to the view's hierarchy before starting a request with
 * progressive rendering, resize and auto-played animation. init must run before get, which throws
 * otherwise. The default setup places the disk cache under the app cache path and sizes the bitmap
 * memory cache from the device memory class, while low-memory and some trim callbacks clear the
 * pipeline's memory caches.
 */
package com.ixneren.microbookroom.foundation.thirdlib;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ixneren.microbookroom.foundation.EnvConfig;
import com.ixneren.microbookroom.foundation.R;
import com.ixneren.microbookroom.foundation.util.FileUtil;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 基于Fresco的图片加载API的封装
 */
public class EliteFresco implements ComponentCallbacks2 {
    /**
     * Created lazily by get under double-checked locking; volatile so other threads see the fully
     * constructed object.
     */
    private static volatile EliteFresco instance;
    /**
     * Set once the pipeline has been initialised; init does nothing while it is true, and get
     * requires it.
     */
    private static volatile boolean hasInit;

    private EliteFresco() {}

    public static void init(Context context) {
        init(context, null);
    }

    public static void init(Context context, ImagePipelineConfig config) {
        if (!hasInit) {
            // With no config, createDefaultConfig supplies the disk cache, memory cache and debug
            // logging setup.
            if (config == null) config = createDefaultConfig(context);
            Fresco.initialize(context, config);
            hasInit = true;
        }
    }

    public static EliteFresco get() {
        if (instance == null) {
            synchronized (EliteFresco.class) {
                if (instance == null) {
                    // Fails fast when init has not run, before any builder can be handed out.
                    if (!hasInit) {
                        throw new RuntimeException("ImageLoader::get invoke init first");
                    }
                    instance = new EliteFresco();
                }
            }
        }
        return instance;
    }

    public ImageDisplayer.Builder sourceNet(String url) {
        // -1 means no fallback resource, so an empty url falls back to the bundled default cover.
        return sourceNet(url, -1);
    }

    public ImageDisplayer.Builder sourceNet(String url, int resId) {
        // A null or empty url loads a resource instead: a negative resId picks ic_default_cover,
        // while a non-negative resId is shown as given.
        if (TextUtils.isEmpty(url)) return sourceRes(resId<0? R.mipmap.ic_default_cover: resId); //暂时设置一张默认封面图
        Uri uri = Uri.parse(url);
        return sourceUri(uri);
    }

    public ImageDisplayer.Builder sourceRes(int resId) {
        //eg: res://package/resId
        Uri uri = Uri.parse("res://" + EnvConfig.application.getPackageName() + "/" + resId);
        return sourceUri(uri);
    }

    public ImageDisplayer.Builder sourceFile(File file) {
        //eg: file://absolutePath
        Uri uri = Uri.parse("file://" + file.getAbsolutePath());
        return sourceUri(uri);
    }

    public ImageDisplayer.Builder sourceAssets(String assetsPath) {
        //eg: asset:///assetsPath
        Uri uri = Uri.parse("asset:///" + assetsPath);
        return sourceUri(uri);
    }

    public ImageDisplayer.Builder sourceUri(Uri uri) {
        // Every call returns a new builder with a new default ImageConfig, so options never carry
        // over between loads.
        return new ImageDisplayer.Builder(uri);
    }

    public static class ImageDisplayer {
        public Uri uri;
        public ImageConfig imageConfig;

        /**
         * The displayer keeps the builder's ImageConfig reference, so later builder calls would
         * still change it.
         */
        public ImageDisplayer(Builder builder) {
            this.uri = builder.uri;
            this.imageConfig = builder.imageConfig;
        }

        public void intoTarget(SimpleDraweeView target) {
            intoTarget(target, null);
        }

        public void intoTarget(SimpleDraweeView target, ControllerListener listener) {

            // && binds tighter than ||: a fresh default hierarchy is built when the config asks
            // for one or the view has none; otherwise the existing hierarchy is reused and only
            // the options in the config are layered on, so earlier rounding or placeholders can
            // remain.
            if (imageConfig != null && imageConfig.useNewHierarchy || !target.hasHierarchy()) {
                GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(target.getResources());
                GenericDraweeHierarchy hierarchy = builder.build();
                target.setHierarchy(hierarchy);
            }
            //将ImageConfig应用到hierarchy
            parseImageConfig(target.getHierarchy());
            if (uri != null) {
                //配置解码选项
                ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build();
                //配置请求option(resize)
                ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri)
                                                                             .setProgressiveRenderingEnabled(true)
                                                                             .setImageDecodeOptions(decodeOptions);
                // A builder resize with both sides positive wins; otherwise the view's measured
                // size is used, so a view measured at 300x200 requests a 300x200 decode, and a
                // view not yet measured (0 on either side) gets no resize.
                if (imageConfig.targetWidth > 0 && imageConfig.targetHeight > 0) {
                    //指定resize 大小
                    imageRequestBuilder.setResizeOptions(new ResizeOptions(imageConfig.targetWidth, imageConfig.targetHeight));
                } else {
                    //取view的大小
                    int targetWidth = target.getMeasuredWidth();
                    int targetHeight = target.getMeasuredHeight();
                    //仅在view已完成测量时使用
                    if (targetWidth > 0 && targetHeight > 0) {
                        imageRequestBuilder.setResizeOptions(new ResizeOptions(targetWidth, targetHeight));
                    }
                }
                ImageRequest request = imageRequestBuilder.build();
                //controller
                PipelineDraweeControllerBuilder controllerBuilder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                                                                                                            .setImageRequest(request)
                                                                                                            .setControllerListener(listener)
                                                                                                            .setOldController(target.getController());
                // Animated images play once loaded; passing the current controller as the old one
                // above lets the builder reuse it rather than making a fresh one for every bind.
                controllerBuilder.setAutoPlayAnimations(true);
                DraweeController draweeController = controllerBuilder.build();
                target.setController(draweeController);
            } else {
                // With no uri no request is started; the view is pointed at an empty URI and keeps
                // the hierarchy set above.
                target.setImageURI("");
            }
        }

        /**
         * 将ImageConfig中的显示配置应用到hierarchy
         *
         * */
        private void parseImageConfig(GenericDraweeHierarchy hierarchy) {
            if (imageConfig == null) return;
            if (imageConfig.asCircle) {
                // Existing rounding params are reused, so fields not touched here, such as a
                // border set earlier, stay in effect.
                RoundingParams params = hierarchy.getRoundingParams();
                if (params == null) {
                    params = new RoundingParams();
                }
                params.setRoundAsCircle(true);
                // -1 marks the border width as unset, a flag marks the color as set, and unset values are not applied.
                if (imageConfig.hasBorderColor) {
                    params.setBorderColor(imageConfig.roundBorderColor);
                }
                if (imageConfig.roundBorderWidth != -1) {
                    params.setBorderWidth(imageConfig.roundBorderWidth);
                }
                hierarchy.setRoundingParams(params);
            } else if (imageConfig.asRound) {
                RoundingParams params = hierarchy.getRoundingParams();
                if (params == null) params = new RoundingParams();
                // The builder writes cornerRadius together with asRound through asRound(true,
                // radius), so this branch gets the radius passed there.
                params.setCornersRadius(imageConfig.cornerRadius);
                if (imageConfig.hasBorderColor) {
                    params.setBorderColor(imageConfig.roundBorderColor);
                }
                if (imageConfig.roundBorderWidth != -1) {
                    params.setBorderWidth(imageConfig.roundBorderWidth);
                }
                hierarchy.setRoundingParams(params);
            }
            // Placeholder, retry, failure and progress bar follow one pattern: a Drawable wins
            // over a resource id, an id of -1 means none, and a scale type is passed only when
            // non-null. The placeholder type defaults to CENTER_CROP, the others to null.
            if (imageConfig.placeholderDrawable != null) {
                if (imageConfig.placeholderScaleType != null) {
                    hierarchy.setPlaceholderImage(imageConfig.placeholderDrawable, imageConfig.placeholderScaleType);
                } else {
                    hierarchy.setPlaceholderImage(imageConfig.placeholderDrawable);
                }
            } else if (imageConfig.placeholderResId != -1) {
                if (imageConfig.placeholderScaleType != null) {
                    hierarchy.setPlaceholderImage(imageConfig.placeholderResId, imageConfig.placeholderScaleType);
                } else {
                    hierarchy.setPlaceholderImage(imageConfig.placeholderResId);
                }
            }
            if (imageConfig.retryDrawable != null) {
                if (imageConfig.retryScaleType != null) {
                    hierarchy.setRetryImage(imageConfig.retryDrawable, imageConfig.retryScaleType);
                } else {
                    hierarchy.setRetryImage(imageConfig.retryDrawable);
                }
            } else if (imageConfig.retryResId != -1) {
                if (imageConfig.retryScaleType != null) {
                    hierarchy.setRetryImage(imageConfig.retryResId, imageConfig.retryScaleType);
                } else {
                    hierarchy.setRetryImage(imageConfig.retryResId);
                }
            }
            if (imageConfig.failureDrawable != null) {
                if (imageConfig.failureScaleType != null) {
                    hierarchy.setFailureImage(imageConfig.failureDrawable, imageConfig.failureScaleType);
                } else {
                    hierarchy.setFailureImage(imageConfig.failureDrawable);
                }
            } else if (imageConfig.failureResId != -1) {
                if (imageConfig.failureScaleType != null) {
                    hierarchy.setFailureImage(imageConfig.failureResId, imageConfig.failureScaleType);
                } else {
                    hierarchy.setFailureImage(imageConfig.failureResId);
                }
            }
            if (imageConfig.progressBarDrawable != null) {
                if (imageConfig.progressBarScaleType != null) {
                    hierarchy.setProgressBarImage(imageConfig.progressBarDrawable, imageConfig.progressBarScaleType);
                } else {
                    hierarchy.setProgressBarImage(imageConfig.progressBarDrawable);
                }
            } else if (imageConfig.progressBarResId != -1) {
                if (imageConfig.progressBarScaleType != null) {
                    hierarchy.setProgressBarImage(imageConfig.progressBarResId, imageConfig.progressBarScaleType);
                } else {
                    hierarchy.setProgressBarImage(imageConfig.progressBarResId);
                }
            }
            // actualScaleType starts as FIT_XY, so images are stretched to the view unless the
            // builder sets another type.
            if (imageConfig.actualScaleType != null) {
                hierarchy.setActualImageScaleType(imageConfig.actualScaleType);
            }
            // fadeDuration starts at 0 rather than -1, so the fade is set to 0 ms unless the
            // builder sets a duration.
            if (imageConfig.fadeDuration != -1) {
                hierarchy.setFadeDuration(imageConfig.fadeDuration);
            }
        }

        public static class Builder {
            public Uri uri;
            public ImageConfig imageConfig;

            public Builder(Uri uri) {
                this.uri = uri;
                imageConfig = new ImageConfig();
            }

            public Builder useNewHierarchy(boolean useNewHierarchy) {
                imageConfig.useNewHierarchy = useNewHierarchy;
                return this;
            }

            public Builder actualScaleType(ScalingUtils.ScaleType actualScaleType) {
                imageConfig.actualScaleType = actualScaleType;
                return this;
            }

            /**
             * Takes effect only when both sides are positive; resize(200, 0) falls back to the
             * view's measured size.
             */
            public Builder resize(int width, int height) {
                imageConfig.targetWidth = width;
                imageConfig.targetHeight = height;
                return this;
            }

            public Builder fadeDuration(int fadeDurationMS) {
                imageConfig.fadeDuration = fadeDurationMS;
                return this;
            }

            /**
             * Sets the placeholder resource, which is applied with the CENTER_CROP default scale
             * type.
             */
            public Builder defaultResId(int resId) {
                imageConfig.placeholderResId = resId;
                return this;
            }

            //round: 自身半径 for 圆形, 自定义半径用于圆角矩形
            public Builder asCircle(boolean asCircle) {
                imageConfig.asCircle = asCircle;
                return this;
            }

            /**
             * The radius is stored even when asRound is false but is read only in the rounded
             * branch.
             */
            public Builder asRound(boolean asRound, int radius) {
                imageConfig.asRound = asRound;
                imageConfig.cornerRadius = radius;
                return this;
            }

            //仅支持圆形与圆角矩形
            public Builder withBorder(int width, int color) {
                // Marks the color as set; the width is applied unless it is -1. Neither takes
                // effect without asCircle or asRound, since border values are applied only in
                // those branches.
                imageConfig.roundBorderWidth = width;
                imageConfig.roundBorderColor = color;
                imageConfig.hasBorderColor = true;
                return this;
            }

            public ImageDisplayer build() {
                return new ImageDisplayer(this);
            }
        }
    }

    private static ImagePipelineConfig createDefaultConfig(Context context) {
        // Handed to the memory-cache supplier, which reads the memory class from it.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //disk cache
        String diskCacheDir = FileUtil.getAppCachePath() + "/litefresco/";
        File diskCacheRootDir = new File(diskCacheDir);
        // Creates the folder and any missing parents on first use.
        if (!diskCacheRootDir.exists()) {
            diskCacheRootDir.mkdirs();
        }
        //prepare
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context).setBaseDirectoryPath(diskCacheRootDir)
                .build();
        //memory cache
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context).setMainDiskCacheConfig(diskCacheConfig)//配置disk路径
                .setResizeAndRotateEnabledForNetwork(true)
                //设置Bitmap config.
                .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                .setBitmapMemoryCacheParamsSupplier(new BitmapMemoryCacheParamsSupplier(am))
                .setDownsampleEnabled(true);
        // Request logging and debug-level pipeline logs are turned on only when EnvConfig.DEBUG is
        // set.
        if (EnvConfig.DEBUG) {
            Set<RequestListener> listeners = new HashSet<>();
            listeners.add(new RequestLoggingListener());
            builder.setRequestListeners(listeners);
            //DEBUG模式下打开请求日志
            FLog.setMinimumLoggingLevel(FLog.DEBUG);
        }
        return builder.build();
    }

    @Override
    public void onTrimMemory(int level) {
        // Exceptions from clearing are swallowed so they never leave the system callback.
        try { //清理失败时不做处理
            // Platform levels: MODERATE is 60 and COMPLETE 80, so both clear caches;
            // RUNNING_CRITICAL is 15 and gets its own branch, while BACKGROUND (40), UI_HIDDEN
            // (20), RUNNING_LOW (10) and RUNNING_MODERATE (5) clear nothing.
            if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
                //清除memory cache
                clearMemoryCaches();
            } else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                //清除memory cache
                clearMemoryCaches();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {
        //清除内存缓存
        clearMemoryCaches();
    }

    public void clearMemoryCaches() {

        // The global pipeline factory exists only after init, so clearing before init throws from
        // getInstance.
        ImagePipelineFactory pipelineFactory = ImagePipelineFactory.getInstance();
        pipelineFactory.getImagePipeline().clearMemoryCaches();
    }

    //根据设备内存等级配置Bitmap内存缓存参数
    private static class BitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
        /**
         * Entry cap before Lollipop, where eviction size, eviction entries and entry size are left
         * at Integer.MAX_VALUE.
         */
        private static final int MAX_CACHE_ASHM_ENTRIES = 256;
        /**
         * Entry cap from Lollipop on.
         */
        private static final int MAX_CACHE_ENTRIES = 56;
        /**
         * 5242880 is 5 × 1048576 bytes, the largest single bitmap the Lollipop-and-later cache
         * accepts.
         */
        private static final int MAX_CACHE_ENTRY_SIZE = 5242880;
        /**
         * At most 5 entries wait in the eviction queue.
         */
        private static final int MAX_CACHE_EVICTION_ENTRIES = 5;
        /**
         * 10485760 is 10 × 1048576 bytes, the eviction-queue size cap.
         */
        private static final int MAX_CACHE_EVICTION_SIZE = 10485760;
        private ActivityManager activityManager;

        public BitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
            this.activityManager = activityManager;
        }

        @Override
        public MemoryCacheParams get() {
            // Argument order is max size, max entries, eviction size, eviction entries, max entry
            // size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return new MemoryCacheParams(getMaxCacheSize(), MAX_CACHE_ENTRIES, MAX_CACHE_EVICTION_SIZE,
                        MAX_CACHE_EVICTION_ENTRIES, MAX_CACHE_ENTRY_SIZE);
            }
            return new MemoryCacheParams(getMaxCacheSize(), MAX_CACHE_ASHM_ENTRIES, Integer.MAX_VALUE,
                    Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        private int getMaxCacheSize() {
            // getMemoryClass is in megabytes, so multiplying by 1048576 gives bytes; a memory
            // class of 192 gives 201326592.
            int maxMemory = Math.min(activityManager.getMemoryClass() * 1048576, Integer.MAX_VALUE);
            // Tiers: under 32 MiB (33554432) the cache gets 4 MiB, under 64 MiB it gets 6 MiB,
            // pre-Honeycomb devices get 8 MiB, and otherwise a quarter of the heap, so 201326592
            // yields 50331648 (48 MiB).
            if (maxMemory < 33554432) {
                return 4194304;
            }
            if (maxMemory < 67108864) {
                return 6291456;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return 8388608;
            }
            return maxMemory / 4;
        }
    }

    /**
     * Display options filled in by the builder and read by intoTarget and parseImageConfig; -1 in
     * id, size and border-width fields and null in Drawable or scale-type fields mean unset.
     */
    private static class ImageConfig {
        boolean useNewHierarchy = false; //临时切换使用的属性

        int fadeDuration = 0; //渐显过渡时间

        ScalingUtils.ScaleType actualScaleType = ScalingUtils.ScaleType.FIT_XY; //最终的适配规则, 显示适配Scale

        int targetWidth = -1;  //指定加载后图片的大小
        int targetHeight = -1; //指定加载后图片的大小

        Drawable placeholderDrawable = null;
        int placeholderResId = -1; //placeholder使用 Drawable或 resId
        ScalingUtils.ScaleType placeholderScaleType = ScalingUtils.ScaleType.CENTER_CROP; //placeholder的缩放类型

        Drawable failureDrawable;
        int failureResId = -1;
        ScalingUtils.ScaleType failureScaleType; //加载失败的展示策略

        Drawable retryDrawable;
        int retryResId = -1;
        ScalingUtils.ScaleType retryScaleType; //加载失败后尝试再加载的展示策略

        Drawable progressBarDrawable;
        int progressBarResId = -1;
        ScalingUtils.ScaleType progressBarScaleType; //ProgressBar的展示策略

        boolean asCircle = false; //mutex
        boolean asRound = false; //与asCircle互斥, 两者同时设置时asCircle优先

        float cornerRadius = -1; //when round
        int roundBorderWidth = -1; //when round
        int roundBorderColor = -1; //when round
        boolean hasBorderColor = false; //roundBorderColor is applied only when set
    }
}
