/*
 * Fills a sticky-header grid from a list of MultiPageViews, one list entry per grid cell. Each
 * cell shows either a left and right page pair or a single wide double-truck image. Section
 * headers come from a separate ThumbnailSections list. getView builds each cell and starts its
 * image loads, taking a local file when one exists and a remote URL otherwise; the load callbacks
 * then set the bitmap, line the page label up under it and reapply the selected highlight. Tapping
 * a cell passes its page id to the OnThumbnailListener, and a section name of exactly three spaces
 * marks an entry that getCount and getRowForSections set aside.
 */
package com.brasavia.android.module.thumbnailmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.maz.usasport.R;
import com.brasavia.android.module.object.MultiPageViews;
import com.brasavia.android.module.object.PageThumbnail;
import com.brasavia.android.module.object.ThumbnailSections;
import com.brasavia.android.views.stickygrid.StickyGridHeadersBaseAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter positions index mMultiPageViews directly, while the header methods describe how those
 * positions group under mthumbnailsSections.
 */
public class ThumbnailAdapterSections extends BaseAdapter implements StickyGridHeadersBaseAdapter{
    private Context mContext;
    /**
     * getNumHeaders and getCountForHeader accept this list being null, but getCount and
     * getHeaderView need it non-null.
     */
    private ArrayList<ThumbnailSections> mthumbnailsSections;
    /**
     * A single AQuery instance, bound to the context, serves every local and remote image load for
     * this adapter.
     */
    private AQuery aq;
    private LayoutInflater mInflater;
    /**
     * getItem and getView index this list by adapter position with no bounds check.
     */
    private ArrayList<MultiPageViews> mMultiPageViews;
    /**
     * May be null, in which case closeThumbnailToPage drops taps.
     */
    private OnThumbnailListener listener;

    /**
     * Keeps the caller's lists by reference, so changes to them show up on the next getCount or
     * getView.
     */
    ThumbnailAdapterSections(Context mContext,ArrayList<ThumbnailSections> mthumbnailsSections,ArrayList<MultiPageViews> mMultiPageViews,OnThumbnailListener listener) {
        this.mContext = mContext;
        this.mthumbnailsSections = mthumbnailsSections;
        this.mMultiPageViews = mMultiPageViews;
        this.aq = new AQuery(mContext);
        this.mInflater = LayoutInflater.from(mContext);
        this.listener = listener;
    }

    /**
     * The loop returns at the first section named exactly three spaces, so several such sections
     * still subtract only one. For example, 10 cells with such a section give a count of 9; an
     * empty cell list with one gives -1.
     */
    @Override
    public int getCount() {
        //Check if the double truck is enable
        for (ThumbnailSections section: mthumbnailsSections) {
            //This represents the double truck section , so we are going to return one less item
            if ("   ".equals(section.getmSectionName())) {
                return mMultiPageViews.size()-1;
            }
        }
        return mMultiPageViews.size();
    }

