/*
 * Part of the device stand-in (Robolectric host fix): the host's WebView renders nothing and
 * Robolectric's shadow records the pages it was asked to load but not those it was asked to post.
 * This one also keeps the address and the form body of the last postUrl, so that a test reads
 * what the app's page would have sent; the load itself goes on as Robolectric does it.
 */
package device;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class WebViewShadow extends ShadowWebView {
	private String lastPostUrl;
	private byte[] lastPostData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		lastPostUrl = url;
		lastPostData = postData;
		loadUrl(url);
	}

	/** The address of the last postUrl, or null. */
	public String getLastPostUrl() {
		return lastPostUrl;
	}

	/** The form body of the last postUrl, or null. */
	public byte[] getLastPostData() {
		return lastPostData;
	}
}
