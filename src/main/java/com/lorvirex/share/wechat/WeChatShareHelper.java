/*
 * Builds a ShareSDK share request from a ShareContent and sends it to either WeChat chat or
 * Moments; the two methods are identical except for the target platform. Each decodes the optional
 * image file into a 150x150 thumbnail, substituting a blank bitmap when there is no path or
 * decoding fails, then copies title, text and URL and dispatches through ShareSDK.
 */
package com.lorvirex.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lorvirex.share.domain.ShareContent;

public class WeChatShareHelper {
    public static void shareToWeChat(Context context, ShareContent shareData) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);

        Bitmap icon = null;
        if (!TextUtils.isEmpty(shareData.getImagePath())) {
            // decodeFile returns null for a missing or unreadable file, which drops through to the
            // blank thumbnail below.
            icon = BitmapFactory.decodeFile(shareData.getImagePath());
        }
        // Fall back to a blank thumbnail when no image could be loaded
        if (icon != null) {
            // Scaling ignores aspect ratio: a 300x150 image becomes 150x150, squashed
            // horizontally, with filtering smoothing the result.
            sp.setImageData(Bitmap.createScaledBitmap(
                    icon, 150, 150, true));
        } else {
            sp.setImageData(Bitmap.createScaledBitmap(
                    Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)
                    , 150, 150, true));
        }

        sp.setTitle(shareData.getTitle());
        sp.setText(shareData.getText());
        sp.setUrl(shareData.getUrl());
        ShareSDK.getPlatform(Wechat.NAME).share(sp);
    }

    public static void shareToWeChatMoments(Context context, ShareContent shareData) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);

        Bitmap icon = null;
        if (!TextUtils.isEmpty(shareData.getImagePath())) {
            icon = BitmapFactory.decodeFile(shareData.getImagePath());
        }
        // Fall back to a blank thumbnail when no image could be loaded
        if (icon != null) {
            sp.setImageData(Bitmap.createScaledBitmap(
                    icon, 150, 150, true));
        } else {
            sp.setImageData(Bitmap.createScaledBitmap(
                    Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)
                    , 150, 150, true));
        }

        sp.setTitle(shareData.getTitle());
        sp.setText(shareData.getText());
        sp.setUrl(shareData.getUrl());
        // This builds the same request as shareToWeChat and only the target platform differs, so
        // any change here must be mirrored there.
        ShareSDK.getPlatform(WechatMoments.NAME).share(sp);
    }
}