    @Override
    public Object getItem(int position) {
        return mMultiPageViews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new layout is inflated on every call and convertView is never reused, so each cell gets
     * its own holder, which the asynchronous load callbacks below capture and draw into.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MultiPageViews currentMultiPageView = mMultiPageViews.get(position);
        //View holder
        if (currentMultiPageView!=null&&currentMultiPageView.getSectionName()!=null&&!currentMultiPageView.getSectionName().equals("   ")) {
            convertView = mInflater.inflate(R.layout.thumbnail_dual_item, parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.thumbnailItemImage1 = (ImageView) convertView.findViewById(R.id.thumbnailItemImage1);
            holder.thumbnailItemText1 = (FontTextView) convertView.findViewById(R.id.thumbnailItemText1);
            holder.thumbnailItemBase1= (RelativeLayout) convertView.findViewById(R.id.thumbnailItemBase1);

            holder.thumbnailItemImage2 = (ImageView) convertView.findViewById(R.id.thumbnailItemImage2);
            holder.thumbnailItemText2 = (FontTextView) convertView.findViewById(R.id.thumbnailItemText2);
            holder.thumbnailItemBase2= (RelativeLayout) convertView.findViewById(R.id.thumbnailItemBase2);

            //Initialize double truck view
            holder.thumbnailItemImageDoubleTruck = (ImageView) convertView.findViewById(R.id.thumbnailItemImageDoubleTruck);
            holder.thumbnailItemTextDoubleTruck1 = (FontTextView) convertView.findViewById(R.id.thumbnailItemTextDoubleTruck1);
            holder.thumbnailItemTextDoubleTruck2 = (FontTextView) convertView.findViewById(R.id.thumbnailItemTextDoubleTruck2);
            holder.thumbnailItemBaseDoubleTruckContainer = (RelativeLayout) convertView.findViewById(R.id.thumbnailItemBaseDoubleTruckContainer);
            convertView.setTag(holder);

            //Figure out if it's double truck or not
            if (!currentMultiPageView.getDoubleTruck()) {
                holder.thumbnailItemBaseDoubleTruckContainer.setVisibility(View.GONE);
                final PageThumbnail currentThumbnail1 = currentMultiPageView.getThumbnail1();
                final PageThumbnail currentThumbnail2 = currentMultiPageView.getThumbnail2();

                /**
                 * The first one
                 */
                if (currentThumbnail1.getSelected()) {
                    holder.thumbnailItemBase1.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                    holder.thumbnailItemBase1.setTag("selected");
                } else {
                    if (currentThumbnail2.getSelected()) {
                        holder.thumbnailItemBase2.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                        holder.thumbnailItemBase2.setTag("selected");
                    }
                }

                // The local file is preferred and the remote URL is fetched only when no file
                // exists at the local path. With neither source, the image and the page label stay
                // unset, because only the callback writes them.
                if (FileUtils.exists(currentThumbnail1.getlocalURL())) {
                    File currentFile = new File(currentThumbnail1.getlocalURL());
                    ((AQuery) aq.id(holder.thumbnailItemImage1)).image(currentFile, false, 300, new BitmapAjaxCallback() {
                        @Override
                        public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
                            drawLeftThumbnail(bitmap, holder, currentThumbnail1);
                        }
                    });
                } else {
                    if (!StringUtils.isStringNullOrEmpty(currentThumbnail1.getRemoteURL())) {
                        aq.ajax(currentThumbnail1.getRemoteURL(), Bitmap.class, new AjaxCallback<Bitmap>(){
                            @Override
                            public void callback(String url, Bitmap object, AjaxStatus status) {
                                drawLeftThumbnail(object,holder,currentThumbnail1);
                            }
                        });
                    }
                }
                // The whole left base takes the tap, not just the image.
                holder.thumbnailItemBase1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeThumbnailToPage(currentThumbnail1.getPageId());
                    }
                });

