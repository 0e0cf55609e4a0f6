/*
 * Feeds the drawables listed in PaperImages.imageIds to an adapter view, one ImageView per
 * position, and reports the position itself as both the item and its ID.
 */
package com.jaldetec.happydiary_free.paper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

final class PaperImageAdapter extends BaseAdapter
{

	public PaperImageAdapter(MediaPaper paper, Context context)
	{
		this.paper = paper;
		
		this.context = context;
	}
	// 返回项目的总数
	public final int getCount()
    {
       return PaperImages.imageIds.length;
    }
	// 返回某一位置的项目
	public final Object getItem(int position)
	{
		return position;
	}
	// 返回项目的ID
	public final long getItemId(int position)
	{
		return position;
	}
	// 返回项目的视图
	// 参数1：被显示被项目的位置
	// 参数2：一个项目视图
	// 参数3：它始终是一个ViewGroup
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView i;
		
		// A recycled view from the list is reused as it is, since it already has this scale setup;
		// only a new ImageView gets it.
		if (convertView == null)
		{
			i = new ImageView(context);
			// 调整布局，使每张图片都是固定大小
			i.setAdjustViewBounds(false);
			// CENTER_INSIDE shrinks large images to fit the cell and never enlarges small ones.
			i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		else
			i = (ImageView) convertView;
		// 设置图片资源
		i.setImageResource(PaperImages.imageIds[position]);
		
		return i;
	}
	
final MediaPaper paper;
private Context context;
}
