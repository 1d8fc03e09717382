/*
 * Shows the user's messages in a list with a pull-to-refresh header and a footer row that fetches
 * further pages. All fetching goes through the UserManager singleton. requestMyMessages fills the
 * list when the fragment is created, the refresh listener reloads it from the start, and reaching
 * the footer while idle posts a message to mHandler, whose handler calls loadMoreData for the next
 * page. UserManager.messageCursor is shared state: these paths reset it to -1 or read it, and a
 * value of 0 is taken as the end of the listing. count mirrors the adapter's row count so the
 * scroll check can tell when the footer is on screen, and row taps open SelectPicPopupWindow with
 * this fragment and the row's JSON.
 */
package com.brinedor.instapage.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.comlib.TCommUtil;
import com.brinedor.instapage.MainActivity;
import com.brinedor.instapage.R;
import com.brinedor.instapage.SelectPicPopupWindow;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.jscode.JsWebActivity;
import com.brinedor.instapage.view.ProgressHUD;
import com.brinedor.instapage.view.RefreshableView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment listing the user's messages. Rows are paged in through UserManager's message cursor, and
 * the footer "load more" row triggers the next page.
 */
public class ProfileMessageFragment extends Fragment implements AbsListView.OnScrollListener
{
    private static final String TAG = "ProfileMessageFragment";
    private RefreshableView refreshableView;
    private RequestParams postParams;
    private ListView listView;
    private MessageListAdapter listAdapter;
    private AsyncHttpClient client;
    private View moreView;
    /**
     * Position of the last visible list row, footer included, recomputed on every onScroll.
     */
    private int lastItem;
    /**
     * Adapter row count after the latest load. The footer sits at exactly this position, so
     * lastItem == count means the footer is visible.
     */
    private int count;
    public static final int KPageCount = 2;
    private ProgressBar loading;
    private TextView loadText;
    private ImageView hintImg;
    /**
     * Set to this fragment in onCreate. Callbacks use it to reach MainActivity, and it is handed
     * to the row popup.
     */
    private ProfileMessageFragment s_instance;
    /**
     * Handle of the latest first-page or refresh request, which onDestroy cancels.
     */
    private RequestHandle requestHandle;
    private ProgressHUD hud;
    /**
     * Spinner shown while a delete runs. hideLoadingView or the delete callback dismisses it.
     */
    private ProgressHUD progressHUD = null;

