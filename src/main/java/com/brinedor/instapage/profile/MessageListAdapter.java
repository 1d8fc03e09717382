/*
 * Feeds a list view with message rows, each a JSON object in an internal list. The constructor and
 * setDataItems append to that list, delteLocalItemId removes an entry by its "id" value and
 * clearItems empties it. getView fills a recycled row through a ViewHolder and builds the text,
 * adding a reply prefix when tomsgid is nonzero. It formats the time with revertTime, loads the
 * album icon and sender face through displayImageView, and picks the tip line from the message
 * type.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadOptions;
import com.brinedor.instapage.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageListAdapter extends BaseAdapter {
    public interface MessageListAdapterLisener {
        public void onAblumInfoClicked(JSONObject msg);
    };

    private static final String TAG = "AblumStyleListAdapter";

    /**
     * Used both to inflate rows and to read the string resources for labels and tips.
     */
    private Context ctx;
    private List<JSONObject> data;

    /**
     * Copies msgItems into a new list; a null msgItems gives an empty adapter.
     */
    public MessageListAdapter(Context ctx, List<JSONObject> msgItems) {
        this.ctx = ctx;
        
        data = new ArrayList<JSONObject>();
        if (data != null && msgItems != null) {
            data.addAll(msgItems);
            Log.v(TAG, TAG + " data count size：" + data.size());
        }
    }

    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the JSON at the position; a position outside the list throws
        // IndexOutOfBoundsException.
        return data != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // No recycled row: inflate the layout and cache its child views in a ViewHolder kept as
        // the tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(
                    R.layout.view_mymessagelist_item, parent, false);
            holder = new ViewHolder();
            
            holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
            holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.img_user = (CircleImageView) convertView.findViewById(R.id.img_user);
            holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject msg = data.get(position);
        
        String content = ""; //message
        // A nonzero tomsgid marks a reply to another user, and a missing key reads as 0, giving
        // plain text. With tousername "x" and message "hi", the text is the reply string followed
        // by ":x hi".
        int replySigle = JSONUtils.getInt(msg, "tomsgid", 0);
        if(replySigle != 0)
        {
            content = String.format("%s:%s %s", ctx.getResources().getString(R.string.reply), JSONUtils.getString(msg, "tousername", ""),JSONUtils.getString(msg, "message", ""));
        }
        else
        {
            content = JSONUtils.getString(msg, "message", "");
        }
        
        String albumIconSmall = JSONUtils.getString(msg, "icon", "");
        String faceIcon = JSONUtils.getString(msg, "fuserIcon", "");
        String time =  revertTime(JSONUtils.getString(msg, "time", ""));
        String nickName = JSONUtils.getString(msg, "fuserName", "");
        // A message without a type reads as 0 and so gets the like tip.
        int issueType = JSONUtils.getInt(msg, "type", 0);

        
        holder.tv_username.setText(nickName);
        holder.tv_content.setText(content);
        holder.tv_time.setText(time);
        // GONE rather than INVISIBLE, so an empty time takes no space in the row.
        holder.tv_time.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
        
        displayImageView(holder.iv_icon, albumIconSmall, R.drawable.small_image_holder_listpage);
        // Each ImageView has its own tag, so the icon and the face each remember their own last
        // URL.
        displayImageView(holder.img_user, faceIcon, R.drawable.small_image_holder_listpage);
		
        // Only types 0 and 2 have a tip; any other type clears what a recycled view showed.
        if(issueType == 0)
        {
            holder.tv_tip.setText(ctx.getResources().getString(R.string.like_your_page));
        }
        else if(issueType == 2)
        {
            holder.tv_tip.setText(ctx.getResources().getString(R.string.reply_your_page));
        }
        else
        {
            holder.tv_tip.setText("");
        }
        
        
        
        return convertView;
    }

    
    
    /**
     * Units are in seconds; a month counts as 30 days and a year as 360 days.
     */
    public  static final long ONE_MINUTE = 60;
    public  static final long ONE_HOUR = 3600;
    public  static final long ONE_DAY = 86400;
    public  static final long ONE_MONTH = ONE_DAY * 30;
    public  static final long ONE_YEAR = ONE_DAY * 12*30;
    

    
    
	  /**
	   * Turns a Unix timestamp in seconds into a localized relative label, truncating the count in
	   * the first unit whose limit the elapsed time is under. Example: 259,200 seconds is at least
	   * ONE_DAY and under ONE_MONTH, so 259200 / 86400 = 3 and the label is "3" plus the days
	   * string. 400 days gives 34,560,000 / 31,104,000 = 1 year.
	   */
	  public String revertTime(String pushTimeInSecond) {

	        // no timestamp: leave the time label empty
	        if (TextUtils.isEmpty(pushTimeInSecond))
	        {
	            return "";
	        }

	        // Throws NumberFormatException if the value is not a whole number.
	        long recordTime = Long.parseLong(pushTimeInSecond);

	        long unixTime = (long) Math.ceil(System.currentTimeMillis() / 1000);
	        long timePassed = unixTime - recordTime;
	        String updateAtValue = "";

	        // A future timestamp gives a negative difference and also counts as just now.
	        if (timePassed < ONE_MINUTE)
	        {
	            updateAtValue = ctx.getResources().getString(R.string.updated_just_now_message);
	        }
	        else if (timePassed < ONE_HOUR)
	        {
	            long timeIntoFormat = timePassed / ONE_MINUTE;
	            String value = timeIntoFormat + ctx.getResources().getString(R.string.minutes);
	            updateAtValue = String.format(ctx.getResources().getString(R.string.updated_time_ago), value);
	        }
	        else if (timePassed < ONE_DAY)
	        {
	            long timeIntoFormat = timePassed / ONE_HOUR;
	            String value = timeIntoFormat + ctx.getResources().getString(R.string.hours);
	            updateAtValue = String.format(ctx.getResources().getString(R.string.updated_time_ago), value);
	        }
	        else if (timePassed < ONE_MONTH)
	        {
	            long timeIntoFormat = timePassed / ONE_DAY;
	            String value = timeIntoFormat + ctx.getResources().getString(R.string.days);
	            updateAtValue = String.format(ctx.getResources().getString(R.string.updated_time_ago), value);
	        }
	        else if (timePassed < ONE_YEAR)
	        {
	            long timeIntoFormat = timePassed / ONE_MONTH;
	            String value = timeIntoFormat + ctx.getResources().getString(R.string.months);
	            updateAtValue = String.format(ctx.getResources().getString(R.string.updated_time_ago), value);
	        }
	        else
	        {
	            long timeIntoFormat = timePassed / ONE_YEAR;
	            String value = timeIntoFormat + ctx.getResources().getString(R.string.years);
	            updateAtValue = String.format(ctx.getResources().getString(R.string.updated_time_ago), value);
	        }

	        return updateAtValue;
	    }
	    
    

    static class ViewHolder {
        RelativeLayout item;
        TextView tv_tip;
        ImageView iv_icon;
        TextView tv_time;
        ImageView img_user;
        TextView tv_username;
        TextView tv_content;
        
    }
    
    /**
     * Does not notify the view; rows stay on screen until notifyDataSetChanged runs, for example
     * through setDataItems.
     */
    public void clearItems() {
        data.clear();
    }

    /**
     * Returns the live internal list, so edits made through it bypass notification.
     */
    public List<JSONObject> getDataList() {
        return data;
    }
    
    /**
     * Appends rather than replaces; the view is notified even when msgItems is null.
     */
    public void setDataItems(List<JSONObject> msgItems) {
        if (msgItems != null) {
            data.addAll(msgItems);
        }       
        notifyDataSetChanged();
    }
    
    /**
     * Removes only the first entry whose "id" equals messageid, then notifies; a missing or null
     * messageid changes nothing but still refreshes the view.
     */
    public void delteLocalItemId(String messageid)
    {
        if(data != null)
        {
            for(int i = 0;i < data.size(); i++)
            {
                String id = JSONUtils.getString(data.get(i), "id", "");
                if(id.equals(messageid))
                {
                    data.remove(i);
                    break;
                }
            }
        }
        
        notifyDataSetChanged();
    }
    

    private static void displayImageView(ImageView imageView, String picUrl, int defaultId) {
        if(imageView != null)
        {
            // Tag holds the last requested URL so rebinding the same picture skips a reload; an
            // empty URL shows the placeholder instead of the old image.
            Object object = imageView.getTag(R.id.image_loader_url);
            if(object == null || (object != null && !object.equals(picUrl)))
            {
                imageView.setTag(R.id.image_loader_url, picUrl);
                ImageLoader.getInstance().displayImage(picUrl, imageView, ReadOptions.getListOptions(defaultId), null, null);
            }
        }
    }
    
}
