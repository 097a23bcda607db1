package com.solledor.profile;

import com.solledor.search.DownloaderCuaqsParentTask;

import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * Base GET task of getUserInfo: the same request as DownloaderCuaqsParentTask, but the result is
 * null when no body was read (the request failed) or the body is empty, so the callers, which
 * parse any non-null result as a user, never get an error text.
 */
public class DownloaderUserInfoParentTask extends DownloaderCuaqsParentTask
{
	String _userInfoFound;

	@Override
	protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
		_userInfoFound = super.getASCIIContentFromEntity(entity);
		return _userInfoFound;
	}

	@Override
	protected String doInBackground(Object... params)
	{
		super.doInBackground(params);

		if (_userInfoFound == null || _userInfoFound.length() == 0)
		{
			return null;
		}
		return _userInfoFound;
	}

}
