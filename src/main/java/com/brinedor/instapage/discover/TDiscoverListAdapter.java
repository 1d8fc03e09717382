/*
 * Turns a flat list of feed JSON objects into a two-column grid inside a ListView: each row holds
 * one or two objects, shown in a left and a right cell. buildItemsByJsonArray appends rows, so
 * setItemInfos adds a page, and clearItems must run first to replace the data. getView recycles
 * row views through a Holder, sizes the images once when a row is inflated, and binds text, images
 * and tags for each position. Each image view carries its JSON object as its tag, and the click
 * listeners pass that object to the listener interface. Images load through the shared ImageLoader
 * and are skipped when a view already shows the same URL.
 */
package com.brinedor.instapage.discover;

import android.content.Context;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public  class TDiscoverListAdapter extends BaseAdapter {
  private static final String TAG = "AblumStyleListAdapter";

  private Context ctx;
  private TDiscoverListAdapterLisener lisener;
  /**
   * One inner list per row, holding the left object and, if present, the right one.
   */
  private List<ArrayList<JSONObject>> items;
  private LayoutInflater mInflater;


  public interface TDiscoverListAdapterLisener {
    void onAblumInfoClicked(JSONObject jsonObject);
  }

  public TDiscoverListAdapter(Context context, List<JSONObject> items, TDiscoverListAdapterLisener lisener) {
    ctx = context;
    this.lisener = lisener;
    this.items = new ArrayList<ArrayList<JSONObject>>();
    mInflater = LayoutInflater.from(context);

    buildItemsByJsonArray(items);
  }

  private  void buildItemsByJsonArray(List<JSONObject> items) {
    // Null or empty input adds no rows, so the current rows stay as they are.
    if (items == null || items.size() <= 0) {
      return;
    }
    
    int CELL_COLUMNS = 2;
    float floatrow = ((float) items.size()) / CELL_COLUMNS;
    // For example, 5 objects give 5 / 2 = 2.5, rounded up to 3 rows: [0,1], [2,3], [4]. An
    // odd-sized page leaves its last row half full, and the next page starts on a new row.
    int rows = (int) Math.ceil(floatrow);
        
    for (int j = 0; j < rows; j++) {
      ArrayList<JSONObject> cellItems = new ArrayList<JSONObject>();
      for (int k = 0; k < CELL_COLUMNS ; k++) {
        int  index = j * CELL_COLUMNS + k;
        if (index < items.size()) {
          JSONObject object = items.get(index);
          cellItems.add(object);
        }
      }
      
      this.items.add(cellItems);
    }
  }
  
  @Override
  public int getCount() {
    // Counts rows, so 5 objects report 3.
    return items != null ? items.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return items != null ? items.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // Each row is an inner list of JSON objects, stored as the item for its position.
    List<JSONObject> info = (List<JSONObject>) getItem(position);
    Holder holder;
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.view_discover_cell, parent, false);
      holder = new Holder();
      holder.lyLeft = (RelativeLayout)convertView.findViewById(R.id.lyleft);
      holder.lyRight = (RelativeLayout)convertView.findViewById(R.id.lyright);
      
      // Sizing depends only on screen width, so it is done once per inflated view rather than on
      // each bind.
      relayoutCellItemsView(holder);
      
      // store the holder with the view.
      convertView.setTag(holder);

    } else {
      holder = (Holder) convertView.getTag();
    }
    
    if (info != null) {
      setHoldViewByInfo(holder, info);
    }

    return convertView;
  }
  
  public void setItemInfos(List<JSONObject> infos) {
    // Appends rather than replaces; the refresh path calls clearItems first.
    buildItemsByJsonArray(infos);
    this.notifyDataSetChanged();
  }
  
  public void clearItems() {
    // Does not notify the list; the caller must follow with setItemInfos or a notify before the
    // list redraws.
    items.clear();
  }
  
  private static class Holder { 
    public RelativeLayout lyLeft;
    public RelativeLayout lyRight;
  }

  /////////////////////////////////////private methods /////////////////////////////////////////////////
  private void relayoutCellItemsView(Holder holder) {
    if (holder != null) {
      
      // For a screen 1080 px wide: margin = 1.7 × (1080 / 20) = 91.8, width = (1080 − 4 × 91.8) /
      // 2 = 356.4, height = 480 × 356.4 / 320 = 534.6, so each image becomes 356 × 534.
      float screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
      
      float defaultMargin = 20 * 1.0f;
      defaultMargin = 1.7f * (screenWidth / defaultMargin);
      
      float imagWidth = (screenWidth - 4 * defaultMargin) / 2.0f;
      float imagHeight = (480 * imagWidth) / 320;
      
      ImageView leftImage = (ImageView)holder.lyLeft.findViewById(R.id.imgview);
      
      // The cast requires the image's parent to be a RelativeLayout, as the
      // RelativeLayout.LayoutParams type shows.
      RelativeLayout.LayoutParams lyLeftParams  = (RelativeLayout.LayoutParams) leftImage.getLayoutParams();
      lyLeftParams.width = (int) imagWidth;
      lyLeftParams.height = (int) imagHeight;
      leftImage.setLayoutParams(lyLeftParams);
      
      ImageView rightImage = (ImageView) holder.lyRight.findViewById(R.id.imgview2);
      RelativeLayout.LayoutParams lyRightParams  = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
      lyRightParams.width = (int) imagWidth;
      lyRightParams.height = (int) imagHeight;
      rightImage.setLayoutParams(lyRightParams);
      
      // Listeners are set once at inflation and read the view's tag at click time, so a recycled
      // view reports whichever object was bound to it last.
      leftImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
         
          if (lisener != null) {
            // Before the first bind the tag is null; DiscoverFragment's listener ignores a null
            // object.
            JSONObject jsonObject = (JSONObject)v.getTag();
            lisener.onAblumInfoClicked(jsonObject);
          }
        }
      });

      rightImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (lisener != null) {
            JSONObject jsonObject = (JSONObject)v.getTag();
            lisener.onAblumInfoClicked(jsonObject);
          }
        }
      });
    }
  }
  
  private void setHoldViewByInfo(Holder holder, List<JSONObject> infos) {
    
    if (infos == null || holder == null) {
      return;
    }
    
    // INVISIBLE rather than GONE keeps the empty right cell's space, so a lone left cell keeps its
    // half width.
    holder.lyLeft.setVisibility(infos.size() > 0 ? View.VISIBLE : View.INVISIBLE);
    holder.lyRight.setVisibility(infos.size() > 1 ? View.VISIBLE : View.INVISIBLE);
    
    if (infos.size() > 0) {
      JSONObject leftObject = infos.get(0);
      ImageView imageView = (ImageView) holder.lyLeft.findViewById(R.id.imgview);
      ImageView userHeaderView = (ImageView)holder.lyLeft.findViewById(R.id.img_user);
      TextView  txtuserName = (TextView) holder.lyLeft.findViewById(R.id.txt_username);
      TextView txtAblumName = (TextView) holder.lyLeft.findViewById(R.id.txt_name);
      TextView commendTextNum = (TextView) holder.lyLeft.findViewById(R.id.like_text_num);
      TextView discussTextNum = (TextView) holder.lyLeft.findViewById(R.id.commend_text_num);
      
      // Missing keys show as empty text, and the like and reply counts default to "0".
      String userIcon = JSONUtils.getString(leftObject, "userIcon", "");
      String pageIcon = JSONUtils.getString(leftObject, "icon", "");
      String ablumTitle = JSONUtils.getString(leftObject, "ablumTitle", "");
      String userName = JSONUtils.getString(leftObject, "userName", "");
      String likeNum = JSONUtils.getString(leftObject, "like", "0");
      String commentNum = JSONUtils.getString(leftObject, "reply", "0");
      
      txtuserName.setText(userName);
      txtAblumName.setText(ablumTitle);
      commendTextNum.setText(likeNum);
      discussTextNum.setText(commentNum);
      
      displayImageView(userHeaderView, userIcon, R.drawable.gr_default_profile);
      displayImageView(imageView, pageIcon, R.drawable.small_image_holder_listpage);
      // The plain tag holds the JSON object for clicks; the image URL is kept under a separate
      // keyed tag, so the two do not overwrite each other.
      imageView.setTag(leftObject);
    }
    if (infos.size() > 1) {
      JSONObject rigthObject = infos.get(1);
      ImageView imageView = (ImageView) holder.lyRight.findViewById(R.id.imgview2);
      ImageView userHeaderView = (ImageView)holder.lyRight.findViewById(R.id.img_user2);
      TextView  txtuserName = (TextView) holder.lyRight.findViewById(R.id.txt_username2);
      TextView txtAblumName = (TextView) holder.lyRight.findViewById(R.id.txt_name2);
      TextView commendTextNum = (TextView) holder.lyRight.findViewById(R.id.like_text_num2);
      TextView discussTextNum = (TextView) holder.lyRight.findViewById(R.id.commend_text_num2);
      
      String userIcon = JSONUtils.getString(rigthObject, "userIcon", "");
      String userName = JSONUtils.getString(rigthObject, "userName", "");
      String pageIcon = JSONUtils.getString(rigthObject, "icon", "");
      String ablumTitle = JSONUtils.getString(rigthObject, "ablumTitle", "");
      String likeNum = JSONUtils.getString(rigthObject, "like", "0");
      String commentNum = JSONUtils.getString(rigthObject, "reply", "0");
      
      txtuserName.setText(userName);
      txtAblumName.setText(ablumTitle);
      commendTextNum.setText(likeNum);
      discussTextNum.setText(commentNum);
      
      displayImageView(userHeaderView, userIcon, R.drawable.gr_default_profile);
      displayImageView(imageView, pageIcon, R.drawable.small_image_holder_listpage);
      
      // Same click tag as the left cell, taken from the second object in the row.
      imageView.setTag(rigthObject);
    }
  }

  private static void displayImageView(ImageView imageView, String picUrl, int loadingDrawableId) {
    // Empty URLs go to the loader too, which shows the placeholder in place of the image a
    // recycled view showed before.
    if (imageView == null) {
      return;
    }
    
    Object urlTag = imageView.getTag(R.id.image_loader_url);
    // Loading is skipped when the view already has this URL, so rebinding the same row does not
    // reload or flash its image.
    if (urlTag == null || (urlTag != null && !urlTag.equals(picUrl))) {
        
        imageView.setTag(R.id.image_loader_url, picUrl);
        
        // The placeholder drawable passed in becomes part of the display options for this view.
        ImageLoader.getInstance().displayImage(picUrl, imageView, ReadOptions.getListOptions(loadingDrawableId), null, null);
    }
  }
}