    /**
     * Queues paging on the main looper: message 0 runs loadMoreData after the scroll callback has
     * returned, not inside it.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 0:
                loadMoreData();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Stores data in the arguments bundle under the key passed as title, so whoever reads it back
     * must use that same title as the key.
     */
    public static ProfileMessageFragment getInstance(String title, Bundle data)
    {
        ProfileMessageFragment pf = new ProfileMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putBundle(title, data);
        pf.setArguments(bundle);
        return pf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "ProfileMessageFragmentonCreate");
        s_instance = ProfileMessageFragment.this;
        client = new AsyncHttpClient();
        postParams = new RequestParams();
        // Starts the first page load before any view exists. The callback below uses moreView,
        // listView and hintImg, which onCreateView creates.
        requestMyMessages();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        try
        {
            // Sets the support library's private child fragment manager field to null through
            // reflection, so a later attach does not keep a manager bound to the old activity. If
            // the field is missing or cannot be written, the exception is swallowed and detach
            // finishes normally.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        }
        catch (NoSuchFieldException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }
        catch (Exception e)
        {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // The footer is inflated without a parent. It is added to the list before any adapter is
        // set, which older ListView versions require for footer views.
        moreView = getLayoutInflater(savedInstanceState).inflate(R.layout.load, null);
        loadText = (TextView) moreView.findViewById(R.id.loadmore_text);
        loading = (ProgressBar) moreView.findViewById(R.id.progressBar2);
        ViewGroup containView = (ViewGroup) inflater.inflate(R.layout.fragment_profile_message, container, false);
        listView = (ListView) containView.findViewById(R.id.listview);
        listView.addFooterView(moreView);
        listView.setOnScrollListener(this);
        hintImg = (ImageView) containView.findViewById(R.id.no_message_data_img);
        refreshableView = (RefreshableView) containView.findViewById(R.id.refreshable_view);
        return containView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A message request still running would report to a screen that is gone.
        if (requestHandle != null)
        {
            requestHandle.cancel(true);
        }
    }

    private void hideLoadingView()
    {
        if (progressHUD != null && progressHUD.isShowing())
        {
            progressHUD.dismiss();
            progressHUD = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Dismisses any delete spinner that was still showing when the fragment left the screen.
        hideLoadingView();

    }

    public void requestMyMessages()
    {
        // Resets the shared message cursor before the request. onScrollStateChanged later reads a
        // cursor of 0 as having no more pages.
        UserManager.getInstance().messageCursor = -1;
        requestHandle = UserManager.getInstance().requsetMyMessages(new UserManager.requestMyMessagesCallback()
        {
            @Override
            public void requestCompleted(ArrayList<JSONObject> items)
            {
                // Any non-null reply, even an empty one, clears the badge on the host. The cast
                // assumes the host activity is MainActivity.
                if (items != null)
                {
                    ((MainActivity) s_instance.getActivity()).hideBadgeTextView();
                }
                moreView.setVisibility(View.GONE);
                // The first completed load builds the adapter and installs the click and refresh
                // listeners, and does so only once. Later loads clear the rows and refill the same
                // adapter.
                if (listAdapter == null)
                {
                    listAdapter = new MessageListAdapter(getActivity(), items);
                    listView.setAdapter(listAdapter);
                    count = listAdapter.getCount();
                    initAdapterLiserner();
                }
                else
                {
                    listAdapter.clearItems();
                    listAdapter.setDataItems(items);
                    count = listAdapter.getCount();
                }
                // A null or empty reply shows the placeholder image instead of rows.
                noDataHint(items);
            }
        });
    }

    /**
     * Both Chinese locales get the same image, and every other locale gets the second one. The
     * image is hidden whenever at least one item arrived.
     */
    private void noDataHint(ArrayList<JSONObject> items)
    {
        if (items == null || items.size() == 0)
        {
            if (TCommUtil.WTIsSimpleChinese())
            {
                hintImg.setImageResource(R.drawable.nocontents_friendslistcn);
            }
            else if (TCommUtil.WTIsTraditionalChinese())
            {
                hintImg.setImageResource(R.drawable.nocontents_friendslistcn);
            }
            else
            {
                hintImg.setImageResource(R.drawable.nocontents_friendslisten);
            }
            hintImg.setVisibility(View.VISIBLE);
        }
        else
        {
            hintImg.setVisibility(View.GONE);
        }
    }

    private void initAdapterLiserner()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                List<JSONObject> datas = listAdapter.getDataList();
                // Tapping the footer reports a position equal to the list size, so this bound
                // turns that tap into a no-op. For example, with 5 rows the footer is position 5,
                // and 5 < 5 fails.
                if (datas != null && position >= 0 && position < datas.size())
                {
                    JSONObject jObject = datas.get(position);
                    SelectPicPopupWindow dialog = new SelectPicPopupWindow(getActivity(), s_instance, jObject, R.style.MyDialogStyleBottom);
                    dialog.setSelectedView(view);
                    dialog.show();
                }
            }
        });

        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The reload touches views, so it is moved onto the UI thread.
                getActivity().runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        hintImg.setVisibility(View.GONE);
                        UserManager.getInstance().messageCursor = -1;
                        // Stops any page load still running before the list is rebuilt from the
                        // start.
                        UserManager.getInstance().cancelRequest();
                        requestHandle = UserManager.getInstance().requsetMyMessages(new UserManager.requestMyMessagesCallback()
                        {
                            @Override
                            public void requestCompleted(ArrayList<JSONObject> items)
                            {
                                Log.v(TAG, "ProfileMessageFragment__requestCompleted  items:" + items);
                                if (items != null)
                                {
                                    ((MainActivity) s_instance.getActivity()).hideBadgeTextView();
                                }
                                if (listAdapter != null)
                                {
                                    moreView.setVisibility(View.GONE);
                                    listAdapter.clearItems();
                                    listAdapter.setDataItems(items);
                                    count = listAdapter.getCount();
                                }
                                noDataHint(items);
                                // Ends the pull animation after the list is updated, including
                                // when items is null.
                                refreshableView.finishRefreshing();
                            }

                        });
                    }
                });

            }

        }, 0);
    }

    /**
     * Opens JsWebActivity for a message row. It passes the whole JSON plus its title, url, webId
     * and uid, and any missing key becomes an empty string. A null row does nothing.
     */
    public void viewMyAlbum(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            String ablumTitle = JSONUtils.getString(jsonObject, "title", "");
            String url = JSONUtils.getString(jsonObject, "url", "");
            String webid = JSONUtils.getString(jsonObject, "webId", "");
            String webuserid = JSONUtils.getString(jsonObject, "uid", "");
            Intent intent = new Intent(getActivity(), JsWebActivity.class);
            intent.putExtra("JSON_STRING", jsonObject.toString());
            intent.putExtra("URL", url);
            intent.putExtra("TITLE", ablumTitle);
            intent.putExtra("WEB_ID", webid);
            intent.putExtra("WEB_USER_ID", webuserid);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        }
    }

    /**
     * 删除评论
     * 
     * @param jsonObject
     */
    public void deleteMyMessage(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            String messageid = JSONUtils.getString(jsonObject, "id", "");
            if (!TextUtils.isEmpty(messageid))
            {
                progressHUD = ProgressHUD.show(getActivity(), getActivity().getResources().getString(R.string.processing_tip), true, true, null);
                if (listAdapter != null)
                {
                    // The row is removed and count updated before the server replies, so the list
                    // changes at once. The callback below only dismisses the spinner, whatever
                    // isSucess reports.
                    listAdapter.delteLocalItemId(messageid);
                    count = listAdapter.getCount();
                }
                UserManager.getInstance().deletetMyMessage(messageid, new AsyncHttpRequestCallBack.BooleanCallBack()
                {
                    @Override
                    public void requestCompleted(boolean isSucess, RequestHandle handle)
                    {
                        if (progressHUD != null)
                        {
                            progressHUD.dismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * 评论
     * 
     * @param commendTxt
     * @param message
     */
    public void sendCommend(String commendTxt, JSONObject message)
    {
        // Whitespace-only text sends nothing. commendTxt must not be null, because trim is called
        // on it directly.
        if (commendTxt.trim().length() > 0)
        {
            UserManager.getInstance().postMyMessages(new UserManager.postMyMessageCallback()
            {
                @Override
                public void postMessageCompleted(boolean isSuccess)
                {
                    if (isSuccess)
                    {
                        Toast.makeText(getActivity(), R.string.reply_success, 500).show();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), R.string.reply_fail, 500).show();
                    }
                }
            }, message, commendTxt);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Example: with 10 rows the footer is position 10. If the first visible row is 3 and 8
        // rows are visible, lastItem is 3 + 8 - 1 = 10, which equals count, so a stop here counts
        // as reaching the end.
        if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            // A cursor of 0 means the listing is exhausted. The footer then shows the no-data text
            // and no request is sent.
            if (UserManager.getInstance().messageCursor != 0)
            {
                moreView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);
                loadText.setText(R.string.loading_data);
                mHandler.sendEmptyMessage(0);
            }
            else
            {
                moreView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                loadText.setText(R.string.nodata);
            }
        }
    }

    private void loadMoreData()
    {
        // Cancels UserManager's current request, then asks for the page after the cursor
        // UserManager kept from the previous load.
        UserManager.getInstance().cancelRequest();
        UserManager.getInstance().requsetMyMessages(new UserManager.requestMyMessagesCallback()
        {
            @Override
            public void requestCompleted(ArrayList<JSONObject> items)
            {
                listAdapter.notifyDataSetChanged();
                moreView.setVisibility(View.GONE);
                // No clearItems runs here, unlike in the full reloads.
                listAdapter.setDataItems(items);
                count = listAdapter.getCount();
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // The minus one makes this a position rather than a count. For example, first 3 and 4
        // visible gives position 6.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }
}
