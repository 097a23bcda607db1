/*
 * Carries a list of Friend items with a separate length count and an areThereMore flag, all public
 * and also reachable through accessors.
 */
package com.solledor.model;

import java.util.List;

public class FriendEntityTrans {

	public List<Friend> friendsList;

	/**
	 * Not computed from the list; callers must set it to match the list themselves.
	 */
	public int friendsListLength;

	public boolean areThereMore;

	public List<Friend> getFriendsList() {
		return friendsList;
	}

	public void setFriendsList(List<Friend> friendsList) {
		this.friendsList = friendsList;
	}

	public int getFriendsListLength() {
		return friendsListLength;
	}

	public void setFriendsListLength(int friendsListLength) {
		this.friendsListLength = friendsListLength;
	}

	public boolean isAreThereMore() {
		return areThereMore;
	}

	public void setAreThereMore(boolean areThereMore) {
		this.areThereMore = areThereMore;
	}

}
