/*
 * Builds a screen of a title, an HTML body and an optional image, as a LinearLayout that inflates
 * its own layout into itself. The full constructor binds data right away: it sets the title,
 * parses the body with Html.fromHtml and CustomTagHandler, and loads the image on a background
 * AsyncTask. The image comes from a URL or an assets path, or else from a Base64 string. Each
 * task's onPostExecute runs on the UI thread and sizes the image view to the layout's measured
 * width, keeping the image's aspect ratio.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.CustomTagHandler;
import com.rensatec.buzz.commons.tools.Tools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ScreenItem extends LinearLayout {

    private static final String TAG = "ScreenItem";

    private ImageView imageView;
    private ViewGroup screenLayout;
    /**
     * Kept so that DownloadImageTask can reach the app's assets.
     */
    private Context context;

    public ScreenItem(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ScreenItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init();
    }

    /**
     * init must run before setData, because setData finds its views inside the layout that init
     * inflates.
     */
    public ScreenItem(Context context, String title, String imageUrl, String imageContents, String text, String align) {
        super(context);

        this.context = context;
        init();

        setData(title, imageUrl, imageContents, text, align);
    }

    /**
     * screenLayout and imageView are assigned here and read later by the tasks; if this method
     * never ran, onPostExecute returns early.
     */
    private void setData(String title, String imageUrl, String imageContents, String text, String align) {
        TextView txtTitle = (TextView) this.findViewById(R.id.txtTitle);
        TextView txtText = (TextView) this.findViewById(R.id.txtText);

        txtTitle.setText(title);

        txtText.setText(Html.fromHtml(text, null, new CustomTagHandler()));

        screenLayout = (ViewGroup) this.findViewById(R.id.screenLayout);
        imageView = (ImageView) this.findViewById(R.id.imageView);

        // After trimming, a URL of blanks counts as missing and the Base64 contents are tried
        // instead; when both sources are given, the URL wins.
        String url = imageUrl != null ? imageUrl.trim() : null;

        if (url != null && url.length() > 0) {
            new DownloadImageTask().execute(url);
        } else if (imageContents != null && imageContents.length() > 0) {
            new ExpandImageTask().execute(imageContents);
        } else {
            // With no image source the image view is cleared and removed from the layout.
            imageView.setImageBitmap(null);
            imageView.setVisibility(GONE);
            screenLayout.requestLayout();
        }
    }

    protected void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated views as children of this LinearLayout.
        layoutInflater.inflate(R.layout.item_screen_release, this, true);
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        public DownloadImageTask() {
        }

        /**
         * Only the first argument is used. A failed open or read is logged as an IOException, and
         * null is returned.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in; 
                
                if (urldisplay.startsWith("assets://")) {
                	
                	String assetName = urldisplay.substring(9);
                	
                	int pos = assetName.indexOf('?');
                	if (pos >= 0) {
                		assetName = assetName.substring(0, pos);
                	}
                	
                    in = open(assetName);
                    
                } else {                	
                    in = new URL(urldisplay).openStream();
                }
                
                // The stream is closed even when decoding throws.
                try {
                    mIcon11 = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
 
            } catch (IOException e) {
                Tools.logThrowable(TAG, e);
            }
            return mIcon11;
        }

		/**
		 * Example: a 400x200 bitmap in a layout measured 1080 wide is sized 1080x540, since
		 * 200*1080/400 = 540. A null bitmap gets height 0, so the image takes no space. If
		 * screenLayout has not been measured yet, its width is 0 and the result is 0x0.
		 */
		protected void onPostExecute(Bitmap result) {
			if (imageView == null || screenLayout == null)
				return;
			
			if (result != null) {
				int imgWidth = result.getWidth();
				int imgHeight = result.getHeight();
				int newWidth = screenLayout.getMeasuredWidth();

				int newHeight = 0;
				if (imgWidth > 0)					
					newHeight = imgHeight * newWidth / imgWidth;
				
				if (newWidth >= 0 && newHeight >= 0) {
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
			        params.width = newWidth;
			        params.height = newHeight;
				}
				
			} else {
				int newWidth = screenLayout.getMeasuredWidth();

				int newHeight = 0;
				
				if (newWidth >= 0 && newHeight >= 0) {
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
			        params.width = newWidth;
			        params.height = newHeight;
				}
			}
			
			imageView.setImageBitmap(result);
			screenLayout.requestLayout();
		}
		
		/**
		 * Opens the asset in ACCESS_BUFFER mode through the context kept by the constructor.
		 */
		private InputStream open(String assetName) throws IOException {
			return context.getAssets().open(assetName, AssetManager.ACCESS_BUFFER);
		}
    }   


    private class ExpandImageTask extends AsyncTask<String, Void, Bitmap> {

        public ExpandImageTask() {
        }

        /**
         * Decodes the Base64 text with DEFAULT flags and then the bytes as a bitmap. Any
         * Throwable, such as one from malformed Base64, is logged, and null is returned.
         */
        protected Bitmap doInBackground(String... urls) {
            String contents = urls[0];
            Bitmap bitmap = null;
            try {
                byte[] imageAsBytes = Base64.decode(contents, Base64.DEFAULT);
                InputStream in = new ByteArrayInputStream(imageAsBytes);
                bitmap = BitmapFactory.decodeStream(in);
 
            } catch (Throwable t) {
                Tools.logThrowable(TAG, t);
            }
            return bitmap;
        }

		/**
		 * Uses the same sizing rule as DownloadImageTask, so both image sources end up laid out
		 * alike.
		 */
		protected void onPostExecute(Bitmap result) {
			if (imageView == null || screenLayout == null)
				return;
			
			if (result != null) {
				int imgWidth = result.getWidth();
				int imgHeight = result.getHeight();
				int newWidth = screenLayout.getMeasuredWidth();

				int newHeight = 0;
				if (imgWidth > 0)					
					newHeight = imgHeight * newWidth / imgWidth;
				
				if (newWidth >= 0 && newHeight >= 0) {
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
			        params.width = newWidth;
			        params.height = newHeight;
				}
				
			} else {
				int newWidth = screenLayout.getMeasuredWidth();

				int newHeight = 0;
				
				if (newWidth >= 0 && newHeight >= 0) {
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
			        params.width = newWidth;
			        params.height = newHeight;
				}
			}
			
			imageView.setImageBitmap(result);
			screenLayout.requestLayout();
		}
    }   
    
}
