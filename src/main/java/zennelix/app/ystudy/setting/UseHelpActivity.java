/*
 * Reuses HtmlShow for help: the page URL is Helper.WapDomain plus "Help", and the title is fixed.
 * Both are written into its own intent before HtmlShow's onCreate runs.
 */
package zennelix.app.ystudy.setting;

import android.os.Bundle;

import zennelix.app.bill.Helper;
import zennelix.app.ystudy.HtmlShow;

/**
 * The help pages from the About screen: the site's help page shown in HtmlShow.
 */
public class UseHelpActivity extends HtmlShow {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// HtmlShow reads "url" and "title" from the extras, which ActivityBase copies in onCreate.
		getIntent().putExtra("url", Helper.WapDomain + "Help");
		getIntent().putExtra("title", "使用帮助");
		super.onCreate(savedInstanceState);
	}
}