                /****
                 * The second one
                 */
                if (FileUtils.exists(currentThumbnail2.getlocalURL())) {
                    File currentFile = new File(currentThumbnail2.getlocalURL());
                    ((AQuery) aq.id(holder.thumbnailItemImage2)).image(currentFile, false, 300, new BitmapAjaxCallback() {
                        @Override
                        public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
                            drawRightThumbnail(bitmap, holder, currentThumbnail2);
                        }
                    });
                } else {
                    if (!StringUtils.isStringNullOrEmpty(currentThumbnail2.getRemoteURL())) {
                        aq.ajax(currentThumbnail2.getRemoteURL(), Bitmap.class, new AjaxCallback<Bitmap>(){
                            @Override
                            public void callback(String url, Bitmap object, AjaxStatus status) {
                                drawRightThumbnail(object,holder,currentThumbnail2);
                            }
                        });
                    }
                }
                holder.thumbnailItemBase2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeThumbnailToPage(currentThumbnail2.getPageId());
                    }
                });
            } else {
                //This represents that it's double truck , so we remove the standard left and right
                holder.thumbnailItemBase1.setVisibility(View.GONE);
                holder.thumbnailItemBase2.setVisibility(View.GONE);

                //Item thumbnail
                final PageThumbnail currentThumnailDoubleTruck = currentMultiPageView.getThumbnailDoubleTruck();
                // The centered page string appears at once, before any image loads;
                // drawDoubleTrack later switches this label to end gravity with padding.
                holder.thumbnailItemTextDoubleTruck1.setGravity(Gravity.CENTER);
                holder.thumbnailItemTextDoubleTruck1.setText(currentThumnailDoubleTruck.getPageString());

                if (FileUtils.exists(currentThumnailDoubleTruck.getlocalURL())) {
                    File currentFile = new File(currentThumnailDoubleTruck.getlocalURL());
                    ((AQuery) aq.id(holder.thumbnailItemImageDoubleTruck)).image(currentFile, false, 300, new BitmapAjaxCallback() {
                        @Override
                        public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
                            drawDoubleTrack(bitmap, holder, currentThumnailDoubleTruck);
                        }
                    });
                } else {
                    if (!StringUtils.isStringNullOrEmpty(currentThumnailDoubleTruck.getRemoteURL())) {
                        aq.ajax(currentThumnailDoubleTruck.getRemoteURL(), Bitmap.class, new AjaxCallback<Bitmap>(){
                            @Override
                            public void callback(String url, Bitmap object, AjaxStatus status) {
                                drawDoubleTrack(object, holder, currentThumnailDoubleTruck);
                            }
                        });
                    }
                }

                // Selection is applied here as well as in drawDoubleTrack, so the highlight shows
                // even if the image never loads.
                if (currentMultiPageView.getThumbnailDoubleTruck().getSelected()){
                    holder.thumbnailItemBaseDoubleTruckContainer.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                    holder.thumbnailItemBaseDoubleTruckContainer.setTag("selected");
                }

                holder.thumbnailItemBaseDoubleTruckContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeThumbnailToPage(currentThumnailDoubleTruck.getPageId());
                    }
                });
            }
        }else{
            // Placeholder cell for entries that carry no pages.
            convertView = mInflater.inflate(R.layout.empty_linear_layout, parent, false);
        }
        return convertView;
    }

    /**
     * Built fresh in each getView and captured by that cell's callbacks, so a late callback draws
     * only into its own cell.
     */
    private class ViewHolder{
        RelativeLayout thumbnailItemBase1;
        RelativeLayout thumbnailItemBase2;
        RelativeLayout thumbnailItemBaseDoubleTruckContainer;

        ImageView thumbnailItemImage1;
        FontTextView thumbnailItemText1;

        ImageView thumbnailItemImage2;
        FontTextView thumbnailItemText2;

        ImageView thumbnailItemImageDoubleTruck;
        FontTextView thumbnailItemTextDoubleTruck1;
        FontTextView thumbnailItemTextDoubleTruck2;
    }

    /**
     * Returns the stored per-section cell count and does not check it against mMultiPageViews. An
     * index past the end, a null list or a null entry yields 0 instead of throwing.
     */
    @Override
    public int getCountForHeader(int section) {
        if (mthumbnailsSections!=null&&mthumbnailsSections.size()>section&&mthumbnailsSections.get(section)!=null) {
            return mthumbnailsSections.get(section).getNumberMulitPageViewsPerSection();
        }else{
            return 0;
        }
    }

    @Override
    public int getNumHeaders() {
        if (mthumbnailsSections!=null){
            return mthumbnailsSections.size();
        }else{
            return 0;
        }
    }

    /**
     * Sets the bitmap, then indents the label so that its start lines up with the image's left
     * edge.
     */
    private void drawLeftThumbnail(Bitmap thumbnailBitmap,ViewHolder holder,PageThumbnail currentThumbnail){
        // Density converts dp to px; at 2.0, each dp is 2px.
        float scale = mContext.getResources().getDisplayMetrics().density;
        holder.thumbnailItemImage1.setImageBitmap(thumbnailBitmap);
        int initialWidthDrawableLeft = holder.thumbnailItemImage1.getDrawable().getBounds().width();
        int totalImageView1Width = holder.thumbnailItemImage1.getMeasuredWidth();
        int initialDrawableWidthLeft = (int)(initialWidthDrawableLeft*scale);
        // With a 300px-wide view, a 100-wide drawable and density 2, the scaled width is 200 and
        // the label starts (300-200)/2 = 50px in.
        int left = (totalImageView1Width-initialDrawableWidthLeft)/2;
        // When the scaled width exceeds the base's measured width, the inset becomes a fixed 3dp,
        // which is 6px at density 2.
        if  (initialDrawableWidthLeft>holder.thumbnailItemBase1.getMeasuredWidth()){
            left = (int)(3*scale);
        }
        holder.thumbnailItemText1.setGravity(Gravity.START);
        holder.thumbnailItemText1.setPaddingRelative(left,0,0,0);
        // shownPage is used when it is non-null and non-empty; otherwise the page string labels
        // the thumbnail.
        if (currentThumbnail.getShownPage()!=null&&!currentThumbnail.getShownPage().equals("")){
            holder.thumbnailItemText1.setText(currentThumbnail.getShownPage());
        }else{
            holder.thumbnailItemText1.setText(currentThumbnail.getPageString());
        }

        // Reapplied here because the load finishes after getView has already done its own
        // highlight pass.
        if (currentThumbnail.getSelected()) {
            holder.thumbnailItemBase1.setBackgroundColor(mContext.getResources().getColor(R.color.red));
            holder.thumbnailItemBase1.setTag("selected");
        }
    }

    /**
     * Mirrors drawLeftThumbnail: the same inset is applied as end padding with end gravity, so the
     * label ends at the image's right edge.
     */
    private void drawRightThumbnail(Bitmap thumbnailBitmap,ViewHolder holder,PageThumbnail currentThumbnail){
        float scale = mContext.getResources().getDisplayMetrics().density;
        holder.thumbnailItemImage2.setImageBitmap(thumbnailBitmap);
        int initialWidthDrawableRight = holder.thumbnailItemImage2.getDrawable().getBounds().width();
        int totalImageViewRightWidth = holder.thumbnailItemImage2.getMeasuredWidth();
        int initialRightWidth = (int)(initialWidthDrawableRight*scale);
        int right = (totalImageViewRightWidth-initialRightWidth)/2;
        if (initialRightWidth>holder.thumbnailItemBase1.getMeasuredWidth()){
            right = (int)(3*scale);
        }
        holder.thumbnailItemText2.setGravity(Gravity.END);
        holder.thumbnailItemText2.setPaddingRelative(0,0,right,0);
        if (currentThumbnail.getShownPage()!=null&&!currentThumbnail.getShownPage().equals("")){
            holder.thumbnailItemText2.setText(currentThumbnail.getShownPage());
        }else{
            holder.thumbnailItemText2.setText(currentThumbnail.getPageString());
        }

        // Unlike the pass in getView, this highlights the right half even when the left half is
        // also selected.
        if (currentThumbnail.getSelected()) {
            holder.thumbnailItemBase2.setBackgroundColor(mContext.getResources().getColor(R.color.red));
            holder.thumbnailItemBase2.setTag("selected");
        }
    }

    /**
     * Applies the same inset calculation to the spread image as end padding on the first
     * double-truck label. This replaces the centered gravity set in getView.
     */
    private void drawDoubleTrack(Bitmap thumbnailBitmap,ViewHolder holder,PageThumbnail currentThumbnail){
        float scale = mContext.getResources().getDisplayMetrics().density;
        holder.thumbnailItemImageDoubleTruck.setImageBitmap(thumbnailBitmap);
        int initialWidthDrawableDoubleTruck = holder.thumbnailItemImageDoubleTruck.getDrawable().getBounds().width();
        int totalImageViewDoubleTruckWidth = holder.thumbnailItemImageDoubleTruck.getMeasuredWidth();
        int initialDoubleTruckWidth = (int)(initialWidthDrawableDoubleTruck*scale);
        int rightForDoubleTruck = (totalImageViewDoubleTruckWidth-initialDoubleTruckWidth)/2;
        if (initialDoubleTruckWidth>holder.thumbnailItemBase1.getMeasuredWidth()){
            rightForDoubleTruck = (int)(3*scale);
        }
        holder.thumbnailItemTextDoubleTruck1.setGravity(Gravity.END);
        holder.thumbnailItemTextDoubleTruck1.setPaddingRelative(0,0,rightForDoubleTruck,0);
        if (currentThumbnail.getShownPage()!=null&&!currentThumbnail.getShownPage().equals("")){
            holder.thumbnailItemTextDoubleTruck1.setText(currentThumbnail.getShownPage());
        }else{
            holder.thumbnailItemTextDoubleTruck1.setText(currentThumbnail.getPageString());
        }

        if (currentThumbnail.getSelected()) {
            holder.thumbnailItemBaseDoubleTruckContainer.setBackgroundColor(mContext.getResources().getColor(R.color.red));
            holder.thumbnailItemBaseDoubleTruckContainer.setTag("selected");
        }
    }

    @Override
    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        // The header layout is the same for every section, so a passed-in convertView is reused.
        // The section argument must be a valid index into mthumbnailsSections.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.thumbnail_header, parent, false);
        }

        FontTextView textView = (FontTextView) convertView.findViewById(R.id.thumbnailSectionHeader);
        textView.setText(mthumbnailsSections.get(section).getSectionName());
        return convertView;
    }

    /**
     * Every cell tap goes through here, and it does nothing when no listener was given.
     */
    private void closeThumbnailToPage(int pageId){
        if (listener!=null){
            listener.onThumbnailPageClick(pageId);
        }
    }

    /**
     * Method to get row for sections
     * and index for sections
     * @param section which section we are going to return
     */
    int getRowForSections(int section) {
        // currentRow counts row starts, currentValue holds the name of the current run, and
        // currentpagePerSection counts the cells taken since that run began.
        int currentRow = 0;
        String currentValue = "";
        int currentpagePerSection = 0;
        for (int i = 0; i < mMultiPageViews.size(); i++) {
            // Because && binds tighter than ||, a cell continues the current row when it has the
            // same name and the count has not reached section. A three-space cell also continues
            // the row, whatever its count. A name change, or a count equal to section, starts a
            // new row.
            if (currentValue.equals(mMultiPageViews.get(i).getSectionName()) && currentpagePerSection != section || "   ".equals(mMultiPageViews.get(i).getSectionName())) {
                //do nothing
            }else{
                currentRow++;
                // A null name is stored as empty, but the next null name still fails equals, so
                // consecutive null-named cells each start a row.
                currentValue = mMultiPageViews.get(i).getSectionName()==null ? "" : mMultiPageViews.get(i).getSectionName();
                currentpagePerSection = 0;
            }
            // Incremented for every cell, whether or not it started a row, so the count is 1 right
            // after a new row.
            currentpagePerSection++;
        }
        // For names A, A, A, B and section 2, the first A starts row 1 and the second continues
        // it. The third A meets a count of 2 and starts row 2, and B starts row 3, so the method
        // returns 3.
        return currentRow;
    }
}
