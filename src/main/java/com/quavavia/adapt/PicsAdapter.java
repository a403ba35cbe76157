/*
 * Shows a grid of thumbnails from a JSON array. Each cell inflates a simple image layout, sets its
 * height from the screen width, and loads the entry's "thumbnail" name under the server upload
 * path. Loading uses the shared image loader with ImgUtil's square options. The array is read live
 * on every call, so it must not be null.
 */
package com.quavavia.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavavia.R;
import com.quavavia.custom.ImgUtil;
import com.quavavia.urtils.MyUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 9宫格图片适配器
 */

public class PicsAdapter extends BaseAdapter {
    private Context context;
    private JSONArray jsonArray;
    private ImageLoader imageLoder;
    private DisplayImageOptions options;

    public PicsAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        imageLoder = ImgUtil.getImageLoder();
        options = ImgUtil.getOptionsSquere();
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int i) {
        // No item object is exposed; getView reads the JSON array directly by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.simple_imageview, null);
        }
        ImageView iv_simple = MyUtils.getViewFromVH(view, R.id.iv_simple);
        // Both terms are divided separately as ints. For example, a 1080 px width with 40 dp at
        // 120 px gives 360 - 40 = 320 px.
        iv_simple.getLayoutParams().height = MyUtils.getScreenWidth() / 3 - MyUtils.Dp2Px(40) / 3;
        try {
            imageLoder.displayImage("http://www.shopserver.example:8888/upload/" + jsonArray.getJSONObject(position).getString("thumbnail"), iv_simple, options);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
