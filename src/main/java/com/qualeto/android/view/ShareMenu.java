/*
 * Popup menu whose rows come from the share_to_app array resource and act on the article handed to
 * show(ArticleInfo). The first two rows start the share activity for two connect apps with the
 * article's item id. The third reads the saved article text from disk and opens a send action
 * built from it. show must be called before any row is clicked, since each action reads
 * articleInfo.
 */
package com.qualeto.android.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.qualeto.android.commons.R;
import com.qualeto.android.controller.activity.BaseShareActivity;
import com.qualeto.android.controller.adapter.ListPopupMenuAdapter;
import com.qualeto.android.controller.adapter.PopupMenuAdapter;
import com.qualeto.android.model.domain.ArticleInfo;
import com.qualeto.android.model.domain.SkinMode;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.model.domain.mobile.MobileSocialConnectApp;

import java.io.IOException;

public class ShareMenu extends ListPopupMenu<String> {
	
	private Context context;

	private ArticleInfo articleInfo;
	private FileHelper fileHelper;

	public ShareMenu(Context context, FileHelper fileHelper) {
		// Always uses the day skin, whatever the caller's mode.
		super(context, SkinMode.DAY);
		this.context = context;
		this.fileHelper = fileHelper;
	}

	@Override
	protected PopupMenuAdapter<String> createAdapter(Context c) {
		return new ListPopupMenuAdapter(c, R.array.share_to_app);
	}

	@Override
	protected void onMenuItemClicked(View v, int position) {
		// Positions follow the order of the share_to_app array; any other position does nothing.
		switch (position) {
		case 0:
			// The context given to the constructor must be an Activity for this cast to succeed.
			BaseShareActivity.startFrom((Activity)context, MobileSocialConnectApp.SINA, articleInfo.getItemId());
			break;
		case 1:
			BaseShareActivity.startFrom((Activity)context, MobileSocialConnectApp.QQ, articleInfo.getItemId());
			break;
		case 2:
			String content = null;
			try {
				content = fileHelper.readAsString(
						Utils.filePath(context.getString(R.string.path_article_filename), articleInfo.getItemId()), false);
			} catch (IOException e) {
				// A failed read shows an error toast and skips the send action entirely.
				ToastUtil.show(context, R.string.toast_load_error, Toast.LENGTH_SHORT);
				break;
			}
			Utils.startActionSend(this.getContext(), articleInfo.getItemId(), articleInfo.getTitle(),
					Utils.createShareContent(280, content, articleInfo));
			break;
		default:
			break;
		}
	}
	
	public void show(ArticleInfo info){
		articleInfo = info;
		super.show();
	}
}
