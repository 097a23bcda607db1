/*
 * Carries a list of CuaQPacket items with a separate length count and an areThereMore flag, all
 * public and also reachable through accessors.
 */
package com.solledor.model;

import java.util.List;

public class CuaQEntityTrans {

	public List<CuaQPacket> cuaqsList;
	/**
	 * Not computed from the list; callers must set it to match the list themselves.
	 */
	public int cuaqsListLength;
	public boolean areThereMore;

	public List<CuaQPacket> getCuaqsList() {
		return cuaqsList;
	}

	public void setCuaqsList(List<CuaQPacket> cuaqsList) {
		this.cuaqsList = cuaqsList;
	}

	public int getCuaqsListLength() {
		return cuaqsListLength;
	}

	public void setCuaqsListLength(int cuaqsListLength) {
		this.cuaqsListLength = cuaqsListLength;
	}

	public boolean isAreThereMore() {
		return areThereMore;
	}

	public void setAreThereMore(boolean areThereMore) {
		this.areThereMore = areThereMore;
	}

}
