/*
 * Sends a webpage link to WeChat Moments through the supplied IWXAPI. The link is the base page
 * URL followed by imgUrl, and the message carries a reduced thumbnail of the share picture and a
 * fixed title string.
 */
package com.cn.alsalia.net.social;

import android.app.Activity;
import android.graphics.Bitmap;

import com.cn.alsalia.R;
import com.cn.alsalia.data.SocialShareData;
import com.cn.alsalia.util.CommonTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WeChatMoments extends ShareBase {

	private IWXAPI wechatApi;
	private String imgUrl;
	private Activity ac;
	
	public WeChatMoments(SocialShareData _data, Activity _ac, IWXAPI _wechatApi, String _imgUrl) {
		super(_data, _ac);
		wechatApi = _wechatApi;
		ac = _ac;
		imgUrl = _imgUrl;
	}
	
	@Override
	public void share() {
		WXWebpageObject webpage = new WXWebpageObject();
	    webpage.webpageUrl = TENCENT_WEB_BASE_URL + imgUrl;
	    WXMediaMessage msg = new WXMediaMessage(webpage);
	    // The picture is scaled to 20% per side for the thumbnail, so 500x400 becomes 100x80; the
	    // scaled bitmap is recycled once converted to bytes.
	    Bitmap thumbBmp = Bitmap.createScaledBitmap(data.getPic(), (int)(data.getPic().getWidth() * 0.2F), (int)(data.getPic().getHeight() * 0.2F), true);
	    msg.thumbData = CommonTools.bitmap2array(thumbBmp);
	    thumbBmp.recycle();
	    msg.title = ac.getString(R.string.tencent_wechat_title);
	    
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneTimeline targets Moments instead of a chat session; this scene value is the only
        // difference from WeChat.share().
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wechatApi.sendReq(req);
	}
}
