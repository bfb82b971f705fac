/*
 * Drives the web page screen: it first loads the URL passed in the WebUrl extra. It then feeds
 * typed addresses through the start button and the keyboard's Go action, checking the URL each one
 * loads. Last, it checks that back steps the web view back while it has history and finishes the
 * screen once it has none.
 */
package com.draralio.calendar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.draralio.calendar.Screens;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenWebPageTest {
	@Test
	public void loadsTheGivenUrlTypedAddressesAndSearchesOtherWordsThenGoesBack() throws Exception {
		OpenWebPage page = Screens.start(new Intent(Screens.context(), OpenWebPage_.class).putExtra("WebUrl", "http://www.sina.com.cn"));
		WebView web = page.findViewById(R.id.web_view);
		assertEquals("http://www.sina.com.cn", shadowOf(web).getLastLoadedUrl());
		TextView address = page.findViewById(R.id.net_address);
		String search = "http://www.baidu.com.cn/s?wd=";
		String[][] typed = {
				{"www.example.org", "http://www.example.org"},
				{"news.cn/world/1.html", "http://news.cn/world/1.html"},
				{"example.net", "http://example.net"},
				{"http://127.0.0.1/a", "http://127.0.0.1/a"},
				{"https://www.example.org/a", "https://www.example.org/a"},
				{"天气 北京", search + URLEncoder.encode("天气 北京", "gb2312")},
				{"docs/readme", search + "docs%2Freadme"}};
		for (String[] t : typed) {
			address.setText(t[0]);
			page.findViewById(R.id.start).performClick();
			// The typed text is the failure message, so a failing row names itself.
			assertEquals(t[0], t[1], shadowOf(web).getLastLoadedUrl());
		}
		address.setText("www.qq.com");
		// The Go action on the keyboard loads the address the same way the start button does.
		address.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://www.qq.com", shadowOf(web).getLastLoadedUrl());

		shadowOf(web).setCanGoBack(true);
		page.findViewById(R.id.webview_go_back).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		// Once no history is left, the same button finishes the screen instead of stepping back.
		shadowOf(web).setCanGoBack(false);
		page.findViewById(R.id.webview_go_back).performClick();
		assertTrue(page.isFinishing());
	}
}
