/*
 * Wraps the app's SQLite database behind a lazily created singleton and provides login history,
 * the recent-chat list, chat messages, city search suggestions and a per-user blacklist. Most
 * public methods open the writable database into one shared field, run their statements and close
 * it again, so calls must not overlap. The recent-chat list is mirrored in cachedRecentUsers: the
 * first getRecentUsers call loads and prunes it, and later writes update the cache and the table
 * together. City queries instead use a readable database from the helper and return the open
 * cursor to the caller.
 */
package com.zalveren.miaolive.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalveren.miaolive.manager.UserManager;
import com.zalveren.miaolive.model.Chat;
import com.zalveren.miaolive.model.CityInfo;
import com.zalveren.miaolive.model.RoomUser;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserBase;
import com.zalveren.miaolive.model.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LocalDataStore {

	private static LocalDataStore instance = null;
	
	private DbHelper helper;
	private SQLiteDatabase database;
	/**
	 * Maps suggestion column names to SQL expressions for the city queries; it is built once, from
	 * the first context, in getInstance.
	 */
	private static HashMap<String, String> projectionMap;
	
	/**
	 * Null until getRecentUsers loads it; while it is null, saveRecentChat and clearUnread write
	 * only the table.
	 */
	private List<RoomUser> cachedRecentUsers = null;
	
	private LocalDataStore(Context context) {
		this.helper = new DbHelper(context);
	}
	
	/**
	 * Double-checked creation: only the first caller's context is used, both for the helper and
	 * for the package name in the icon URI.
	 */
	public static LocalDataStore getInstance(Context context) {
		if (instance == null) {
			synchronized (LocalDataStore.class) {
				if (instance == null) {
					instance = new LocalDataStore(context);
					projectionMap = buildProjectionMap(context);
				}
			}
		}
		return instance;
	}
	
	private void openDatabase() {
		this.database = this.helper.getWritableDatabase();
	}
	
	private void closeDatabase() {
		this.database.close();
	}
	
	/**
	 * Both _id and the intent data id are aliases of the FTS rowid, so a chosen suggestion carries
	 * the row number that queryCityByUri later reads back. The icon entry is a quoted literal, so
	 * every row returns the same drawable URI.
	 */
	private static HashMap<String, String> buildProjectionMap(Context context) {
		HashMap<String, String> map = new HashMap<>();
        map.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);
        map.put(SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_1);
        map.put(SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_TEXT_2);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS "
                + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        map.put(SearchManager.SUGGEST_COLUMN_ICON_1, "'"+ Uri.parse("android.resource://" + context.getPackageName() +"/drawable/dot_search") +"' AS "
                + SearchManager.SUGGEST_COLUMN_ICON_1);
		return map;
	}

	public void saveLogin(String uid, String pw, long idx, int type, long time) {
		openDatabase();
		ContentValues cv = new ContentValues();
		// The account idx is also written as the primary key, so replace keeps one row per
		// account, and a repeated login only refreshes its password, type and time.
		cv.put("id", idx);
		cv.put("uid", uid);
		cv.put("password", pw);
		cv.put("idx", idx);
		cv.put("type", type);
		cv.put("time", time);
		database.replaceOrThrow("login", null, cv);
		closeDatabase();
	}
	
	public void deleteLogin(long id) {
		openDatabase();
		String[] args = new String[] { String.valueOf(id) };
		database.delete("login", "id=?", args);
		closeDatabase();
	}
	
	public User getLastLogin() {
		User user = null;
		
		openDatabase();
		// Sorted newest first, so the first row is the most recent login; an empty table leaves
		// the cursor after the last row, and the method returns null.
		Cursor cursor = database.rawQuery(" select * from login order by time desc ; ", null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			String id = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
			String password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
			int idx = cursor.getInt(cursor.getColumnIndexOrThrow("idx"));
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
			
			user = new User();
			user.setIdx(idx);
			user.setUid(id);
			user.setPassword(password);
			user.setLoginType(type);
		}
		cursor.close();
		
		closeDatabase();
		return user;
	}

	public void saveRecentChat(RoomUser roomUser, String content, boolean isRead) {
		int uid = UserManager.getInstance().getUser().getIdx();

		boolean isExist = false;
		// On a cache hit the partner moves to the front with the new text and time, and unread
		// grows only for unread messages. The removal inside the loop is followed at once by
		// break, so iteration does not continue over the changed list.
		if (cachedRecentUsers != null) {
			for (RoomUser user : cachedRecentUsers) {
				if (user.getIdx() == roomUser.getIdx()) {
					cachedRecentUsers.remove(user);
					user.setRecentContent(content);
					user.setChatTime(new Date(System.currentTimeMillis()));
					if (!isRead) {
						user.setUnreadCount(user.getUnreadCount() + 1);
					}
					cachedRecentUsers.add(0, user);
					isExist = true;
					break;
				}
			}
		}

		// The cache is only updated when it has been loaded
		if (!isExist && cachedRecentUsers != null) {
			roomUser.setRecentContent(content);
			roomUser.setChatTime(new Date(System.currentTimeMillis()));
			if (!isRead) {
				// A partner new to the cache starts at 1 unread for an unread message; for a read
				// one, whatever count the object already holds is kept.
				roomUser.setUnreadCount(1);
			}

			cachedRecentUsers.add(0, roomUser);
		}

		openDatabase();
		
		// The stored unread count is read first because replace rewrites the whole row. For
		// example, a stored 2 plus one unread message writes 3, and a missing row starts from 0.
		String query = " select unread from chat_list where from_id = " + roomUser.getIdx() + " ; ";
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		int count = 0;
		if (!cursor.isAfterLast()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		if (!isRead) {
			count += 1;
		}
		
		ContentValues cv = new ContentValues();
		cv.put("from_id", roomUser.getIdx());
		cv.put("from_name", roomUser.getNickname());
		// from_head is NOT NULL in the schema, so a missing photo is saved as an empty string.
		if (roomUser.getPhoto() == null) {
			cv.put("from_head", "");
		} else {
			cv.put("from_head", roomUser.getPhoto());
		}
		cv.put("from_sex", roomUser.getSex());
		cv.put("from_level", roomUser.getLevel());
		cv.put("content", content);
		cv.put("time", System.currentTimeMillis());
		cv.put("unread", count);
		cv.put("user_id", uid);
		// Replace on from_id overwrites the partner's previous row, including its user_id, which
		// becomes the current user's.
		database.replaceOrThrow("chat_list", null, cv);
		
		closeDatabase();
	}
	
	public void clearUnread(int roomUserIdx) {
		if (cachedRecentUsers != null) {
			for (RoomUser user : cachedRecentUsers) {
				if (user.getIdx() == roomUserIdx) {
					user.setUnreadCount(0);
					break;
				}
			}
		}
		
		openDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("unread", 0);
		
		String[] args = new String[] { String.valueOf(roomUserIdx) };
		// Only the unread column of the partner's row is zeroed, matching the zeroed cache entry
		// above.
		database.update("chat_list", cv, "from_id=?", args);
		
		closeDatabase();
	}
	
	private void deleteExpiredChats() {
		// 72*60*60*1000 = 259,200,000 ms; rows timed at or before now minus that are deleted from
		// both chat tables.
		long base = 72 * 60 * 60 * 1000; // 72 hours
		long expire = System.currentTimeMillis() - base;

		openDatabase();
		
		String[] args = new String[] { String.valueOf(expire) };
		database.delete("chat_list", "time<=?", args);
		database.delete("chat_content", "time<=?", args);
		
		closeDatabase();
	}
	
	public List<RoomUser> getRecentUsers() {
		// Returns the same mutable list object each time, so callers see later cache updates;
		// pruning runs only on the first load.
		if (cachedRecentUsers != null) {
			return cachedRecentUsers;
		}
		
		deleteExpiredChats();
		
		int uid = 0;
		// With no logged-in user, uid stays 0, so only rows stored with user_id 0 are listed.
		if (UserManager.getInstance().getUser() != null) {
			uid = UserManager.getInstance().getUser().getIdx();
		}
		
		openDatabase();
		
		String query = " select * from chat_list where user_id = " + uid + " order by time desc ; ";
		
		Cursor cursor = database.rawQuery(query, null);
		
		cachedRecentUsers = new ArrayList<>();
		
		while (cursor.moveToNext()) {
			RoomUser user = new RoomUser();


			
			user.setUserIdx(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
			user.setIdx(cursor.getInt(cursor.getColumnIndexOrThrow("from_id")));
			user.setNickname(cursor.getString(cursor.getColumnIndexOrThrow("from_name")));
			user.setPhoto(cursor.getString(cursor.getColumnIndexOrThrow("from_head")));
			user.setSex(cursor.getInt(cursor.getColumnIndexOrThrow("from_sex")));
			user.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("from_level")));
			user.setRecentContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
			user.setUnreadCount(cursor.getInt(cursor.getColumnIndexOrThrow("unread")));
			Date time = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
			user.setChatTime(time);
			// chat_list stores no grand level, so every partner loaded from it is set to 1.
			user.setGrandLevel(1);

			cachedRecentUsers.add(user);
		}
		cursor.close();
		
		closeDatabase();
		return cachedRecentUsers;
	}
	
	public void saveChatContent(Chat chat) {
		openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("from_id", chat.getFromUserIdx());
		cv.put("to_id", chat.getToUserIdx());
		cv.put("content", chat.getContent());
		cv.put("time", System.currentTimeMillis());
		// chat_content has no key, so replace always inserts a new row; is_read and the name,
		// head, sex and level columns are left empty.
		database.replaceOrThrow("chat_content", null, cv);
		closeDatabase();
	}
	
	public List<Chat> getChatHistory(RoomUser sender, User receiver) {
		List<Chat> chats = new ArrayList<>();
		
		openDatabase();
		// Matches messages in both directions between the two users, oldest first.
		String query = " select * from chat_content where "
				+ "(from_id = '" + sender.getIdx() + "' and to_id = '" + receiver.getIdx() + "') "
				+ "or (to_id = '" + sender.getIdx() + "' and from_id = '" + receiver.getIdx() + "') "
				+ "order by time asc";
		Cursor cursor = database.rawQuery(query, null);
		while (cursor.moveToNext()) {
			Chat chat = new Chat();
			chat.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
			chat.setFromUserIdx(cursor.getInt(cursor.getColumnIndexOrThrow("from_id")));
			// The head is taken from whichever of the two users sent the row; a row from any other
			// id keeps no head.
			if (chat.getFromUserIdx() == sender.getIdx()) {
				chat.setFromHead(sender.getPhoto());
			} else if (chat.getFromUserIdx() == receiver.getIdx()) {
				chat.setFromHead(receiver.getPhoto());
			}
			chat.setToUserIdx(cursor.getInt(cursor.getColumnIndexOrThrow("to_id")));
			chats.add(chat);
		}
		cursor.close();
		closeDatabase();
		
		return chats;
	}
	
	/**
	 * Replaces the cache wholesale; passing null makes the next getRecentUsers call reload from
	 * the table.
	 */
	public void setRecentUsers(List<RoomUser> recentUsers) {
		this.cachedRecentUsers = recentUsers;
	}

	public void saveCities(List<CityInfo> cities) {
		openDatabase();

		// The table is emptied first, so the given list fully replaces the stored cities; one
		// ContentValues is reused because both columns are overwritten on each pass.
		database.delete("city", null, null);
		ContentValues cv = new ContentValues();
		for (CityInfo city : cities) {
			cv.put("suggest_text_1", city.getName());
			cv.put("suggest_text_2", city.getPinyin());
			database.replaceOrThrow("city", null, cv);
		}

		closeDatabase();
	}
	
	private Cursor queryCities(String selection, String[] selectionArgs, String[] columns) {
		Cursor cursor = null;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("city");
        builder.setProjectionMap(projectionMap);
        // Uses the helper's readable database rather than the shared field, and leaves it open for
        // the returned cursor.
        cursor = builder.query(helper.getReadableDatabase(), columns, selection, selectionArgs, null, null, null);
        
        // Callers get either null when no row matched or a cursor already positioned on its first
        // row.
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
	}
	
	public Cursor searchCities(String query, String[] columns) {
        String selection = SearchManager.SUGGEST_COLUMN_TEXT_1 + " like ? or "
        		+ SearchManager.SUGGEST_COLUMN_TEXT_2 + " like ?";
        // Substring match on either name or pinyin: the query "bei" becomes "%bei%" for both
        // columns.
        String[] selectionArgs = new String[] { "%" + query + "%", "%" + query + "%" };
        return queryCities(selection, selectionArgs, columns);
    }
	
	public Cursor queryCityByUri(Uri uri, String[] columns) {
        String selection = "rowid = ?";
        // The last URI segment is the rowid that was handed out as the suggestion's intent data
        // id.
        String[] selectionArgs = new String[] { uri.getLastPathSegment() };
        return queryCities(selection, selectionArgs, columns);
    }

	public void addBlackUser(UserInfo info) {
		openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("useridx", UserManager.getInstance().getUser().getIdx());
		cv.put("blackidx", info.getUserBase().getUserIdx());
		cv.put("name", info.getUserBase().getAnchorName());
		cv.put("head", info.getUserBase().getSmallPic());
		cv.put("time", System.currentTimeMillis());
		// With no id given and no other unique column, each call inserts a new row stamped with
		// the current time; removeBlackUser deletes every row for that owner and user pair.
		database.replaceOrThrow("black_list", null, cv);
		closeDatabase();
	}

	public void removeBlackUser(long blackIdx) {
		openDatabase();
		String args[] = {String.valueOf(blackIdx), String.valueOf(UserManager.getInstance().getUser().getIdx())};
		database.delete("black_list", "blackidx=? and useridx=?", args);
		closeDatabase();
	}

	private void deleteExpiredBlacklist() {
		// The product is computed in int arithmetic: 72*60*60*1000*5 = 1,296,000,000, which is
		// below Integer.MAX_VALUE (2,147,483,647).
		long base = 72 * 60 * 60 * 1000 * 5; // 360 hours
		long expire = System.currentTimeMillis() - base;

		openDatabase();
		String[] args = new String[] { String.valueOf(expire) };
		database.delete("black_list", "time<=?", args);
		closeDatabase();
	}

	public List<UserInfo> getBlackList() {
		// Expired entries are pruned before listing, so the list shows only users the current user
		// blocked within the last 360 hours.
		deleteExpiredBlacklist();
		openDatabase();
		List<UserInfo> users = new ArrayList<>();
		String sql = " select * from black_list where useridx=" + UserManager.getInstance().getUser().getIdx();
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			UserInfo user = new UserInfo();
			user.setUserBase(new UserBase());
			user.getUserBase().setUserIdx(cursor.getInt(cursor.getColumnIndexOrThrow("blackidx")));
			user.getUserBase().setAnchorName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
			user.getUserBase().setSmallPic(cursor.getString(cursor.getColumnIndexOrThrow("head")));
			users.add(user);
		}
		cursor.close();
		closeDatabase();
		return users;
	}
}
