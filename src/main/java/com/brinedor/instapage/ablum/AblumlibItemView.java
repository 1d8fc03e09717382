/*
 * Shows one album style as a tile and drives its download. setAlbumInfo fills in the cover and
 * name, a downloaded or download mark from TAblumManager, and a progress bar from
 * TAblumDownloadManager's progress for that album. A click either reports an album that is already
 * downloaded to the listener or starts a download. That download's callbacks update this tile and
 * are passed on to the listener. configHeaderView and setHeadViewItemData turn the same tile into
 * a taller banner for the first album of the first non-empty list.
 */
package com.brinedor.instapage.ablum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One album style tile: cover, name, a mark telling downloaded from not, and the download
 * progress. A tap opens a downloaded style, or downloads it first. As the list's header it shows
 * the catalogue's first style as a wide banner.
 */
public class AblumlibItemView extends RelativeLayout {

    private ImageView imgCover;
    private ImageView imgDone;
    private ProgressBar progressBar;
    private TextView txtTitle;
    /**
     * The album the tile shows now. The download callbacks compare it by reference to tell whether
     * the tile still shows their album.
     */
    private BTAlbumModel albumInfo;
    private AblumlibItemViewLisener lisener;

    public AblumlibItemView(Context context) {
        this(context, null);
    }

    public AblumlibItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ablum_libitem_view, this, true);
        imgCover = (ImageView) findViewById(R.id.imgview);
        imgDone = (ImageView) findViewById(R.id.img_done);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked();
            }
        });
    }

    /**
     * Header mode: a taller cover across the list's width.
     */
    public void configHeaderView() {
        // 180dp converted to pixels, so a density of 2.0 gives 360px.
        imgCover.getLayoutParams().height = (int) (180 * getResources().getDisplayMetrics().density);
        imgCover.requestLayout();
    }

    public void setHeadViewItemData(ArrayList<TAbluminfoList> items) {
        // Empty lists are skipped; if every list is empty, the tile keeps whatever it already
        // showed.
        for (TAbluminfoList list : items) {
            if (list.getitemCount() > 0) {
                setAlbumInfo(list.items.get(0));
                return;
            }
        }
    }

    public void setItemLisener(AblumlibItemViewLisener lisener) {
        this.lisener = lisener;
    }

    public void setAlbumInfo(BTAlbumModel info) {
        albumInfo = info;
        txtTitle.setText(info.getDisplayName());
        ImageLoader.getInstance().displayImage(info.albumIcon, imgCover,
                ReadOptions.getListOptions(R.drawable.gr_default_album));
        // Read again on every bind, so a bind after a download shows the check mark.
        boolean isExist = TAblumManager.instance().isExistAblumById(info.albumId);
        imgDone.setImageResource(isExist ? R.drawable.gr_checked_small : R.drawable.gr_download);
        // A negative value hides the bar; any other value shows the current fraction.
        showProgress(TAblumDownloadManager.instance().getDownloadProgress(info.albumId));
    }

    private void showProgress(float progress) {
        progressBar.setVisibility(progress < 0 ? View.GONE : View.VISIBLE);
        // The progress is a fraction, so 0.35 sets the bar to 35.
        progressBar.setProgress((int) (progress * 100));
    }

    private void onItemClicked() {
        // Clicks are ignored until both setAlbumInfo and setItemLisener have been called.
        if (albumInfo == null || lisener == null) {
            return;
        }
        if (TAblumManager.instance().isExistAblumById(albumInfo.albumId)) {
            lisener.onExistInfoClicked(albumInfo);
            return;
        }
        // The listener used by these callbacks is the one set at the time of the click. The tab
        // still hears them after the tile has been bound to another album.
        TAblumDownloadManager.instance().downloadAblumZipFile(albumInfo, TAblumManager.instance().getAblumCacheDir(),
                new TAblumDownloadManager.TAblumDownloadManagerLisener() {
                    @Override
                    public void downloadStart(BTAlbumModel model) {
                        // Identity check: a reused tile that now shows another album must not show
                        // this download's progress.
                        if (model == albumInfo) {
                            showProgress(0);
                        }
                        lisener.downloadStart(model);
                    }

                    @Override
                    public void downloadProgress(BTAlbumModel model, float progress) {
                        // The tile may have been reused for another album by now.
                        if (model == albumInfo) {
                            showProgress(progress);
                        }
                        lisener.downloadProgress(model, progress);
                    }

                    @Override
                    public void downloadFinished(BTAlbumModel model) {
                        lisener.downloadFinished(model);
                        if (model == albumInfo) {
                            // Binding again reads the downloaded state and the progress afresh,
                            // which swaps the mark and updates the bar.
                            setAlbumInfo(model);
                        }
                        // upDataAdapter lets the tab refresh whichever tile now shows this album,
                        // since this tile may no longer show it.
                        lisener.upDataAdapter();
                    }

                    @Override
                    public void downloadFailed(BTAlbumModel model) {
                        if (model == albumInfo) {
                            // Passing -1 hides the bar.
                            showProgress(-1);
                        }
                        lisener.downloadFailed(model);
                        lisener.upDataAdapter();
                    }
                });
    }

    /**
     * What the album tab hears from its tiles.
     */
    public interface AblumlibItemViewLisener {
        void onExistInfoClicked(BTAlbumModel info);

        void downloadStart(BTAlbumModel downinfo);

        void downloadProgress(BTAlbumModel downinfo, float progress);

        void downloadFinished(BTAlbumModel downinfo);

        /**
         * Called after each download finishes or fails, so that the list can bind its tiles again.
         */
        void upDataAdapter();

        void downloadFailed(BTAlbumModel downinfo);
    }
}
