/*
 * Reports whether a user id appears in a likes array, using a linear scan with equals that stops
 * at the first match.
 */
package com.solledor.utils;

public class CuaqInfoGetter {
	
	public Boolean isCuaqLiked(String[] likesList, String userIdFromSolledor){
		for (int i = 0; i<likesList.length; i++){
			if (likesList[i].equals(userIdFromSolledor)){
				return true;
			}
		}
		return false;
	}

}
