/*
 * Shows the discover feed as a two-column list inside a pull-to-refresh view and loads pages
 * through the TDiscoverManager singleton, whose cursor selects the next page. The first
 * onCreateView creates the adapter when the first page arrives; later view creations reuse that
 * adapter. Scrolling onto the footer while the list is idle posts a handler message that fetches
 * and appends the next page, and a cursor of 0 shows a no-more-data footer instead.
 * Pull-to-refresh resets the cursor to -1, cancels any running request and replaces the adapter's
 * rows. Tapping a cell opens the item in JsWebActivity.
 */
package com.brinedor.instapage.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.util.JSONUtils;

import com.flurry.android.FlurryAgent;
import com.brinedor.instapage.R;
import com.brinedor.instapage.jscode.JsWebActivity;
import com.brinedor.instapage.view.RefreshableView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

public class DiscoverFragment extends Fragment implements AbsListView.OnScrollListener {
  private static final String TAG = "DiscoverFragment";

  private ProgressBar loadingBar;
  private ListView listView;
  private TDiscoverListAdapter adapter;
  private View moreView;           // 加载更多view
  private TextView loadText;
  private ProgressBar loading;
  private TextView   txtTitle;
  private RefreshableView refreshableView;
  /**
   * Set from adapter.getCount(), which counts two-item rows, not JSON items.
   */
  private int count;// 总的数据项
  /**
   * Index of the last visible list position, including the footer view.
   */
  private int lastItem;// 最后一项的索引

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.v(TAG, "DiscoverFragmentonCreate");
  }

  @Override  
  public void onDetach() {  
      super.onDetach();  
      try {  
          // Sets the support Fragment's private mChildFragmentManager field to null by reflection;
          // if the field is missing or cannot be set, the exception is swallowed and detaching
          // goes on.
          Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");  
          childFragmentManager.setAccessible(true);  
          childFragmentManager.set(this, null);  
      }  
      catch (NoSuchFieldException e) {  
      }  
      catch (IllegalAccessException e) {  
      }
      catch (Exception e) {  
      }
  }  
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View containView = (ViewGroup) inflater.inflate(R.layout.fragment_discover, container, false);

    loadingBar = (ProgressBar) containView.findViewById(R.id.progressbar);
    loadingBar.setVisibility(View.VISIBLE);

    listView = (ListView)containView.findViewById(R.id.listview);
    moreView = getLayoutInflater(savedInstanceState).inflate(R.layout.load, null);
    loadText = (TextView)moreView.findViewById(R.id.loadmore_text);
    loading  = (ProgressBar)moreView.findViewById(R.id.progressBar2);
    // The footer sits at the position just after the last row, so with count rows its index is
    // count.
    listView.addFooterView(moreView);   //设置列表底部视图
    listView.setOnScrollListener(this);

    txtTitle = (TextView)containView.findViewById(R.id.title);
    TextPaint tp= txtTitle.getPaint(); 
    // Fake bold thickens the title text through its paint.
    tp.setFakeBoldText(true); 
    
    refreshableView = (RefreshableView)containView.findViewById(R.id.refreshable_view);
    
    // Only the first creation sends a request; once an adapter exists, requesetOnlineData puts it
    // on the new list.
    requesetOnlineData();
    
    return containView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // A request still running would fill views that are gone; onCreateView sends it again while
    // there is no adapter.
    TDiscoverManager.instance().cancelRequest();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
  
  /**
   * Message 0 runs loadMoreData after the scroll callback has returned rather than inside it.
   */
  private Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 0: {
        loadMoreData();
        
      }
        break;

      default:
        break;
      }
    }
  };

  public void onScrollStateChanged(AbsListView view, int scrollState) {

    // With 5 rows plus the footer, positions run 0 to 5, so lastItem == count (5) means the footer
    // is on screen; the check runs only once scrolling stops.
    if(lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
      // A cursor of 0 from the last response counts as the end of the feed; -1, the starting
      // value, still loads.
      if (TDiscoverManager.instance().cursor != 0) {
        moreView.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        loadText.setText(R.string.loading_data);
        mHandler.sendEmptyMessage(0);

      }else {
        moreView.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        loadText.setText(R.string.nodata);
      }
    }

  }
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // For example, firstVisibleItem 3 with 5 visible gives 3 + 5 - 1 = 7.
    lastItem = firstVisibleItem + visibleItemCount - 1;
  }

  private void loadMoreData(){
    // Cancelling first means only the newest request's callback updates the list.
    TDiscoverManager.instance().cancelRequest();
    TDiscoverManager.instance().requestOnlineData(new TDiscoverManager.requestOnlineDataCallback() {
      
      @Override
      public void requestCompleted(ArrayList<JSONObject> items) {
        loadingBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();       //数据集变化后,通知adapter
        moreView.setVisibility(View.GONE);   //隐藏加载更多布局
        // setItemInfos appends the page as new rows and notifies again; a null list from a failed
        // request adds nothing, but the footer is still hidden.
        adapter.setItemInfos(items);
        // count must follow the appended rows, or the footer check in onScrollStateChanged would
        // compare against the old size.
        count = adapter.getCount();
      }
    });
  }
  
  private TDiscoverListAdapter.TDiscoverListAdapterLisener  initItemLisener() {
    TDiscoverListAdapter.TDiscoverListAdapterLisener lisener = new TDiscoverListAdapter.TDiscoverListAdapterLisener () {

      @Override
      public void onAblumInfoClicked(JSONObject jsonObject) {
        if (jsonObject != null) {
          FlurryAgent.logEvent("ViewDiscoverAlbum");
          
          // Missing keys become empty strings, so the activity always receives non-null extras.
          String albumId = JSONUtils.getString(jsonObject, "albumid", "");
          String ablumTitle = JSONUtils.getString(jsonObject, "ablumTitle", "");
          String url = JSONUtils.getString(jsonObject, "url", "");
          String likeNum = JSONUtils.getString(jsonObject, "like", "");
          String ownerid = JSONUtils.getString(jsonObject, "uid", "");
          String webid = JSONUtils.getString(jsonObject, "webId", "");
          
          Intent intent = new Intent(getActivity(), JsWebActivity.class);
          // The whole item goes along as a JSON string in addition to the single fields.
          intent.putExtra("JSON_STRING", jsonObject.toString());
          intent.putExtra("URL", url);
          intent.putExtra("TITLE", ablumTitle);
          intent.putExtra("WEB_ID", webid);
          intent.putExtra("WEB_USER_ID", ownerid);
          intent.putExtra("LIKE_NUM", likeNum);
          intent.putExtra("ALBUM_ID", albumId);
          
          startActivity(intent);
          getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
      }
    };

    return lisener;
  }

  private void requesetOnlineData() {

    // The first load hides the refresh view until data arrives; a view created again gets the
    // adapter already loaded. Each view gets the refresh listener.
    if (adapter == null) {

      // Hidden until the first page arrives, while the spinner shows.
      refreshableView.setVisibility(View.GONE);
      
      TDiscoverManager.instance().requestOnlineData(new TDiscoverManager.requestOnlineDataCallback() {

        @Override
        public void requestCompleted(ArrayList<JSONObject> items) {
          loadingBar.setVisibility(View.GONE);
          refreshableView.setVisibility(View.VISIBLE);    

          // The adapter is built only here; a null items list from a failed request leaves it with
          // no rows.
          adapter = new TDiscoverListAdapter(getActivity(), items, initItemLisener());
          listView.setAdapter(adapter);
          count = adapter.getCount();
        }
      });
    } else {
      // The reused adapter already holds data, so the spinner is hidden at once.
      loadingBar.setVisibility(View.GONE);
      listView.setAdapter(adapter);
    }

    // The refresh listener is registered on every new view, because each view has its own
    // RefreshableView.
    refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
      
      @Override
      public void onRefresh() {
        // The request is started on the main thread through runOnUiThread, whichever thread calls
        // onRefresh.
        getActivity().runOnUiThread(new Runnable() {
          
          @Override
          public void run() {
            // -1 is the manager's starting cursor, so the next request fetches the first page
            // again.
            TDiscoverManager.instance().cursor = -1;
            TDiscoverManager.instance().cancelRequest();
            TDiscoverManager.instance().requestOnlineData(new TDiscoverManager.requestOnlineDataCallback() {
              
              @Override
              public void requestCompleted(ArrayList<JSONObject> items) {
                // On failure (null items) the old rows stay; the refresh indicator is finished
                // either way.
                if (adapter != null && items != null) {
                  adapter.clearItems();
                  adapter.setItemInfos(items);
                  count = adapter.getCount();
                  
                }
                refreshableView.finishRefreshing();
              }
            });
          }
        });

      }
    }, 0);
  }


}
