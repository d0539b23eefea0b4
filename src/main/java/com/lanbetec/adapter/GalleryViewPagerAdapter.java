/*
 * Shows a list of gallery items as swipeable pages, building a different page layout for each item
 * type: image, video, HTML embed or external link. instantiateItem checks the runtime class of the
 * item, inflates the matching layout, fills it, adds it to the container and returns the view
 * itself as the page key. destroyItem removes that same view, and isViewFromObject matches a view
 * to its key by identity. Remote images go through Glide with shared request options. Embed pages
 * also get WebView settings from setupWebview.
 */
package com.lanbetec.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.lanbetec.model.EmbedItem;
import com.lanbetec.model.GalleryItem;
import com.lanbetec.model.ImageItem;
import com.lanbetec.model.LinkItem;
import com.lanbetec.model.VideoItem;
import com.library.utilities.StringUtils;
import com.maz.usasport.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class GalleryViewPagerAdapter extends PagerAdapter {
    // MARK - CONSTANT
    private static final String TAG = "GALLERY_ADAPTER";

    // MARK - VARIABLE
    private Context context;
    /**
     * The list is kept by reference, so getCount and instantiateItem always read its current
     * contents.
     */
    private List<GalleryItem> items;
    private LayoutInflater inflater;

    // MARK - CONSTRUCTOR
    public GalleryViewPagerAdapter(Context context, List<GalleryItem> items) {
        this.context = context;
        this.items = items;
        // Used by every instantiateItem call to inflate page layouts without attaching them; the
        // view is attached by the addView call at the end.
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // MARK - IMAGE PAGER ADAPTER

    @Override
    public int getCount() {
        return items.size();
    }

    // Builds the page view for the item at the given position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The chain of instanceof checks below picks the layout; each branch casts this same item
        // to its concrete type.
        GalleryItem item = (GalleryItem) items.get(position);
        View itemView = null;

        // Image element
        if (items.get(position) instanceof ImageItem) {
            itemView = inflater.inflate(R.layout.gallery_item_image, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imv_gallery_image);
            ImageItem imgItem = (ImageItem) item;
            // Image
            Glide.with(container).load(((ImageItem) item).getUrl()).apply(getGlideRequestOptions()).into(imageView);
            // A title is shown only when one is present and SharedFunctions.is1_1_lvrj(context)
            // returns true; otherwise the title view keeps its layout visibility.
            if (!StringUtils.isStringNullOrEmpty(imgItem.getTitle()) && SharedFunctions.is1_1_lvrj(context)) {
                TextView txtTitle = itemView.findViewById(R.id.txv_gallery_title);
                // Title and caption are HTML, so Html.fromHtml turns tags such as <b> into styled
                // text instead of showing them literally.
                txtTitle.setText(Html.fromHtml(((ImageItem) item).getTitle()));
                txtTitle.setVisibility(View.VISIBLE);
            }
            // Caption
            if (!StringUtils.isStringNullOrEmpty(imgItem.getCaption())) {
                TextView txtCaption = itemView.findViewById(R.id.txv_gallery_caption);
                txtCaption.setText(Html.fromHtml(((ImageItem) item).getCaption()));
                txtCaption.setVisibility(View.VISIBLE);
                // The tag holds the expanded state and starts at false, because the click handler
                // below casts it to boolean and would fail if it were unset.
                txtCaption.setTag(false);
                txtCaption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips between no line limit and the gallery_caption_max_lines
                        // resource value: the first tap expands the caption, the second collapses
                        // it.
                        boolean expanded = (boolean) v.getTag();
                        if (!expanded) {
                            ((TextView) v).setMaxLines(Integer.MAX_VALUE);
                        } else {
                            ((TextView) v).setMaxLines(context.getResources().getInteger(R.integer.gallery_caption_max_lines));
                        }
                        v.setTag(!expanded);
                    }
                });
            }

        } else if (items.get(position) instanceof VideoItem) {
            itemView = inflater.inflate(R.layout.gallery_item_video, container, false);

            VideoItem videoItem = (VideoItem) item;

            VideoView videoView = (VideoView) itemView.findViewById(R.id.video);
            ImageView videoPreview = (ImageView) itemView.findViewById(R.id.imv_video_preview);

            // The video is only prepared here; playback waits for the play button, so swiping past
            // a page does not start it.
            videoView.setVideoURI(Uri.parse(videoItem.getUrl()));
            MediaController mediaController = new MediaController(context);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            // The preview image is shown only when a thumbnail url exists; without one, only the
            // play button covers the video.
            if (!StringUtils.isStringNullOrEmpty(videoItem.getUrlThumbnail())) {
                videoPreview.setVisibility(View.VISIBLE);
                Glide.with(container)
                        .load((videoItem.getUrlThumbnail()))
                        .apply(getGlideRequestOptions())
                        .into(videoPreview);
            }

            ImageView playVideo = itemView.findViewById(R.id.imv_play_video);
            playVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the preview and the play button before starting, so the first frame is
                    // not hidden behind the thumbnail.
                    videoPreview.setVisibility(View.GONE);
                    playVideo.setVisibility(View.GONE);
                    videoView.start();
                }
            });

        } else if (items.get(position) instanceof EmbedItem) {
            itemView = inflater.inflate(R.layout.gallery_item_embed, container, false);
            EmbedItem embedItem = (EmbedItem) item;
            WebView webView = (WebView) itemView.findViewById(R.id.webview);
            ImageView imvProgress = (ImageView) itemView.findViewById(R.id.imv_loader);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The loader image is hidden once the page finishes loading, so it covers the
                    // WebView only while the HTML loads.
                    if (imvProgress != null) {
                        imvProgress.setVisibility(View.GONE);
                    }
                }
            });


            // Runs after the WebViewClient is set and before loadData, so JavaScript and the
            // chrome client apply to the first load.
            setupWebview(webView);
            // The embed item's url holds the HTML markup to display
            String data = embedItem.getUrl();
            byte[] buffer = data.getBytes(StandardCharsets.UTF_8);
            String encoded = Base64.encodeToString(buffer, Base64.DEFAULT);
            // Sending the HTML base64-encoded means characters such as '#' or '%' in the markup
            // are passed through literally rather than read as URL syntax.
            webView.loadData(encoded, "text/html; charset=utf-8", "base64");

        } else if (items.get(position) instanceof LinkItem) {
            itemView = inflater.inflate(R.layout.gallery_item_link, container, false);
            LinkItem linkItem = (LinkItem) item;

            //Preview Text
            if (!StringUtils.isStringNullOrEmpty(linkItem.getPreviewText())) {
                TextView txtLinkPreview = (TextView) itemView.findViewById(R.id.txv_link_text);
                txtLinkPreview.setVisibility(View.VISIBLE);
                txtLinkPreview.setText(linkItem.getPreviewText());
                if (!StringUtils.isStringNullOrEmpty(linkItem.getPreviewTextColor())) {
                    try {
                        // Color.parseColor throws on strings it cannot read, such as "blue-ish".
                        // The exception is only printed, and the text keeps its default color.
                        txtLinkPreview.setTextColor(Color.parseColor(linkItem.getPreviewTextColor()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            //Link Click
            ImageView linkOpen = (ImageView) itemView.findViewById(R.id.imv_link_open);
            linkOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Hands the url to whichever app handles ACTION_VIEW. A
                        // NullPointerException or a missing handler is logged with the url rather
                        // than propagating.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkItem.getUrl()));
                        context.startActivity(intent);
                    } catch (NullPointerException | ActivityNotFoundException e) {
                        Log.log(TAG, "activity not found for this url " + linkItem.getUrl());
                    }
                }
            });

            //Background
            if (!StringUtils.isStringNullOrEmpty(linkItem.getPreviewUrl())) {
                ImageView linkPreview = (ImageView) itemView.findViewById(R.id.imv_link_preview);
                linkPreview.setVisibility(View.VISIBLE);
                Glide.with(container).load(linkItem.getPreviewUrl()).apply(getGlideRequestOptions()).into(linkPreview);
            }

        }
        // The inflated view is both added to the pager and returned as the page key, which is why
        // isViewFromObject compares with ==.
        container.addView(itemView);
        return itemView;
    }

    /**
     * Builds a fresh options object on each call: fitCenter scales the image to fit inside the
     * view, and the placeholder shows until loading ends.
     */
    private RequestOptions getGlideRequestOptions() {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.fitCenter();
        requestOptions.placeholder(R.drawable.progress_placeholder);
        return requestOptions;
    }

    /**
     * Enables JavaScript and plugins, and hides both scroll bars, so the embedded markup can run
     * its own player inside the page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebview(WebView webview) {
        webview.setWebChromeClient(new WebChromeClient());
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
    }

    // Removes the page view
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view returned by instantiateItem, so removing it by reference detaches
        // exactly that page.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Keys are the page views themselves, so identity is the whole match.
        return view == object;
    }
}
