/*
 * A tappable view laid over a page for one extra, described by a string array that holds a type
 * keyword, the spot's position and size in reference-page units, that reference page's size, a URL
 * and an optional icon path. The constructor stores the array and context strings. setStyle must
 * then be called with the displayed page size to place and size the view inside its RelativeLayout
 * and to tag it with scaled geometry. A click maps the type keyword to an ExtraHandler and hands
 * it the URL entry. The url, youtube, video, gallery, addon and pointer types may show an icon
 * bitmap; every other type gets a highlight-colored rectangle.
 */
package com.brasavia.android.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorsavan.SharedFunctions;
import com.library.utilities.StringUtils;
import com.brasavia.android.Addon;
import com.brasavia.android.HighlightColor;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.extra.Email;
import com.brasavia.android.extra.ExtraHandler;
import com.brasavia.android.extra.GalleryIntentLauncher;
import com.brasavia.android.extra.NullHandler;
import com.brasavia.android.extra.PageJump;
import com.brasavia.android.extra.Pointer;
import com.brasavia.android.extra.Url;
import com.brasavia.android.extra.Video;
import com.brasavia.android.extra.YouTube;

import java.io.File;

/**
 * Represents extras, interactive spot areas
 */
public class Extra extends RelativeLayout implements View.OnClickListener {

	/**
	 * Positions of each value inside _extraParams.
	 */
	private static final int EXTRA_TYPE = 0;
	private static final int EXTRA_X = 1;
	private static final int EXTRA_Y = 2;
	private static final int EXTRA_W = 3;
	private static final int EXTRA_H = 4;
	private static final int EXTRA_PAGEW = 5;
	private static final int EXTRA_PAGEH = 6;
	private static final int EXTRA_URL = 7;
	private static final int EXTRA_ICON = 8;
	private static final int ICON_SIZE = 45;
	public String pageNumber = "";
	String edition = "";
	String date = "";

	public String[] _extraParams;
	private final String _currentIssuePath;
	HighlightColor highlightColor;

	/**
	 * The type entry must be non-null, because getExtraHandler calls startsWith on it here. A null
	 * highlightColor is replaced by a default HighlightColor.
	 */
	public Extra(String[] extraParams, String currentIssuePath, HighlightColor highlightColor, String pageNumber, String edition, String date) {
		super(BrasaVia.getInstance());
		this._extraParams = extraParams;
		this._currentIssuePath = currentIssuePath;
		this.highlightColor = highlightColor;
		if (this.highlightColor == null) {
			this.highlightColor = new HighlightColor();
		}
		this.pageNumber = pageNumber;
		this.edition = edition;
		this.date = date;
		getExtraHandler(_extraParams[EXTRA_TYPE]);

	}

	@Override
	public void onClick(View v) {

		// A fresh handler is built on every click. The array needs at least eight entries so that
		// the URL index exists.
		getExtraHandler(_extraParams[EXTRA_TYPE]).handle(_extraParams[EXTRA_URL]);

	}

	/**
	 * "mailto:" is matched as a prefix and every other keyword as an exact, case-sensitive match.
	 * For example, "YouTube" falls through to NullHandler.
	 */
	private ExtraHandler getExtraHandler(String keyword) {
		if (keyword.startsWith("mailto:"))
			return new Email();
		if (keyword.equals("url") || keyword.equals("externalurl"))
			return new Url(pageNumber, edition, date);
		if (keyword.equals("page"))
			return new PageJump();
		if (keyword.equals("youtube"))
			return new YouTube(pageNumber, edition, date);
		if (keyword.equals("video"))
			return new Video(pageNumber, edition, date);
		if (keyword.equals("pointer"))
			return new Pointer();
		if (keyword.equals("addon"))
			return new Addon();
		if (keyword.equals("gallery"))
			return new GalleryIntentLauncher(pageNumber, edition, date);
		return new NullHandler();
	}

	private boolean isMediaExtraType() {

		// Each helper builds a new handler and tests its class. The result is true exactly when
		// the keyword is one of the six media keywords.
		return getUrlHandler() || getYouTubeHandler() || getVideoHandler() || getGalleryHandler() || getAddonHandler() || getPointerHandler();
	}

	private String getIconFile() {
		// Returns an empty path when the array has no icon entry.
		if (_extraParams == null || _extraParams.length < 9)
			return "";
		return SharedFunctions.getFilesDirPath(getContext()) + StringUtils.decode(_extraParams[EXTRA_ICON]);
	}

