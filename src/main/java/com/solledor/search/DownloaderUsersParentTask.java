package com.solledor.search;

/**
 * Base GET task of the user lists: the same request as DownloaderCuaqsParentTask. params[0] is the
 * URL and the response body is the result.
 */
public class DownloaderUsersParentTask extends DownloaderCuaqsParentTask
{
}
