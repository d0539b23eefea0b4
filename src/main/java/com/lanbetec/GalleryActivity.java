/*
 * Builds its layout in code: a pager fills the height above a fixed-height horizontal strip of
 * thumbnails, and both read the same items list. Choosing a page, either by swiping or by tapping
 * a thumbnail (which only moves the pager), runs showPage. showPage moves the highlight in the
 * strip and sends the analytics screen. selectedPosition is the one piece of state the strip reads
 * when it binds a thumbnail.
 */
package com.lanbetec;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.lanbetec.adapter.GalleryViewPagerAdapter;
import com.lanbetec.callback.OnThumbnailClickListener;
import com.lanbetec.model.ExternalSourceItem;
import com.lanbetec.model.GalleryItem;
import com.lanbetec.model.NativeItem;
import com.lanbetec.viewholder.ThumbnailViewHolder;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseActivity;
import com.maz.usasport.R;

import java.util.List;

/**
 * Shows the gallery items of the extra "gallery_item" in a pager with a strip of thumbnails below
 * it; each page shown is sent as an analytics screen, "analyticsScreenBasePath" with the item's
 * index in place of "{index}".
 */
public class GalleryActivity extends BaseActivity {
    private static final String TAG = "GALLERY_ACTIVITY";
    /**
     * Used both as the strip's height and as the size of each square thumbnail.
     */
    private static final int THUMBNAIL_SIZE_DP = 72;

    private List<GalleryItem> items;
    private String analyticsScreenBasePath;
    private GoogleAnalyticsModel analyticsScreenExtra;

    private ViewPager viewPager;
    private RecyclerView thumbnailStrip;
    private int selectedPosition;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three extras are required: a missing list fails at items.isEmpty(), and a missing
        // path or extra fails in showPage.
        items = (List<GalleryItem>) getIntent().getSerializableExtra("gallery_item");
        analyticsScreenBasePath = getIntent().getStringExtra("analyticsScreenBasePath");
        analyticsScreenExtra = (GoogleAnalyticsModel) getIntent().getSerializableExtra("analyticsScreenExtra");

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.BLACK);

        viewPager = new ViewPager(this);
        viewPager.setAdapter(new GalleryViewPagerAdapter(this, items));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // A height of 0 with weight 1 gives the pager all the height the strip does not use.
        content.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        thumbnailStrip = new RecyclerView(this);
        thumbnailStrip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbnailStrip.setAdapter(new ThumbnailAdapter());
        content.addView(thumbnailStrip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(THUMBNAIL_SIZE_DP)));

        setContentView(content);

        // The page listener is not called for the page that shows first, so page 0 is reported
        // here. An empty list is skipped because items.get(0) would throw.
        if (!items.isEmpty()) {
            showPage(0);
        }
    }

    private void showPage(int position) {
        // selectedPosition starts at 0, so on the first call thumbnail 0 is simply rebound twice.
        int previous = selectedPosition;
        selectedPosition = position;
        // Both the old and the new thumbnail are rebound, so the highlight moves from one to the
        // other.
        thumbnailStrip.getAdapter().notifyItemChanged(previous);
        thumbnailStrip.getAdapter().notifyItemChanged(position);
        thumbnailStrip.scrollToPosition(position);

        String index = String.valueOf(items.get(position).getIndex());
        // Uses the item's own index, not the pager position. For example, "gallery/{index}" with
        // index 5 becomes "gallery/5".
        String screenPath = analyticsScreenBasePath.replace("{index}", index);
        // The same analyticsScreenExtra read in onCreate is given this page's screen path and
        // index on every call.
        SharedFunctions.sendAnalyticsScreen(this, screenPath, analyticsScreenExtra
                .setValue(GoogleAnalyticsModel.SCREEN, screenPath)
                .setValue(GoogleAnalyticsModel.INDEX, index));
    }

    private int dp(int value) {
        // Truncates toward zero. For example, 72 dp at density 2.0 is 144 px, and 3 dp at density
        // 1.5 is 4 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * A native item shows its thumbnail, an external one its preview image.
     */
    private static String getThumbnailUrl(GalleryItem item) {
        if (item instanceof NativeItem) {
            return ((NativeItem) item).getUrlThumbnail();
        } else if (item instanceof ExternalSourceItem) {
            return ((ExternalSourceItem) item).getPreviewUrl();
        }
        // Any other GalleryItem subclass gets no thumbnail URL.
        return null;
    }

    private class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> implements OnThumbnailClickListener {

        @NonNull
        @Override
        public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView thumbnail = new ImageView(GalleryActivity.this);
            thumbnail.setId(R.id.imv_thumbnail);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The padding leaves room for the selected background to show around the image.
            thumbnail.setPadding(dp(3), dp(3), dp(3), dp(3));
            thumbnail.setLayoutParams(new RecyclerView.LayoutParams(dp(THUMBNAIL_SIZE_DP), dp(THUMBNAIL_SIZE_DP)));
            ThumbnailViewHolder holder = new ThumbnailViewHolder(thumbnail);
            // The adapter is the click listener for every holder, so a tap arrives at
            // onThumbmailClick with the holder's position.
            holder.addListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
            holder.setImage(getThumbnailUrl(items.get(position)), GalleryActivity.this);
            // Reads selectedPosition at bind time; this is why showPage rebinds the affected
            // thumbnails.
            if (position == selectedPosition) {
                holder.addSelectedBackground();
            } else {
                holder.removeBackground();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onThumbmailClick(int position) {
            // Changing the page makes the pager call onPageSelected, which runs showPage. Tapping
            // the thumbnail of the page already shown changes nothing.
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
