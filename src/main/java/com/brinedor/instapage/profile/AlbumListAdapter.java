/*
 * Feeds a list view with album rows built from JSON objects, one row per object in an internal
 * list. The constructor and setDataItems append to that list, delteLocalItemId removes an entry by
 * its webId and clearItems empties it. getView takes the entry at a position and fills a recycled
 * row through a ViewHolder. It turns the creation time into a relative "ago" label with revertTime
 * and loads the icon through displayImageView, which skips the loader when the view already holds
 * that URL.
 */
package com.brinedor.instapage.profile;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlbumListAdapter extends BaseAdapter {

	private static final String TAG = "SwipeAdapter";
	
	/**
	 * Created in the constructor and never reassigned; the caller's items are copied into it, so
	 * later changes to the caller's list do not reach the adapter.
	 */
	private List<JSONObject> data;
	private Context mContext = null;

	private int mRightWidth = 0;

	/**
	 * Copies msgItems into a new list; a null msgItems gives an empty adapter.
	 */
	public AlbumListAdapter(Context ctx,
			List<JSONObject> msgItems) {
		mContext = ctx;
		
		data = new ArrayList<JSONObject>();
		
		if (data != null && msgItems != null) {
			data.addAll(msgItems);
			Log.v(TAG, TAG + " data count size：" + data.size());
		}
	}


	/**
	 * Appends rather than replaces, so clearItems must run first to show only new items; the view
	 * is notified even when msgItems is null.
	 */
	public void setDataItems(List<JSONObject> msgItems) {
		if (msgItems != null) {
			data.addAll(msgItems);
		}		
		notifyDataSetChanged();
	}
	
    /**
     * Removes only the first entry whose webId equals albumId, then notifies; a missing or null
     * albumId leaves the list unchanged but still refreshes the view.
     */
    public void delteLocalItemId(String albumId)
    {
        if(data != null)
        {
            for(int i = 0;i < data.size(); i++)
            {
                String id = JSONUtils.getString(data.get(i), "webId", "");
                if(id.equals(albumId))
                {
                    data.remove(i);
                    break;
                }
            }
        }
        
        notifyDataSetChanged();
    }
	
	/**
	 * Does not notify the view; it keeps showing old rows until notifyDataSetChanged runs, for
	 * example through setDataItems.
	 */
	public void clearItems() {
		data.clear();
	}


	/**
	 * Returns the live internal list, so edits made through it change the adapter without
	 * notifying the view.
	 */
	public List<JSONObject> getDataList() {
		return data;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; the row's JSON is reachable through getDataList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// No recycled row: inflate the layout and cache its child views in a ViewHolder stored as
		// the view's tag, so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_myalbumlist_item, parent, false);
			holder = new ViewHolder();
			holder.item_left = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time_album);
			holder.tv_like = (TextView) convertView
					.findViewById(R.id.like_text_num2);
			holder.tv_reply = (TextView) convertView
					.findViewById(R.id.comment_text_num2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Layout params are set again on every bind, so item_left fills the row whatever size a
		// recycled view had before.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);

		// Missing keys fall back to empty strings, so an entry without a creation time ends up
		// with a hidden time label.
		JSONObject msg = data.get(position);
		String albumIcon = JSONUtils.getString(msg, "icon", "");
		String time =  revertTime(JSONUtils.getString(msg, "creatime", ""));
		String albumTitle = JSONUtils.getString(msg, "title", "");
		String likeNum =  JSONUtils.getString(msg, "like", "");
		String replyNum =  JSONUtils.getString(msg, "reply", "");

		
		holder.tv_like.setText(likeNum);		
		holder.tv_reply.setText(replyNum);
		holder.tv_title.setText(albumTitle);

		holder.tv_time.setText(time);
		// GONE rather than INVISIBLE, so an empty time takes no space in the row.
		holder.tv_time.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
		
		displayImageView(holder.iv_icon, albumIcon, R.drawable.small_image_holder_listpage);
		
		return convertView;
	}

	
	 /**
	  * Units are in seconds; a month counts as 30 days and a year as 360 days, so ONE_YEAR is
	  * 31,104,000.
	  */
	 public  static final long ONE_MINUTE = 60;
	 public  static final long ONE_HOUR = 3600;
	 public  static final long ONE_DAY = 86400;
	 public  static final long ONE_MONTH = ONE_DAY * 30;
	 public  static final long ONE_YEAR = ONE_DAY * 12*30;
	
	
	
	  /**
	   * Turns a Unix timestamp in seconds into a localized relative label, using the first unit
	   * whose limit the elapsed time is under and truncating the count. Example: 5,400 seconds ago
	   * is not under ONE_HOUR but is under ONE_DAY, so 5400 / 3600 = 1 and the label is the ago
	   * format filled with "1" plus the hours string.
	   */
	  public String revertTime(String pushTimeInSecond) {

	        // no timestamp: leave the time label empty
	        if (TextUtils.isEmpty(pushTimeInSecond))
	        {
	            return "";
	        }

	        // Throws NumberFormatException if the value is not a whole number.
	        long recordTime = Long.parseLong(pushTimeInSecond);

	        // Integer division already drops the milliseconds, giving the current time in whole
	        // seconds.
	        long unixTime = (long) Math.ceil(System.currentTimeMillis() / 1000);

	        long timePassed = unixTime - recordTime;

	        String updateAtValue = "";

	        // A timestamp in the future gives a negative difference and also lands here as just
	        // now.
	        if (timePassed < ONE_MINUTE)
	        {
	            updateAtValue = mContext.getResources().getString(R.string.updated_just_now_message);
	        }
	        else if (timePassed < ONE_HOUR)
	        {
	            long timeIntoFormat = timePassed / ONE_MINUTE;
	            String value = timeIntoFormat + mContext.getResources().getString(R.string.minutes);
	            updateAtValue = String.format(mContext.getResources().getString(R.string.updated_time_ago), value);
	        }
	        else if (timePassed < ONE_DAY)
	        {
	            long timeIntoFormat = timePassed / ONE_HOUR;
	            String value = timeIntoFormat + mContext.getResources().getString(R.string.hours);
	            updateAtValue = String.format(mContext.getResources().getString(R.string.updated_time_ago), value);
	        }
	        else if (timePassed < ONE_MONTH)
	        {
	            long timeIntoFormat = timePassed / ONE_DAY;
	            String value = timeIntoFormat + mContext.getResources().getString(R.string.days);
	            updateAtValue = String.format(mContext.getResources().getString(R.string.updated_time_ago), value);
	        }
	        else if (timePassed < ONE_YEAR)
	        {
	            long timeIntoFormat = timePassed / ONE_MONTH;
	            String value = timeIntoFormat + mContext.getResources().getString(R.string.months);
	            updateAtValue = String.format(mContext.getResources().getString(R.string.updated_time_ago), value);
	        }
	        else
	        {
	            long timeIntoFormat = timePassed / ONE_YEAR;
	            String value = timeIntoFormat + mContext.getResources().getString(R.string.years);
	            updateAtValue = String.format(mContext.getResources().getString(R.string.updated_time_ago), value);
	        }

	        return updateAtValue;
	    }
	


	static class ViewHolder {
		RelativeLayout item_left;
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_time;
		TextView tv_like;
		TextView tv_reply;
	}
	
	
	
    private static void displayImageView(ImageView imageView, String picUrl, int defaultId) {
        // An empty or null URL goes to the loader too, which shows the placeholder, so a recycled
        // row does not keep the previous item's image.
        if(imageView != null)
        {
            Object objectUrl = imageView.getTag(R.id.image_loader_url);
            // Example: a row rebound with the same icon URL finds that URL in the tag and makes no
            // loader call.
            if(objectUrl == null || (objectUrl != null && !objectUrl.equals(picUrl)))
            {
                imageView.setTag(R.id.image_loader_url, picUrl);
                ImageLoader.getInstance().displayImage(picUrl, imageView, ReadOptions.getListOptions(defaultId), null, null);
            }
        }
    }


}
