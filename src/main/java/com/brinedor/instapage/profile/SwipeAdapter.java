/*
 * Backs a swipeable album list in which each row is drawn from a JSONObject with "webid",
 * "private", "icon", "creatime" and "title" keys. Each row has a full-width left pane and two
 * action panes that share a fixed right width. The adapter keeps its own list, which the
 * constructor and setDataItems fill, delteLocalItemId shrinks and clearItems empties, and getView
 * reads it by position. Taps on the two action panes go to one registered
 * onRightItemClickListener, and the public pane writes the flipped "private" flag into the stored
 * object before calling back.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SwipeAdapter extends BaseAdapter
{
    private static final String TAG = "SwipeAdapter";

    private Context mContext = null;
    /**
     * A separate list from the caller's, but it holds the same JSONObject references, so the
     * "private" toggle in getView also changes the caller's objects.
     */
    private List<JSONObject> data = null;
    /**
     * The total pixel width of the two action panes, split in half between them. For example, 300
     * gives two 150-wide panes, and 301 also gives 150 each because integer division drops the
     * remainder.
     */
    private int mRightWidth = 0;
    private onRightItemClickListener mListener = null;


    public SwipeAdapter(Context ctx, List<JSONObject> items, int rightWidth)
    {
        mContext = ctx;
        // A null items argument leaves the list empty rather than null.
        data = new ArrayList<JSONObject>();
        if (data != null && items != null) {
            data.addAll(items);
            Log.v(TAG,"SwipeAdapter data count size："+data.size());
        }

        mRightWidth = rightWidth;
    }

    /**
     * Appends and never replaces, so duplicates are kept; to replace the contents, call clearItems
     * first. It notifies even when items is null.
     */
    public void setDataItems(List<JSONObject> items){

        if (items != null) {
            data.addAll(items);
        }
          notifyDataSetChanged();
    }
    
    /**
     * Removes only the first row whose "webid" equals albumId. The loop breaks right after the
     * removal, so shifted indices are never visited. Rows without "webid" read as "" and a null
     * albumId matches nothing, but the list is notified either way.
     */
    public void delteLocalItemId(String albumId){
        if (data!=null) {
            for (int i = 0; i < data.size(); i++) {
                String id = JSONUtils.getString(data.get(i), "webid", "");
                if (id.equals(albumId)) {
                    data.remove(i);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the list redraws only on the next notifying call.
     */
    public void clearItems(){
        data.clear();
    }

    public List<JSONObject>getDataList(){
        return data;
    }
    @Override
    public int getCount()
    {
        return data != null?data.size():0;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so ids shift after delteLocalItemId.
        return position;
    }


    /**
     * Cached in the row's tag so a recycled row skips its findViewById lookups.
     */
    static class ViewHolder{
        RelativeLayout item_left;
        RelativeLayout item_right;
        RelativeLayout item_public;
        ImageView iv_icon;
        TextView tv_title;
        TextView tv_time;
        TextView item_right_txt;
        TextView item_public_txt;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder ;
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_myalbumlist_item,parent,false);

            holder = new ViewHolder();
            holder.item_left        = (RelativeLayout)convertView.findViewById(R.id.item_left);
            holder.item_right       = (RelativeLayout)convertView.findViewById(R.id.item_right);
            holder.item_public      = (RelativeLayout)convertView.findViewById(R.id.item_public);
            holder.iv_icon          = (ImageView)convertView.findViewById(R.id.iv_icon);
            holder.tv_title         = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time          = (TextView) convertView.findViewById(R.id.tv_time);
            holder.item_right_txt   = (TextView) convertView.findViewById(R.id.item_right_txt);
            holder.item_public_txt  = (TextView) convertView.findViewById(R.id.item_public_txt);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        //设置Item的宽高
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Params are reset on every bind because rows are recycled, and mRightWidth applies to
        // each new row.
        holder.item_left.setLayoutParams(lp1);


        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth/2, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.item_right.setLayoutParams(lp2);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(mRightWidth/2, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.item_public.setLayoutParams(lp3);

        // Listeners are rebuilt on each bind so the captured position matches the item now shown;
        // a recycled row's old listener would point at its previous position.
        holder.item_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.onRightItemClick(v, position);
                    JSONObject object = data.get(position);
                    int isPrivate=-1;

                    Log.e("SwipeAdapter","SwipeAdapter::::::::::::::::::"+isPrivate);

                }
            }
        });

        holder.item_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int isPrivate=-1;
                // If "private" is missing or not a number, getInt throws, so the flag and label
                // stay unchanged and the callback still fires with isPrivate -1.
                try {
                    JSONObject  jsonObject=data.get(position);
                    // Example: a stored 0 becomes 1, the label becomes mark_as_private and the
                    // callback gets 1; any other value becomes 0 with mark_as_public.
                    if (jsonObject.getInt("private")==0){
                        isPrivate=1;
                        holder.item_public_txt.setText(mContext.getResources().getString(R.string.mark_as_private));
                    }else {
                        isPrivate=0;
                        holder.item_public_txt.setText(mContext.getResources().getString(R.string.mark_as_public));
                    }
                    //在本地数据中切换公开/私密状态
                    jsonObject.put("private",isPrivate);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Fires after the new flag is stored, so the listener reads the updated object.
                if (mListener!=null){
                    mListener.onPublicItemClick(v, position,isPrivate);
                }
            }
        });


        JSONObject msg = data.get(position);
        /**
         *    设置文字(这里是根据当前的位置去)
         */

        try {
            // A value of 0 shows mark_as_public and any other value shows mark_as_private. A
            // missing key leaves the text from the recycled row.
            int  msg_private = msg.getInt("private");

            if (msg_private==0){
                holder.item_public_txt.setText(mContext.getResources().getString(R.string.mark_as_public));
            }else {
                holder.item_public_txt.setText(mContext.getResources().getString(R.string.mark_as_private));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Missing keys read as the "" default instead of throwing.
        String albumIcon = JSONUtils.getString(msg, "icon", "");

        String creatime = JSONUtils.getString(msg, "creatime", "");
        String albumTitle = JSONUtils.getString(msg, "title", "");
        holder.tv_title.setText(albumTitle);
        holder.tv_time.setText(creatime);


        // Rows without a creation time hide the field instead of leaving a blank line.
        holder.tv_time.setVisibility(TextUtils.isEmpty(creatime) ? View.GONE : View.VISIBLE);
        displayImageView(holder.iv_icon, albumIcon, R.drawable.small_image_holder_listpage);

        return convertView;
    }


    /**
     * Static and null-tolerant; the URL tag is set before the load so the next bind compares
     * against it.
     */
    private static void displayImageView( ImageView imageView, String picUrl, int loadingDrawableId)
    {
        if(imageView != null){
            Object urlTag = imageView.getTag(R.id.image_loader_url);
            // The URL is kept as a view tag so that a recycled row showing the same icon does not
            // start a second load; an empty or null URL goes to the loader too, which shows the
            // placeholder instead of whatever image was there.
            boolean needLoadAgain = (urlTag == null)? true:
                    (urlTag != null && !urlTag.equals(picUrl))? true:false;

            if (needLoadAgain) {
                imageView.setTag(R.id.image_loader_url, picUrl);
                ImageLoader.getInstance().displayImage(picUrl, imageView, ReadOptions.getListOptions(loadingDrawableId), null, null);
            }
        }
    }




    /**
     * Holds one listener, and a later call replaces it. With null, both callbacks stop, though the
     * public pane still flips the stored flag.
     */
    public void setOnRightItemClickListener(onRightItemClickListener listener)
    {
        mListener = listener;
    }

    public interface onRightItemClickListener
    {
        void onRightItemClick(View v, int position);
        /**
         * isPrivate is the newly stored value, 0 or 1, or -1 when the flag could not be read.
         */
        void onPublicItemClick(View v,int position,int isPrivate);
    }

}