	/**
	 * Coordinates in the array are relative to a reference page of PAGEW by PAGEH. They are scaled
	 * to the displayed pageWidth by pageHeight and then multiplied by BrasaVia's actualScale. If
	 * any exception is thrown, for example from a non-numeric entry, it is printed and the
	 * remaining steps are skipped.
	 */
	public void setStyle(int pageWidth, int pageHeight) {
		try {
			if (isMediaExtraType()) {

				String iconFile = getIconFile();

				Bitmap bmp = null;
				File f = new File(iconFile);
				if (f.exists()) {
					bmp = BitmapFactory.decodeFile(iconFile);
				}

				BrasaVia nm = BrasaVia.getInstance();
				float pageExtraScale = nm.actualScale;
				DisplayMetrics object = getResources().getDisplayMetrics();
				float densitiyScale = object.scaledDensity;

				// Position and size may be decimal strings and are truncated toward zero. Page
				// size entries must be integer strings.
				int extraX = (int) Float.parseFloat(_extraParams[EXTRA_X]);
				int extraY = (int) Float.parseFloat(_extraParams[EXTRA_Y]);
				int extraW = (int) Float.parseFloat(_extraParams[EXTRA_W]);
				int extraH = (int) Float.parseFloat(_extraParams[EXTRA_H]);
				int page_width = Integer.parseInt(_extraParams[EXTRA_PAGEW]);
				int page_height = Integer.parseInt(_extraParams[EXTRA_PAGEH]);

				// This is float division, so a zero reference dimension yields infinity rather
				// than an exception. For example, with PAGEW 1000, pageWidth 500 and actualScale
				// 2, an X of 200 becomes a margin of 200 × 0.5 × 2 = 200.
				float scalingFactorX = (float) pageWidth / page_width;
				float scalingFactorY = (float) pageHeight / page_height;

				// Stores the geometry scaled to the page but without actualScale, and later
				// attaches it as the view's tag.
				float[] ext = new float[4];
				ext[0] = extraX * scalingFactorX;
				ext[1] = extraY * scalingFactorY;
				ext[2] = extraW * scalingFactorX;
				ext[3] = extraH * scalingFactorY;

				int marginX = 0, marginY = 0, w = 0, h = 0;

				if (bmp != null) {
					int width = extraW;
					int height = extraH;
					// The icon is a square whose side is the smaller of width and height, each
					// raised to at least 50 and multiplied by scaledDensity. For example, W 30, H
					// 80 and density 2 give min(100, 160) = 100 pixels. These sizes use the
					// unscaled reference values.
					int size = (int) (Math.max(width, 50) * densitiyScale);
					int size2 = (int) (Math.max(height, 50) * densitiyScale);
					int iconSize = Math.min(size, size2);
					// icon is centered on the extra's position
					marginX = Math.round(extraX * scalingFactorX * pageExtraScale) - (iconSize / 2);
					marginY = Math.round(extraY * scalingFactorY * pageExtraScale) - (iconSize / 2);
					LayoutParams lp = new LayoutParams(iconSize, iconSize);
					lp.setMargins(marginX, marginY, 0, 0);
					setLayoutParams(lp);
					// With an icon, the tagged width and height are the icon's pixel size instead
					// of the scaled spot size.
					ext[2] = lp.width;
					ext[3] = lp.height;
					setAlpha(0.7f);
					this.setBackground(new BitmapDrawable(getResources(), bmp));
				} else {
					// Without a readable icon, the view covers the whole scaled spot, filled with
					// the highlight color.
					marginX = Math.round(extraX * scalingFactorX * pageExtraScale);
					marginY = Math.round(extraY * scalingFactorY * pageExtraScale);
					w = Math.round(extraW * scalingFactorX * pageExtraScale);
					h = Math.round(extraH * scalingFactorY * pageExtraScale);
					LayoutParams lp = new LayoutParams(w, h);

					lp.setMargins(marginX, marginY, 0, 0);
					setLayoutParams(lp);

					setBackgroundColor(Color.argb(highlightColor.alpha, highlightColor.red, highlightColor.green, highlightColor.blue));
				}

				this.setTag(ext);

			} else {

				int extraX = (int) Float.parseFloat(_extraParams[EXTRA_X]);
				int extraY = (int) Float.parseFloat(_extraParams[EXTRA_Y]);
				if (_extraParams[EXTRA_TYPE].equalsIgnoreCase("youtube")) {
					// Moves the spot up 20 reference units before scaling. This branch only sees a
					// "youtube" that differs in case, because the exact lowercase keyword takes
					// the media branch.
					extraY = extraY - 20;
				}
				int extraW = (int) Float.parseFloat(_extraParams[EXTRA_W]);
				int extraH = (int) Float.parseFloat(_extraParams[EXTRA_H]);
				int page_width = Integer.parseInt(_extraParams[EXTRA_PAGEW]);
				int page_height = Integer.parseInt(_extraParams[EXTRA_PAGEH]);
				float scalingFactorX = (float) pageWidth / page_width;
				float scalingFactorY = (float) pageHeight / page_height;

				BrasaVia nm = BrasaVia.getInstance();
				float pageExtraScale = nm.actualScale;

				int marginX = Math.round(extraX * scalingFactorX * pageExtraScale);
				int marginY = Math.round(extraY * scalingFactorY * pageExtraScale);
				int w = Math.round(extraW * scalingFactorX * pageExtraScale);
				int h = Math.round(extraH * scalingFactorY * pageExtraScale);

				float[] ext = new float[4];
				ext[0] = extraX * scalingFactorX;
				ext[1] = extraY * scalingFactorY;
				ext[2] = extraW * scalingFactorY;
				ext[3] = extraH * scalingFactorX;
				
				LayoutParams lp = new LayoutParams(w, h);
				lp.setMargins(marginX, marginY, 0, 0);
				// Sets the start margin equal to the left margin.
				lp.setMarginStart(marginX);// for RTL languages
				lp.setMarginEnd(0);// for RTL languages
				setLayoutParams(lp);

				setBackgroundColor(Color.argb(highlightColor.alpha, highlightColor.red, highlightColor.green, highlightColor.blue));

				this.setTag(ext);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each of these helpers rebuilds the handler from the type keyword and checks its class with
	 * instanceof.
	 */
	private boolean getGalleryHandler() {
		return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof GalleryIntentLauncher;
	}

	private boolean getYouTubeHandler() {
		return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof YouTube;
	}

	private boolean getVideoHandler() {
		return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof Video;
	}

	private boolean getAddonHandler() {
		return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof Addon;
	}

	private boolean getPointerHandler() {
		return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof Pointer;
	}

	private boolean getUrlHandler() {
		return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof Url;
	}

}
