/*
 * Builds the title for a push notification from the unread entries that UpdaterNotificationsList
 * returns. Unread entries are counted by type. If every unread entry shares one type, the title
 * names the first distinct user, plus a count of the others when there are several. Otherwise it
 * lists a count and a singular or plural word for each type present. All text comes from string
 * resources, and any exception leaves the default title "Notification".
 */
package com.solledor.utils;

import android.content.Context;

import com.solledor.solledor.R;
import com.solledor.model.PushNotification;

import java.util.ArrayList;
import java.util.List;

public class NotificationTextUtils {

	/**
	 * Entries whose type matches none of the five known strings still raise num_total_notif. This
	 * makes the same-type test fail, so the mixed title is used for them.
	 */
	public String GetTextForNotifications(Context context) {
		String titleOfPushNotification = "Notification";
		try {
			List<PushNotification> listOfNotifications = new ArrayList<PushNotification>();
			listOfNotifications.clear();

			int num_total_notif = 0;
			int num_cuaq = 0;
			int num_likes = 0;
			int num_followers = 0;
			int num_recuaqs = 0;
			int num_comment = 0;

			UpdaterNotificationsList updaterNotifs = new UpdaterNotificationsList();
			listOfNotifications = updaterNotifs.getPush_notifications_list(context);

			// Only entries where get_isOld() is false are counted. For example, two unread newLike
			// and one old newComment give num_likes 2 and num_total_notif 2.
			for (int i = 0; i < listOfNotifications.size(); i++) {
				if (!listOfNotifications.get(i).get_isOld()) {
					num_total_notif = num_total_notif + 1;
					if (listOfNotifications.get(i).get_TypeOfNotification().equals("newLike"))
						num_likes++;
					else if (listOfNotifications.get(i).get_TypeOfNotification().equals("newComment"))
						num_comment++;
					else if (listOfNotifications.get(i).get_TypeOfNotification().equals("newRecuaq"))
						num_recuaqs++;
					else if (listOfNotifications.get(i).get_TypeOfNotification().equals("newCuaq"))
						num_cuaq++;
					else if (listOfNotifications.get(i).get_TypeOfNotification().equals("newFollower"))
						num_followers++;
				}
			}

			// Comprueba si todas las notificaciones son del mismo tipo
			Boolean isSameType = isSameTypeOfNotifications(listOfNotifications, num_cuaq, num_comment, num_recuaqs, num_likes, num_followers, num_total_notif);
			// If nothing is unread, every count equals the zero total, so this branch is taken.
			// The user list is then empty, get(0) throws, and the outer catch returns the default
			// title.
			if (isSameType) {
				titleOfPushNotification = getStringSameType(context, listOfNotifications, num_cuaq, num_comment, num_recuaqs, num_likes, num_followers,
						num_total_notif);
			} else {
				titleOfPushNotification = getDifferentTypesOfNotification(context, num_cuaq, num_comment, num_recuaqs, num_likes, num_followers);
			}
		} catch (Exception ex) {

		}
		return titleOfPushNotification;
	}

	/**
	 * Uses the distinct unread user names in first-seen order. With one user, the singular text is
	 * built for that name. With more, the name becomes "first + and + others" and the plural text
	 * is used.
	 */
	private String getStringSameType(Context context, List<PushNotification> listOfNotifications, int numCuaqs, int numComments, int numRecuaqs,
			int numLikes, int numFollowers, int num_total) {
		String textOfNotification = "";
		// Hay o no varios usuarios
		List<String> listOfNotificationUsers = new ArrayList<String>();
		listOfNotificationUsers.clear();
		listOfNotificationUsers = GetListUsers(listOfNotifications);
		// This tests the full list, not the user list. The guard therefore passes even when no
		// entry is unread.
		if (listOfNotifications.size() > 0) {
			String firstUserName = listOfNotificationUsers.get(0);
			int numOtherUsers = listOfNotificationUsers.size() - 1;
			if (numOtherUsers > 0) {
				// Usuarios multiples
				firstUserName = getVariousUserName(context, firstUserName, numOtherUsers);
				textOfNotification = getTitleForNotificationTypePlural(context, getTheOnlyTypeOfNotification(numCuaqs, numComments, numRecuaqs, numLikes, numFollowers), firstUserName);
			} else {
				textOfNotification = getTitleForNotificationTypeSingular(context, getTheOnlyTypeOfNotification(numCuaqs, numComments, numRecuaqs, numLikes, numFollowers), firstUserName);
			}
		}
		return textOfNotification;
	}

	/**
	 * Picks the first type with a non-zero count, in the order cuaq, comment, recuaq, like. It
	 * falls back to newFollower when all counts are zero.
	 */
	private String getTheOnlyTypeOfNotification(int numCuaqs, int numComments, int numRecuaqs, int numLikes, int numFollower) {
		String theOnlyType = "";
		if (numCuaqs > 0)
			theOnlyType = "newCuaq";
		else if (numComments > 0)
			theOnlyType = "newComment";
		else if (numRecuaqs > 0)
			theOnlyType = "newRecuaq";
		else if (numLikes > 0)
			theOnlyType = "newLike";
		else
			theOnlyType = "newFollower";
		return theOnlyType;
	}

