/*
 * Shows one banner image in a fragment whose view is inflated once and returned again on later
 * onCreateView calls. The image source comes from changePicture. An empty value or the marker
 * string shows a bundled drawable. Any other value is appended to the server upload path and
 * loaded through UILUBtils. onDestroy removes the cached view from its parent so the same view can
 * be attached again.
 */
package com.quavavia.urtils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavavia.R;

public class MeetingBannerFragment extends Fragment {

    private  View  inflate;
    private String url;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflate ==null){
            inflate = inflater.inflate(R.layout.fragment_meeting_banner,container,false);
            ImageView imgbanner = (ImageView) inflate.findViewById(R.id.img_banner);
            // url is read only while the view is first built, so changePicture must be called
            // before then for its value to show.
            if(TextUtils.isEmpty(url) || url.equals("默认图片")){
                imgbanner.setImageResource(R.drawable.moren177);
            }else{
                UILUBtils.displayImage(getActivity(),"http://www.app-server.example:8888/upload/"+url,imgbanner);
            }
            imgbanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }

        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // detach the cached view so it can be attached again later
        ViewGroup parent = inflate == null ? null : (ViewGroup) inflate.getParent();
        if (parent != null) {
            parent.removeView(inflate);
        }

    }

    public void changePicture(String url) {
        this.url = url;
    }
}
