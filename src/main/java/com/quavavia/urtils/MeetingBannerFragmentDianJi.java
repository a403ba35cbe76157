/*
 * Shows one banner image and opens a target screen when it is tapped, both driven by a JSON
 * record. changePicture hands in the record, keeps it in a field and also stores it as a string in
 * the fragment arguments. onCreateView reads the field, or parses the arguments when the field is
 * empty. The view is built once and cached, and onDestroy removes it from its parent so the same
 * view can be returned again.
 */
package com.quavavia.urtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavavia.R;
import com.quavavia.huati.HuaTiXiangQing;
import com.quavavia.shouye.JianJie;
import com.quavavia.shouye.ShangPinXiangQing;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingBannerFragmentDianJi extends Fragment {
	/**
	 * Banner record; the keys read are "pic", "type", "content" and "mark", all as strings.
	 */
	private JSONObject jsonObject;
	private View inflate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Later calls skip building and return the cached view with its image and listener already
		// set.
		if (inflate == null) {
			inflate = inflater.inflate(R.layout.fragment_meeting_banner,
					container, false);
			ImageView imgbanner = (ImageView) inflate
					.findViewById(R.id.img_banner);
			try {
				if (jsonObject == null) {// 系统重建时没有调用 changePicture，从 arguments 取回
					// Needs changePicture to have run at some point, since only it puts
					// "jsonObject" into the arguments.
					jsonObject = new JSONObject(getArguments().getString("jsonObject"));
				}
				// A missing "pic" key throws JSONException, so no image is set, but the click
				// listener below is still attached.
				if (TextUtils.isEmpty(jsonObject.getString("pic"))) {
					imgbanner.setImageResource(R.drawable.moren177);
				} else {
					// For example, a pic of "a.jpg" loads the upload path of this host with
					// "a.jpg" appended.
					UILUBtils.displayImage(
							getActivity(),
							"http://www.banner-host.example:8888/upload/"
									+ jsonObject.getString("pic"), imgbanner);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			imgbanner.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Types "1" and "4", and any unlisted type, do nothing; a missing key is
						// caught below.
						if (jsonObject.getString("type").equals("1")) {

						} else if (jsonObject.getString("type").equals("2")) {
							Uri uri = Uri
									.parse(jsonObject.getString("content"));
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);

						} else if (jsonObject.getString("type").equals("3")) {
							Intent tIntent = new Intent(getActivity(),
									ShangPinXiangQing.class);
							// Maps mark to goumaifangshi as 1 to "2", 2 to "3" and 3 to "1"; any
							// other mark adds no extra.
							if (jsonObject.getString("mark").equals("1")) {
								tIntent.putExtra("goumaifangshi", "2");
							} else if (jsonObject.getString("mark").equals("2")) {
								tIntent.putExtra("goumaifangshi", "3");
							} else if (jsonObject.getString("mark").equals("3")) {
								tIntent.putExtra("goumaifangshi", "1");
							}
							tIntent.putExtra("shangpinId",
									jsonObject.getString("content"));
							startActivity(tIntent);
						} else if (jsonObject.getString("type").equals("4")) {

						} else if (jsonObject.getString("type").equals("5")) {

							Intent intent = new Intent(getActivity(),
									HuaTiXiangQing.class);
							intent.putExtra("huayiId",
									jsonObject.getString("content"));
							intent.putExtra("huayimingcheng",
									jsonObject.getString("mark"));
							startActivity(intent);
						} else if (jsonObject.getString("type").equals("6")) {

							Intent intent = new Intent(getActivity(),
									JianJie.class);
							intent.putExtra("chengshi",
									jsonObject.getString("content"));
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return inflate;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (inflate == null) {
			return;
		}
		// Detaching lets a later onCreateView return this view, because a view that still has a
		// parent cannot be added to another one.
		ViewGroup parent = (ViewGroup) inflate.getParent();
		if (parent != null) {
			parent.removeView(inflate);
		}
	}

	public void changePicture(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
		Bundle bundle = new Bundle();
		// The string copy lets the record survive when the system rebuilds the fragment and
		// jsonObject starts out null.
		bundle.putString("jsonObject", jsonObject.toString());
		setArguments(bundle);
	}
}
