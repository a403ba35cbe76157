/*
 * Binds category entries into grid cells that show a name and an icon, and reports a tapped cell's
 * name and id to the owning ShangPinLeiBie through sendToData. Cells are recycled with a view
 * holder kept in the view's tag, so the child lookups run once per inflated cell. The list is read
 * on every call and must not be null.
 */
package com.quavavia.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavia.R;
import com.quavavia.bean.LeiBie;
import com.quavavia.shouye.ShangPinLeiBie;
import com.quavavia.urtils.UILUtils;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class SPLBaceAdapt extends BaseAdapter
{
	ArrayList<LeiBie.TypeList> leibieList;
	private Context context;
	ShangPinLeiBie leibie;

	public SPLBaceAdapt(Context context, ArrayList<LeiBie.TypeList> leibieList, ShangPinLeiBie leibie)
	{
		this.leibieList = leibieList;
		this.context = context;
		this.leibie = leibie;
	}

	@Override
	public int getCount()
	{
		return leibieList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return leibieList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// On first use this inflates the cell and caches its three child views in the tag; later
		// binds only fetch the holder, so every bind must reset the text, the icon and the
		// listener.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_gridviewneirong, null);
			viewHolder.tv1 = (TextView) convertView.findViewById(R.id.tv_area1);
			viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rl_area1);
			viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv_leibie);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv1.setText(leibieList.get(position).getName());
		// Icon choice: a null or empty pic gives the default sort icon, the literal "all" gives
		// the all-goods drawable, and anything else is loaded as a file under the server upload
		// path.
		if (TextUtils.isEmpty(leibieList.get(position).getPic()))
			viewHolder.iv1.setImageResource(R.drawable.icon_sort5);
		else if (leibieList.get(position).getPic().equals("all"))
			viewHolder.iv1.setImageResource(R.drawable.quanbushangpin);
		else
			UILUtils.displayImage(context, "http://www.shopserver.example:8888/upload/" + leibieList.get(position).getPic(), viewHolder.iv1);
		// The listener is replaced on every bind so that a recycled cell reports its current
		// position; the id becomes a string by concatenation with "".
		viewHolder.rl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				leibie.sendToData(leibieList.get(position).getName(),leibieList.get(position).getId() + "");
			}
		});
		return convertView;
	}

	private class ViewHolder
	{
		public TextView tv1;
		public RelativeLayout rl;
		public ImageView iv1;
	}
}
