package com.qualeto.android.controller.task;

import android.content.Context;

import com.google.inject.Inject;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.model.domain.mobile.MobilePrompt;

import java.util.HashMap;
import java.util.Map;

/**
 * Records on the server that the login user has seen a one-time prompt. The cached user details
 * are dropped, so the next read has the prompt.
 */
public class AddPromptTask extends QualetoAsyncTask<Void> {
	@Inject
	private HttpHelper httpHelper;
	@Inject
	private LoadUserDetailInfoTask loadUserDetailInfoTask;

	/**
	 * Set by execute(MobilePrompt) just before the run starts.
	 */
	private MobilePrompt prompt;

	public AddPromptTask(Context context) {
		super(context);
	}

	@Override
	public Void call() throws Exception {
		Map<String, Object> httpParams = new HashMap<String, Object>();
		httpParams.put("prompt", prompt);
		httpHelper.post("user/prompt/add", httpParams);
		return null;
	}

	@Override
	protected void onSuccess(Void t) throws Exception {
		// Runs only on success; after a failed post the cache keeps the old details.
		loadUserDetailInfoTask.clearCache();
	}

	public void execute(MobilePrompt prompt) {
		this.prompt = prompt;
		execute();
	}
}