	/**
	 * Starts with R.string.tienes and appends " <count> <word>" for each non-zero type in a fixed
	 * order. A count of 1 uses the _sing resource and 2 or more the _plu one. For example, 2 cuaqs
	 * and 1 like give tienes + " 2 " + cuaq_plu + " 1 " + like_sing. Parts are joined only by
	 * spaces.
	 */
	private String getDifferentTypesOfNotification(Context context, int numCuaqs, int numComments, int numRecuaqs, int numLikes, int numFollowers) {

		Boolean dosmas = false;
		String textNotification = context.getResources().getString(R.string.tienes);

		if (numCuaqs > 0) {

			if (numCuaqs < 2) {
				textNotification = textNotification + " " + numCuaqs + " " + context.getResources().getString(R.string.cuaq_sing);
			} else {
				textNotification = textNotification + " " + numCuaqs + " " + context.getResources().getString(R.string.cuaq_plu);
			}
			dosmas = true;
		}

		if (numComments > 0) {
			if (numComments < 2) {
				textNotification = textNotification + " " + numComments + " " + context.getResources().getString(R.string.comment_sing);
			} else {
				textNotification = textNotification + " " + numComments + " " + context.getResources().getString(R.string.comment_plu);
			}
		}

		if (numRecuaqs > 0) {
			if (numRecuaqs < 2) {
				textNotification = textNotification + " " + numRecuaqs + " " + context.getResources().getString(R.string.recuaq_sing);
			} else {
				textNotification = textNotification + " " + numRecuaqs + " " + context.getResources().getString(R.string.recuaq_plu);
			}
		}

		if (numLikes > 0) {
			if (numLikes < 2) {
				textNotification = textNotification + " " + numLikes + " " + context.getResources().getString(R.string.like_sing);
			} else {
				textNotification = textNotification + " " + numLikes + " " + context.getResources().getString(R.string.like_plu);
			}
		}


		if (numFollowers > 0) {
			if (numFollowers < 2) {
				textNotification = textNotification + " " + numFollowers + " " + context.getResources().getString(R.string.follow_sing);
			} else {
				textNotification = textNotification + " " + numFollowers + " " + context.getResources().getString(R.string.follow_plu);
			}
		}




		return textNotification;

	}

	/**
	 * Returns "" for a type outside the five known strings.
	 */
	private String getTitleForNotificationTypeSingular(Context context, String typeNotification, String username) {

		String titlefortype = "";

		if (typeNotification.equals("newLike")) {
			titlefortype = username + " " + context.getResources().getString(R.string.notificationlike);
		} else if (typeNotification.equals("newComment")) {
			titlefortype = username + " " + context.getResources().getString(R.string.notificationcomment);
		} else if (typeNotification.equals("newRecuaq")) {
			titlefortype = username + " " + context.getResources().getString(R.string.notificationrecuaq);
		} else if (typeNotification.equals("newFollower")) {
			titlefortype = username + " " + context.getResources().getString(R.string.notificationfollow);
		} else if (typeNotification.equals("newCuaq")) {
			titlefortype = username + " " + context.getResources().getString(R.string.notificationcuaq);
		}

		return titlefortype;
	}

	private String getTitleForNotificationTypePlural(Context context, String typeNotification, String username) {

		String titlefortype = "";

		if (typeNotification.equals("newLike")) {
			titlefortype = username + " " + context.getResources().getString(R.string.notif_cuaq_barra_like_plural);
		} else if (typeNotification.equals("newComment")) {
			titlefortype = username + " " + context.getResources().getString(R.string.notif_cuaq_barra_comment_plural);
		} else if (typeNotification.equals("newRecuaq")) {
			titlefortype = username + " " + context.getResources().getString(R.string.notif_cuaq_barra_recuaq_plural);
		} else if (typeNotification.equals("newFollower")) {
			titlefortype = username + " " + context.getResources().getString(R.string.notif_cuaq_barra_follow_plural);
		} else if (typeNotification.equals("newCuaq")) {
			titlefortype = username + " " + context.getResources().getString(R.string.notif_cuaq_barra_cuaq_plural);
		}
		return titlefortype;
	}

	/**
	 * For the "it" phonelanguage resource, the mas word comes before the count. For example,
	 * "first and mas 3" there, and "first and 3 mas" otherwise.
	 */
	private String getVariousUserName(Context context, String firstUsername, int numOthers) {
		String textPlural;
		if (context.getResources().getString(R.string.phonelanguage).equals("it")) {
			textPlural = firstUsername + " " + context.getResources().getString(R.string.and) + " " + context.getResources().getString(R.string.mas) + " " + numOthers;
		} else {
			textPlural = firstUsername + " " + context.getResources().getString(R.string.and) + " " + numOthers + " " + context.getResources().getString(R.string.mas);
		}
		return textPlural;
	}

	/**
	 * Collects the names of unread entries, skipping repeats, so the list size is the number of
	 * distinct users.
	 */
	private List<String> GetListUsers(List<PushNotification> listOfNotifications) {
		List<String> listOfNotificationUsers = new ArrayList<String>();
		listOfNotificationUsers.clear();
		for (int i = 0; i < listOfNotifications.size(); i++) {
			if (!listOfNotifications.get(i).get_isOld()) {
				String userNot = listOfNotifications.get(i).get_userName();
				if (!listOfNotificationUsers.contains(userNot)) {
					listOfNotificationUsers.add(userNot);
				}
			}
		}
		return listOfNotificationUsers;
	}

	private Boolean isSameTypeOfNotifications(List<PushNotification> listOfNotifications, int numCuaqs, int numComments, int numRecuaqs, int numLikes, int numFollowers,
			int num_total) {
		Boolean sameTypeOfNotification = false;
		// True when any single type's count equals the unread total, meaning every unread entry
		// has that type.
		if (numCuaqs == num_total)
			sameTypeOfNotification = true;
		else if (numComments == num_total)
			sameTypeOfNotification = true;
		else if (numRecuaqs == num_total)
			sameTypeOfNotification = true;
		else if (numLikes == num_total)
			sameTypeOfNotification = true;
		else if (numFollowers == num_total)
			sameTypeOfNotification = true;
		return sameTypeOfNotification;
	}

}
