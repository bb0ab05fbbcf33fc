/*
 * Shows a full-screen preview of an image fetched from a URL passed in the launching intent, and
 * lets the user confirm it as the result. onCreate binds the views and puts a tiled placeholder,
 * sized from the passed aspect ratio, into the zoomable view. It then starts a background task
 * that downloads and decodes the image. The task shares loadedBitmap and errorMessage with its
 * UI-thread callback, which either swaps in the decoded image or hides the image and button and
 * shows an error text. Pressing confirm returns the URL to the caller.
 */
package com.quareto.backgroundsystem;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;

import app.ui.common.ColorIds;
import app.ui.common.DrawableIds;
import app.ui.common.ImageUtils;
import app.ui.common.LayoutIds;
import app.ui.common.StringIds;
import app.ui.common.ViewIds;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.InputStream;
import java.net.URL;

public class DisplayImageActivity extends AppCompatActivity
{
    /**
     * Holds the simple class name of the failure, or "DecodeException" when the stream gave no
     * decodable image; it is read only when loadedBitmap stays null.
     */
    private String errorMessage;
    /**
     * Written on the background thread by loadBitmap and read on the UI thread after the task
     * ends; a non-null value means the load succeeded.
     */
    Bitmap loadedBitmap = null;

    String imageUrl;

    SubsamplingScaleImageView imageView;

    Button confirmButton;

    TextView errorText;

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, ColorIds.accentColor));
        // Fullscreen and no-title apply only up to API 34, and requestWindowFeature must run
        // before setContentView or the window rejects it.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(LayoutIds.headerLayout);
        // Pad the root layout by the system bars on edge-to-edge devices
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
            findViewById(ViewIds.toolbarView).setOnApplyWindowInsetsListener((view, windowInsets) -> {
                int statusBar = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                int navBar = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                // Padding is applied only when both the top and bottom insets are positive, so a
                // window with either bar missing keeps the layout's own padding.
                if(statusBar > 0 && navBar > 0)
                    view.setPadding(0, statusBar, 0, navBar);
                return windowInsets;
            });

        imageView = findViewById(ViewIds.iconView);
        confirmButton = findViewById(ViewIds.footerView);
        errorText = findViewById(ViewIds.headerView);
        progressBar = findViewById(ViewIds.listView);

        if(getIntent() != null)
        {
            imageUrl = getIntent().getStringExtra("largeImageUrl");

            try
            {
                // The ratio defaults to 1.0 when the caller omits it; any exception or error while
                // building the placeholder is only logged, so the download below still starts.
                float ratio = getIntent().getFloatExtra("largeImageRatio", 1.0f);
                int screenW = ImageUtils.getScreenWidth();
                int screenH = ImageUtils.getScreenHeight();
                int[] size = ImageUtils.computeScaledSize(ratio, screenW, screenH);
                Bitmap placeholderBitmap = ImageUtils.createTiledBitmap(getApplicationContext(),
                        DrawableIds.placeholderDrawable, size[0], size[1]);
                imageView.setImage(ImageSource.bitmap(placeholderBitmap));
            }
            catch(Exception | Error exception){exception.printStackTrace();}

            // The download runs off the UI thread, and the placeholder stays visible until
            // showResult replaces or hides it.
            new BitmapLoadTask().execute(imageUrl);
        }

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The caller gets back the same URL string under the key ImagePath, with
                // RESULT_OK.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("ImagePath", imageUrl);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }


    private class BitmapLoadTask extends AsyncTask<String, Void, Bitmap>
    {
        @Override
        protected Bitmap doInBackground(String... urls)
        {
            return loadBitmap(urls);
        }

        protected Bitmap loadBitmap(String...urls)
        {
            // Only the first URL is used; a null or malformed URL throws inside the try, and its
            // class name becomes the error message.
            String imageUrl = urls[0];
            try(java.io.InputStream urlStream = new URL(imageUrl).openStream())
            {
                // Data that cannot be decoded leaves loadedBitmap null, reported as a
                // DecodeException.
                loadedBitmap = BitmapFactory.decodeStream(urlStream);
                if(loadedBitmap == null)
                    errorMessage = "DecodeException";
            }
            catch(Exception | Error e)
            {
                e.printStackTrace();
                errorMessage = e.getClass().getSimpleName();
            }
            // Returns null on every path, so the outcome reaches the UI thread through the
            // loadedBitmap and errorMessage fields instead.
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            showResult(result);
        }

        protected void showResult(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);
            progressBar.setVisibility(View.GONE);
            // The branch is chosen by the field rather than the always-null argument; on failure
            // the text reads, for example, app name, a space, "FileNotFoundException", then ". "
            // and the second string.
            if(loadedBitmap != null)
            {
                imageView.setImage(ImageSource.bitmap(loadedBitmap));
            }
            else
            {
                imageView.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                errorText.setText(getResources().getString(StringIds.appNameString) +
                        " " + errorMessage + ". " + getResources().getString(StringIds.rateMessageString));
            }
        }
    }
}
