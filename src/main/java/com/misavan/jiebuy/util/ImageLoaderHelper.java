/*
 * Wraps the Universal Image Loader singleton in two groups of helpers. The display methods pair a
 * URL and an ImageView with an options set that differs only in the drawable shown while loading,
 * for an empty URL and on failure. The build methods fill fixed image-server URL templates with an
 * id and a size format. ImageLoader must be initialized with a configuration before any display,
 * load or cache call. Every display call builds a fresh options object and passes an empty
 * listener, so only loadImage hands load events to a caller.
 */
package com.misavan.jiebuy.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.misavan.slowjournalism.R;

public class ImageLoaderHelper {
 
    /**
     * Used by displayImage and loadImage. One drawable shows while loading, for an empty URL and
     * on failure. RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. IN_SAMPLE_INT
     * decodes with an integer downscale factor. A new options object is built on every call.
     */
    public static DisplayImageOptions defaultOptions()
    {
        return new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.pic)
            .showImageForEmptyUri(R.drawable.pic)
            .showImageOnFail(R.drawable.pic)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    }
    
    public static void displayImage(String url, ImageView image){
        // The anonymous SimpleImageLoadingListener overrides nothing, so load events are ignored.
        ImageLoader.getInstance().displayImage(url,image,defaultOptions(),new SimpleImageLoadingListener(){});
    }
    
    /**
     * Uses the same cache, scale and RGB_565 settings as defaultOptions, with the shop logo
     * drawable as the placeholder.
     */
    private static DisplayImageOptions shopLogoOptions()
    {
        return new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.shoplogo)
            .showImageForEmptyUri(R.drawable.shoplogo)
            .showImageOnFail(R.drawable.shoplogo)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    }
    public static void displayShopLogo(String url, ImageView image){
        ImageLoader.getInstance().displayImage(url,image,shopLogoOptions(),new SimpleImageLoadingListener(){});
    }
    
    /**
     * Uses the same settings again, with the shop logo picture drawable as the placeholder.
     */
    private static DisplayImageOptions shopLogoPicOptions()
    {
        return new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.shoplogopic)
            .showImageForEmptyUri(R.drawable.shoplogopic)
            .showImageOnFail(R.drawable.shoplogopic)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    }
    public static void displayShopLogoPic(String url, ImageView image){
        ImageLoader.getInstance().displayImage(url,image,shopLogoPicOptions(),new SimpleImageLoadingListener(){});
    }
    
    /**
     * Uses the same settings, with the default video image as the placeholder.
     */
    private static DisplayImageOptions videoDefaultOptions()
    {
        return new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_video_default)
            .showImageForEmptyUri(R.drawable.img_video_default)
            .showImageOnFail(R.drawable.img_video_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    }
    public static void displayVideoDefault(String url, ImageView image){
        ImageLoader.getInstance().displayImage(url,image,videoDefaultOptions(),new SimpleImageLoadingListener(){});
    }
    
    /**
     * placeholder is a drawable resource id, used alike while loading, for an empty URL and on
     * failure.
     */
    public static void displayImageWithPlaceholder(String url, ImageView image,int placeholder){
        ImageLoader.getInstance().displayImage(url,image,optionsForPlaceholder(placeholder),new SimpleImageLoadingListener(){});
    }
    
    /**
     * Loads the bitmap without binding a view and hands it to listener, decoded with
     * defaultOptions, so it arrives as RGB_565.
     */
    public static void loadImage(String url, SimpleImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, defaultOptions(), listener);
    }
    
    /**
     * Checks only the disk cache under the URL key, so a bitmap held only in memory is not seen.
     */
    public static boolean isImageCached(String url) {
        return ImageLoader.getInstance().getDiskCache().get(url).exists();
    }

    /**
     * The format gets an underscore prefix: id 42 with "400x300" gives a URL ending in
     * id=42&format=_400x300.
     */
    public static String buildNewsImageUrl(long id,String format){
        String baseUrl="http://203.0.113.10:8081/newsfile//img/get.html?id={id}&format={format}";
        String urlTmpl = baseUrl.replace("{id}", String.valueOf(id)).replace("{format}", "_"+format);
        return urlTmpl;
    }
    
    /**
     * Builds a fixed 200x200 thumbnail URL from the file store: id 7 gives a URL ending in
     * id=7&format=_200x200.
     */
    public static String buildFileThumbUrl(long id){
        String baseUrl="http://203.0.113.10:8081/fileManages//img/get.html?id={id}&format=_200x200";
        String urlTmpl = baseUrl.replace("{id}", String.valueOf(id));
        return urlTmpl;
    }
    /**
     * 根据id生成图片地址
     */
    public static String buildFileImageUrl(String id,String format){
        // Unlike buildNewsImageUrl, this inserts format verbatim, so callers supply any underscore
        // themselves; neither id nor format is URL-encoded.
        String baseUrl="http://203.0.113.10:8081/fileManages//img/get.html?id={id}&format={format}";
        String urlTmpl = baseUrl.replace("{id}", id).replace("{format}", format);
        return urlTmpl;
    }
    
    /**
     * Builds the same settings as defaultOptions around a caller-chosen drawable;
     * displayImageWithPlaceholder relies on it.
     */
    public static DisplayImageOptions optionsForPlaceholder(int placeholder)
    {
        return new DisplayImageOptions.Builder()
        .showImageOnLoading(placeholder)
        .showImageForEmptyUri(placeholder)
        .showImageOnFail(placeholder)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }
    
    /**
     * Produces the same URL as buildNewsImageUrl(id, "200x200").
     */
    public static String buildNewsThumbUrl(long id){
        String baseUrl="http://203.0.113.10:8081/newsfile//img/get.html?id={id}&format={format}";
        String urlTmpl = baseUrl.replace("{id}", String.valueOf(id)).replace("{format}", "_200x200");
        return urlTmpl;
    } 

    /**
     * Produces the same thumbnail URL as buildFileThumbUrl, but takes the id as a string and
     * inserts it without encoding.
     */
    public static String buildFileThumbUrlByPath(String id){
        String baseUrl="http://203.0.113.10:8081/fileManages//img/get.html?id={id}&format=_200x200";
        String urlTmpl = baseUrl.replace("{id}", id);
        return urlTmpl;
    }
}
