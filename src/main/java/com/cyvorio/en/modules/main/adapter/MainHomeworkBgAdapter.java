/*
 * Builds one background layer of the map as a strip of images. The constructor chooses a file
 * prefix from gradeId and bgType (1 back, 2 middle, otherwise front) and asks CacheManager for
 * matching files. If none come back, it falls back to the drawable ids in the matching resource
 * array. Each bind decodes the image at full size in RGB_565 directly into the holder's ImageView
 * and sizes it screenWidth tall. The constructor casts its context to Activity.
 */
package com.cyvorio.en.modules.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.App;
import com.cyvorio.en.R;
import com.cyvorio.en.question.CacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainHomeworkBgAdapter extends RecyclerView.Adapter<MainHomeworkBgAdapter.ViewHolder> {

    private Context context;

    private List<Uri> bgUris;
    private final int screenWidth;
    /**
     * Filled only when no cached files were found; otherwise it stays empty and bgUris drives
     * every bind.
     */
    private List<Integer> fallbackBgIds = new ArrayList<>();

    public MainHomeworkBgAdapter(Context context, int bgType, int gradeId) {
        this.context = context;
        screenWidth = UIUtils.getScreenWidth((Activity) this.context);

        if (bgType == 1) {
            bgUris = CacheManager.getInstance().listMapFiles(gradeId + "_back_");
        } else if (bgType == 2) {
            bgUris = CacheManager.getInstance().listMapFiles(gradeId + "_middle_");
        } else {
            bgUris = CacheManager.getInstance().listMapFiles(gradeId + "_front_");
        }

        // A null or empty result from the cache switches the adapter to the bundled arrays for its
        // whole lifetime.
        if (bgUris == null || bgUris.size() == 0) {
            TypedArray typedArray;
            if (bgType == 1) {
                typedArray = this.context.getResources().obtainTypedArray(R.array.main_back_bg_array);
            } else if (bgType == 2) {
                typedArray = this.context.getResources().obtainTypedArray(R.array.main_middle_bg_array);
            } else {
                typedArray = this.context.getResources().obtainTypedArray(R.array.main_front_bg_array);
            }

            for (int i = 0; i < typedArray.length(); i++) {
                // Array entries that are not resource ids fall back to the transparent color id.
                fallbackBgIds.add(typedArray.getResourceId(i, R.color.transparent));
            }
            // The TypedArray is recycled once its ids have been copied out, so it is not used
            // after this point.
            typedArray.recycle();
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Holders are bare ImageViews with no params; the first bind attaches RecyclerView params.
        ImageView imageView = new ImageView(context);
        ViewHolder viewHolder = new ViewHolder(imageView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        int width;

        int realPosition;
        if (bgUris != null && !bgUris.isEmpty()) {
            // The count equals the list size, so in practice realPosition equals position.
            realPosition = position % bgUris.size();
            Uri uri = bgUris.get(realPosition);

            width = loadUriBitmap(uri, holder.image);
        } else {
            realPosition = position % fallbackBgIds.size();
            width = loadResourceBitmap(fallbackBgIds.get(realPosition), holder.image);
        }

        // the last image keeps its own width, the others use a fixed 500:750 ratio
        if (realPosition == getItemCount() - 1) {
            // With screenWidth 1080, a last image 1500 px wide becomes 1500 * 1080 / 750 = 2160
            // px, while every other image gets 1080 * 500 / 750 = 720 px.
            width = width * screenWidth / 750;
        } else {
            width = screenWidth * 500 / 750;
        }

        // Params are created on first bind and afterwards changed only when the width differs; the
        // height is always screenWidth.
        if (holder.image.getLayoutParams() == null) {
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, screenWidth);
            holder.image.setLayoutParams(lp);
        } else if (holder.image.getLayoutParams().width != width) {
            holder.image.getLayoutParams().width = width;
            holder.image.getLayoutParams().height = screenWidth;
        }
    }


    @Override
    public int getItemCount() {
        return (bgUris == null || bgUris.isEmpty()) ? fallbackBgIds.size() : bgUris.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView;
        }
    }

    /**
     * Decodes the whole image without sampling; any exception is printed and 0 is returned, which
     * matters only for the last image, whose width is derived from it.
     */
    private int loadUriBitmap(Uri uri, ImageView image) {
        int bitmapWidth = 0;
        try {
            InputStream inputStream = App.getAppContext().getContentResolver().openInputStream(uri);
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = false;
            option.inPreferredConfig = Bitmap.Config.RGB_565;
            option.inPurgeable = true;
            option.inInputShareable = true;
            option.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, option);
            image.setImageBitmap(bitmap);
            bitmapWidth = bitmap.getWidth();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmapWidth;
    }

    /**
     * Same decoding for a bundled resource, but only close is inside the try, so failures in
     * opening or decoding propagate to onBindViewHolder.
     */
    private int loadResourceBitmap(int resourceId, ImageView image) {
        InputStream inputStream = App.getAppContext().getResources().openRawResource(resourceId);
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = false;
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        option.inPurgeable = true;
        option.inInputShareable = true;
        //获取资源图片
        option.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, option);
        image.setImageBitmap(bitmap);


        int bitmapWidth = bitmap.getWidth();
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmapWidth;
    }

}
