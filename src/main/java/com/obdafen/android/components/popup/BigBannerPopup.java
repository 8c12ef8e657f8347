/*
 * Dialog showing one server banner, with four clickable parts: the image opens the banner's link,
 * two choices record in AppPreferences that it should not come back, and close just shuts it.
 * Whatever is clicked, onClick dismisses the dialog after its action. The image loads through the
 * shared Volley image loader, with a placeholder while it loads.
 */
package com.obdafen.android.components.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obdafen.android.R;
import com.obdafen.android.components.WebViewerActivity;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.mediaplayer.networkmanager.dto.BigBannerDto;
import com.obdafen.mediaplayer.ui.image.ImageCacheManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The server's big banner: its image opens its link (linkDsCd A in the app, B in the browser); it
 * can be hidden for today or for good.
 */
public class BigBannerPopup extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private final BigBannerDto banner;

    public BigBannerPopup(Activity activity, BigBannerDto banner) {
        super(activity);
        this.activity = activity;
        this.banner = banner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_big_banner);

        ((TextView) findViewById(R.id.banner_title)).setText(banner.getTitle());
        NetworkImageView image = (NetworkImageView) findViewById(R.id.banner_image);
        image.setDefaultImageResId(R.drawable.banner_placeholder);
        image.setImageUrl(banner.getImgUrl(), ImageCacheManager.getInstance().getImageLoader());
        image.setOnClickListener(this);
        findViewById(R.id.banner_hide_today).setOnClickListener(this);
        findViewById(R.id.banner_never).setOnClickListener(this);
        findViewById(R.id.banner_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.banner_image) {
            openLink();
        } else if (id == R.id.banner_hide_today) {
            // Stores today's date as eight digits of year, month and day, in the device's default
            // time zone.
            AppPreferences.getInstance().setBannerHideDate(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        } else if (id == R.id.banner_never) {
            // Records this banner's id rather than a flag, so the setting names which banner was
            // refused.
            AppPreferences.getInstance().setLastBannerId(banner.getBannerId());
        }
        dismiss();
    }

    private void openLink() {
        // A banner with no link does nothing on an image click except close.
        if (banner.getUrl() == null || banner.getUrl().isEmpty()) {
            return;
        }
        // Code A opens the link inside the app's WebViewerActivity through its linkUrl extra, B
        // hands it to whatever app handles ACTION_VIEW, and any other code ignores the click.
        if ("A".equals(banner.getLinkDsCd())) {
            Intent intent = new Intent(activity, WebViewerActivity.class);
            intent.putExtra("linkUrl", banner.getUrl());
            activity.startActivity(intent);
        } else if ("B".equals(banner.getLinkDsCd())) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl())));
        }
    }
}
