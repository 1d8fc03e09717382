/*
 * Queries the device's external images once in onCreate, newest first, into allPhotos and shows
 * them in a grid through PhotoAdapter. A grid tap goes through operationItemClicked, which toggles
 * the photo in mClickedPhotos or refuses past maxPhoto with a toast. refreshSelected then rebuilds
 * the bottom strip of thumbnails and redraws the grid so that picked tiles are dimmed. A strip tap
 * removes that entry by index through ItemDelete and rebuilds again. The next button calls
 * FinishChoose, which only logs here; subclasses override it and read the choice through
 * getSelectedIdArrayList. Images load through the Universal Image Loader singleton, which has to
 * be initialised before this screen opens.
 */
package com.brinedor.photoselector.activity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.instapage.R;
import com.brinedor.photoselector.uicomp.AbstractFileOperation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images (MediaStore) in a grid; a tap picks or drops a photo, the picked ones
 * show in a strip at the bottom (a tap there removes one), and the next button hands over to
 * FinishChoose. Subclasses decide what the choice is for.
 */
public class PhotoSelectorActivity extends FragmentActivity {

    private static final String TAG = "PhotoSelectorActivity";

    /**
     * Picked photos in tap order, protected so subclasses can read them. Entries are the same
     * objects held in allPhotos, so contains and remove find them by identity.
     */
    protected List<AbstractFileOperation> mClickedPhotos = new ArrayList<AbstractFileOperation>();
    private ArrayList<AbstractFileOperation> allPhotos = new ArrayList<AbstractFileOperation>();
    /**
     * No limit until setMaxPhoto is called.
     */
    private int maxPhoto = Integer.MAX_VALUE;
    private int minPhoto = 0;
    private String maxPhotoTip;
    private TextView titleView;
    private GridView gridView;
    private LinearLayout selectedLayout;
    private PhotoAdapter adapter;

    /**
     * Has no equals override, so a photo matches only its own PhotoItem instance, not another item
     * with an equal Uri.
     */
    private static class PhotoItem extends AbstractFileOperation {
        private Uri uri;

        PhotoItem(Uri uri) {
            this.uri = uri;
        }

        @Override
        public Uri getFileUri() {
            return uri;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoselector_lib);
        titleView = (TextView) findViewById(R.id.title);
        gridView = (GridView) findViewById(R.id.photo_list_view);
        selectedLayout = (LinearLayout) findViewById(R.id.selectedphotos);
        // Photos are loaded before the adapter exists, so its first getCount already sees them;
        // the query runs on the UI thread.
        loadPhotos();
        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes allPhotos directly, the same way the adapter does.
                AbstractFileOperation item = allPhotos.get(position);
                operationItemClicked(item.getFileUri().toString(), item);
            }
        });
    }

    /**
     * Newest first, as the gallery shows them.
     */
    private void loadPhotos() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // The null check covers a provider that returns no cursor; the loop then adds nothing.
            while (cursor != null && cursor.moveToNext()) {
                allPhotos.add(new PhotoItem(ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))));
            }
        } catch (Exception e) {
            // Any failure is only logged, and the grid keeps whatever rows were read before it.
            Log.v(TAG, "loadPhotos error " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.v(TAG, "photos on device: " + allPhotos.size());
    }

    /**
     * Picks the photo, or drops it when it is already picked; beyond the maximum it shows the tip.
     */
    public void operationItemClicked(String chooseString, AbstractFileOperation itemData) {
        // A tap on a photo that is already picked always drops it, because the limit is checked
        // only when adding. With maxPhoto 3 and three picked, a fourth photo shows maxPhotoTip and
        // changes nothing.
        if (mClickedPhotos.contains(itemData)) {
            mClickedPhotos.remove(itemData);
        } else if (mClickedPhotos.size() >= maxPhoto) {
            Toast.makeText(this, maxPhotoTip, Toast.LENGTH_SHORT).show();
            return;
        } else {
            mClickedPhotos.add(itemData);
        }
        refreshSelected();
    }

    /**
     * tag is the Integer strip index set in refreshSelected, and remove(int) removes by position.
     * No views are updated here; the strip's click handler does that.
     */
    public void ItemDelete(Object tag) {
        mClickedPhotos.remove(((Integer) tag).intValue());
    }

    private void refreshSelected() {
        // The strip is rebuilt from scratch, so after a removal each thumbnail's tag again matches
        // its index.
        selectedLayout.removeAllViews();
        // Thumbnails are 48dp square, e.g. 96px at density 2.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mClickedPhotos.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag(Integer.valueOf(i));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subclass may skip super, so the strip and grid are refreshed here.
                    ItemDelete(v.getTag());
                    refreshSelected();
                }
            });
            selectedLayout.addView(imageView, new LinearLayout.LayoutParams(size, size));
            ImageLoader.getInstance().displayImage(mClickedPhotos.get(i).getFileUri().toString(), imageView);
        }
        // Redraws the grid so that getView applies the dimmed alpha to the current picks again.
        adapter.notifyDataSetChanged();
    }

    /**
     * The URIs come in the same order as mClickedPhotos, which is the order of picking.
     */
    public ArrayList<Uri> getSelectedIdArrayList() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (AbstractFileOperation item : mClickedPhotos) {
            uris.add(item.getFileUri());
        }
        return uris;
    }

    public void setSelectPhotoTextTiltle(String title) {
        titleView.setText(title);
    }

    public void setMaxPhoto(int maxPhoto) {
        this.maxPhoto = maxPhoto;
    }

    public void setMinPhoto(int minPhoto) {
        this.minPhoto = minPhoto;
    }

    public int getMaxPhoto() {
        return maxPhoto;
    }

    public int getMinPhoto() {
        return minPhoto;
    }

    public void setMaxPhotoTip(String maxPhotoTip) {
        this.maxPhotoTip = maxPhotoTip;
    }

    /**
     * The choice is made; subclasses check and use it. It sets no result and does not finish.
     */
    public void FinishChoose() {
        Log.v(TAG, "FinishChoose " + mClickedPhotos.size());
    }

    public void nextBtnClicked(View view) {
        FinishChoose();
    }

    public void backBtnClicked(View view) {
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return allPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView can only be a tile this adapter built, so the cast holds.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(PhotoSelectorActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The 80dp height is a placeholder used until the grid's width is known.
                imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, (int) (80 * getResources().getDisplayMetrics().density)));
            }
            // The first tile is made before the grid has a width: it takes its size once the width is known.
            int size = parent.getWidth() / 4;
            // The params are replaced only when the width is known and the height differs: a grid
            // 720px wide gives tiles 180px tall.
            if (size > 0 && imageView.getLayoutParams().height != size) {
                imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size));
            }
            AbstractFileOperation item = allPhotos.get(position);
            // A picked photo is dimmed so it stands apart from the others.
            imageView.setAlpha(mClickedPhotos.contains(item) ? 0.4f : 1f);
            ImageLoader.getInstance().displayImage(item.getFileUri().toString(), imageView);
            return imageView;
        }
    }
}
