/*
 * Shows a list of comment records, held as JSON objects, in recycled list cells. The adapter keeps
 * its own ArrayList, copied from the constructor argument. Callers append pages of records to it,
 * remove single records, or clear it. getView inflates a cell once and caches its subviews in a
 * Holder stored as the view tag. setHoldViewByInfo then fills that cell from one record. It
 * formats the reply time with revertTime and loads the avatar through the shared ImageLoader.
 */
package com.brinedor.instapage.jscode;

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
import com.brinedor.instapage.profile.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommendAdapter extends BaseAdapter {
	public static final String TAG = "CommendAdapter";
	private Context context;
	private ArrayList<JSONObject> items;
	private LayoutInflater mInflater;

	/** time units **/
    public static final long ONE_MINUTE = 60;
    /**
     * All units are seconds. ONE_MONTH is a flat 30 days (30 × 86400), and ONE_YEAR is 12 such
     * months, which is 360 days rather than a calendar year.
     */
    public static final long ONE_HOUR = 3600;
    public static final long ONE_DAY = 86400;
    public static final long ONE_MONTH = 2592000;
    public static final long ONE_YEAR = 31104000;

	/**
	 * Leaves context, items and mInflater null. On such an instance getCount returns 0 and getItem
	 * returns null, but adding items, building views or formatting times needs the two-argument
	 * constructor.
	 */
	public CommendAdapter() {

	}

	/**
	 * Copies the caller's list, so later changes to that list do not reach the adapter. A null or
	 * empty argument gives an empty list.
	 */
	public CommendAdapter(Context context, ArrayList<JSONObject> items) {
		this.context = context;
		this.items = new ArrayList<JSONObject>();
		if (items != null && items.size() > 0) {
			this.items.addAll(items);
		}

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (items != null && items.size() > 0) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (items != null && items.size() > 0) {
			return items.get(position);
		}
		return null;
	}

	/**
	 * Returns the live internal list, not a copy. Changes made through it show only after
	 * notifyDataSetChanged.
	 */
	public List<JSONObject> getDataList() {
		return items;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must notify or follow with setAddItemInfo,
	 * which always notifies.
	 */
	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}

	/**
	 * Appends rather than replaces. It notifies for any non-null list, even an empty one, and does
	 * nothing at all for null.
	 */
	public void setItemInfos(ArrayList<JSONObject> items) {
		if (items != null) {
			this.items.addAll(items);
			notifyDataSetChanged();

		}
	}

	/**
	 * Appends only a non-empty list but notifies in every case. This makes it usable as a refresh
	 * right after clearItems.
	 */
	public void setAddItemInfo(ArrayList<JSONObject> items) {
		if (items != null && items.size() > 0) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void deleteSpecifyElement(JSONObject jsonObject) {
		if (items != null && items.size() > 0 && jsonObject != null) {
			// ArrayList.remove(Object) drops the first equal element, and JSONObject does not
			// override equals. The argument must therefore be the same instance held in the list,
			// such as the one stored as a cell's tag.
			items.remove(jsonObject);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject info = items.get(position);
		Holder holder;

		// New rows are inflated and their subviews found once. Recycled rows reuse the Holder from
		// their tag, so every field set below must be set on each call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.commend_cell_view, parent, false);
			holder = new Holder();

			holder.commendCell = (RelativeLayout) convertView.findViewById(R.id.commend_cell);

			holder.userName = (TextView) convertView.findViewById(R.id.txt_user_name);
			holder.inputContent = (TextView) convertView.findViewById(R.id.txt_input_content);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.updateTime = (TextView) convertView.findViewById(R.id.update_time);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (info != null) {
			setHoldViewByInfo(holder, info, position);
		}

		return convertView;
	}

	private void setHoldViewByInfo(Holder holder, JSONObject info, int postion) {
		if (info == null || holder == null) {
			return;
		}

		String userId = JSONUtils.getString(info, "userid", "");
		String userNmae = JSONUtils.getString(info, "username", "");
		String inputContent = JSONUtils.getString(info, "message", "");
		String urlString = JSONUtils.getString(info, "usericon", "");
		String time = JSONUtils.getString(info, "replytime", "");

		// replytime must be all digits, read as seconds since the epoch; for example, "1500000000"
		// is formatted. Any non-digit run, as in "15-00", is only logged. An empty value skips
		// formatting. In both cases the time view keeps whatever text the recycled cell already
		// had.
		if (time.length() > 0) {
			String rex = "\\D+";
			Pattern pattern = Pattern.compile(rex);
			Matcher matcher = pattern.matcher(time);
			if (matcher.find()) {
				Log.v(TAG, TAG + ":::" + "LIKE_NUM" + "::::" + "格式错误");
			} else {
				holder.updateTime.setText(revertTime(time));
			}
		}

		/***** set user Name ******/
		holder.userName.setText(TextUtils.isEmpty(userNmae) ? "" : userNmae);
		// The current user's own comments are shown in shallow_blue, and all others in black. Both
		// branches set a color because the view may be recycled from another row.
		if (UserManager.getInstance().getCurrentUser().userId.equalsIgnoreCase(userId)) {
			holder.userName.setTextColor(context.getResources().getColor(R.color.shallow_blue));
		} else {
			holder.userName.setTextColor(context.getResources().getColor(R.color.black));
		}

		String content = inputContent;
		// tomsgid must parse as an int. If it is missing, the default "" makes parseInt throw
		// NumberFormatException. A non-zero id marks a reply and builds "<reply
		// string>:<tousername> <message>".
		if (Integer.parseInt(JSONUtils.getString(info, "tomsgid", "")) != 0) {
			String prefixionString = context.getResources().getString(R.string.reply);
			String tousername = JSONUtils.getString(info, "tousername", "");
			content = prefixionString + ":" + tousername + " " + inputContent;
		}
		// An empty message shows an empty line even for a reply, so the prefix appears only when
		// there is text.
		holder.inputContent.setText(TextUtils.isEmpty(inputContent) ? "" : content);

		displayImageView(holder.imgIcon, urlString);
		// Stores the whole record on the cell so a click handler can get it back from the view.
		holder.commendCell.setTag(info);
	}
	
	/**
	 * 加载缩略图
	 * @param icon
	 * @param url
	 */
	private static void displayImageView(ImageView icon, String url) {
		// The tag under image_loader_url remembers the last URL requested for this ImageView. A
		// load starts only when the URL differs, so rebinding a recycled row with the same avatar
		// does not reload it. An empty URL leaves the previous image in place.
		if (icon != null && null != url && url.length() > 0) {
			Object tag = icon.getTag(R.id.image_loader_url);
			if (null == tag || (null != tag && !tag.equals(url))) {
				icon.setTag(R.id.image_loader_url, url);
				ImageLoader.getInstance().displayImage(url, icon, ReadOptions.getListOptions(R.drawable.gr_default_music),
						null, null);
			}
		}
	}

	public static interface CommendListAdapterLisener {

		public void onCellInfoClicked(JSONObject info);

	}

	private static class Holder {
		ImageView imgIcon;
		TextView userName;
		TextView inputContent;
		RelativeLayout commendCell;
		TextView updateTime;
	}

	/**
	 * Subtracts the record time from the current time in seconds. It picks the first unit the gap
	 * is smaller than and truncates the division. For example, a gap of 7500 s is under ONE_DAY,
	 * so 7500/3600 = 2 and the result is "2" plus the hours string put into updated_time_ago. A
	 * future time gives a negative gap and shows the "just now" message.
	 */
	public String revertTime(String time) {
		long recordTime = Long.parseLong(time);
		// currentTimeMillis()/1000 is already long integer division, so ceil receives a whole
		// number and the result is the truncated seconds.
		long unixTime = (long) Math.ceil(System.currentTimeMillis() / 1000);

		long timePassed = unixTime - recordTime;
			
			String updateAtValue;
		if (timePassed < ONE_MINUTE) {
			updateAtValue = context.getResources().getString(R.string.updated_just_now_message);
		} else if (timePassed < ONE_HOUR) {
			long timeIntoFormat = timePassed / ONE_MINUTE;
			String value = timeIntoFormat +context.getResources().getString(R.string.minutes);
			updateAtValue = String.format(context.getResources().getString(R.string.updated_time_ago), value);
		} else if (timePassed < ONE_DAY) {
			long timeIntoFormat = timePassed / ONE_HOUR;
			String value = timeIntoFormat +context.getResources().getString(R.string.hours);
			updateAtValue = String.format(context.getResources().getString(R.string.updated_time_ago), value);
		} else if (timePassed < ONE_MONTH) {
			long timeIntoFormat = timePassed / ONE_DAY;
			String value = timeIntoFormat +context.getResources().getString(R.string.days);
			updateAtValue = String.format(context.getResources().getString(R.string.updated_time_ago), value);
		} else if (timePassed < ONE_YEAR) {
			long timeIntoFormat = timePassed / ONE_MONTH;
			String value = timeIntoFormat +context.getResources().getString(R.string.months);
			updateAtValue = String.format(context.getResources().getString(R.string.updated_time_ago), value);
		} else {
			long timeIntoFormat = timePassed / ONE_YEAR;
			String value = timeIntoFormat +context.getResources().getString(R.string.years);
			updateAtValue = String.format(context.getResources().getString(R.string.updated_time_ago), value);
		}
		return updateAtValue;
	}

}
