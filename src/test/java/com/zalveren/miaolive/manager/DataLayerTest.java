/*
 * Tests the data layer directly, with no server. It covers ID card validation, the AES and hash
 * encodings against fixed expected values, and the login rows of LocalDataStore. It also covers
 * the mute list that UserCache loads from the black_list table, and GsonUtils array parsing. The
 * login test deletes existing rows first, so that rows left by earlier tests cannot decide which
 * row is newest.
 */
package com.zalveren.miaolive.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.crypto.SignUtil;
import com.zalveren.miaolive.database.DbHelper;
import com.zalveren.miaolive.database.LocalDataStore;
import com.zalveren.miaolive.model.CityInfo;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.UserBase;
import com.zalveren.miaolive.model.UserInfo;
import com.zalveren.miaolive.util.GsonUtils;
import com.zalveren.miaolive.util.IdCardValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void idCardNumbersAreCheckedByRegionDateAndCheckDigit() {
        AppHolder app = AppHolder.getInstance();
        // The first number passes, and each of the others changes one part. The second changes
        // only its last character, so the check digit fails. The third changes its first two
        // digits, the region. The fourth changes the month field to 13, along with its last digit.
        assertTrue(IdCardValidator.validate(app, "11010519491231002X"));
        assertFalse(IdCardValidator.validate(app, "110105194912310021"));
        assertFalse(IdCardValidator.validate(app, "99010519491231002X"));
        assertFalse(IdCardValidator.validate(app, "110105194913310028"));
    }

    @Test
    public void encodingsMatchIndependentlyWorkedValues() throws Exception {
        byte[] key = "0123456789abcdef".getBytes("UTF-8");
        byte[] cipher = AesCipher.getInstance().encrypt(key, "{\"uid\":\"alice\"}");
        // Fixed expected output for a fixed 16-byte key; decrypting the cipher must give the input
        // back.
        assertEquals("R60q1xXPUkhXPgTkyMkRKA==", Base64.encodeToString(cipher, Base64.NO_WRAP));
        assertEquals("{\"uid\":\"alice\"}", AesCipher.getInstance().decrypt(key, cipher));
        // encode gives lowercase hex, and sign gives the same 32 digits in uppercase.
        assertEquals("7abdccbea8473767e91378e37850d296", SignUtil.encode("alice123"));
        assertEquals("7ABDCCBEA8473767E91378E37850D296", SignUtil.sign("alice123"));
    }

    @Test
    public void lastLoginIsTheNewestRow() {
        LocalDataStore store = LocalDataStore.getInstance(AppHolder.getInstance());
        // Deletes the newest row until none is left, so only the two rows saved below are present.
        for (User row = store.getLastLogin(); row != null; row = store.getLastLogin())
            store.deleteLogin(row.getIdx());
        // The rows differ in their last argument, 1000 and 2000; the one saved with 2000 is
        // returned as the last login, and after its deletion the other one is.
        store.saveLogin("alice", "secret1", 10001, 0, 1000L);
        store.saveLogin("bob", "secret2", 10002, 5, 2000L);
        User last = store.getLastLogin();
        assertEquals(10002, last.getIdx());
        assertEquals("bob", last.getUid());
        assertEquals(5, last.getLoginType());
        store.deleteLogin(10002);
        assertEquals("alice", store.getLastLogin().getUid());
        store.deleteLogin(10001);
    }

    @Test
    public void mutedUsersStayFifteenDays() {
        User me = new User();
        me.setIdx(10004);
        // The mute list is loaded for the current user, whose idx 10004 the row inserted below
        // also carries under useridx.
        UserManager.getInstance().setUser(me);
        UserCache.getInstance().loadUsers();
        UserInfo muted = new UserInfo();
        muted.setUserBase(new UserBase());
        muted.getUserBase().setUserIdx(10005);
        muted.getUserBase().setAnchorName("erin");
        muted.getUserBase().setSmallPic("erin.png");
        UserCache.getInstance().addUser(muted);

        SQLiteDatabase db = new DbHelper(AppHolder.getInstance()).getWritableDatabase();
        ContentValues old = new ContentValues();
        old.put("useridx", 10004);
        old.put("blackidx", 10002);
        old.put("name", "bob");
        old.put("head", "bob.png");
        // A row sixteen days old: 16 × 24 × 60 × 60 × 1000 = 1,382,400,000 ms before now, past the
        // fifteen days the test name gives.
        old.put("time", System.currentTimeMillis() - 16L * 24 * 60 * 60 * 1000);
        // Written straight into black_list, past UserCache, so only loadUsers can bring it in.
        db.insert("black_list", null, old);
        db.close();

        UserCache.getInstance().loadUsers();
        assertTrue(UserCache.getInstance().containsUser(10005));
        // The user added through addUser is kept, while the sixteen-day-old row is not loaded.
        assertFalse(UserCache.getInstance().containsUser(10002));
        // removeUser must also remove the stored row, since a fresh load no longer finds 10005.
        UserCache.getInstance().removeUser(10005);
        UserCache.getInstance().loadUsers();
        assertFalse(UserCache.getInstance().containsUser(10005));
    }

    @Test
    public void jsonArraysGiveListsThatCanChange() {
        List<CityInfo> cities = GsonUtils.fromJsonArray("[{\"name\":\"Taipei\"},{\"name\":\"Tainan\"}]", CityInfo[].class);
        assertEquals("Tainan", cities.get(1).getName());
        // clear and add must work, so the result has to be a resizable list.
        cities.clear();
        cities.add(new CityInfo());
        assertEquals(1, cities.size());
        // An empty string gives an empty list, not null or an exception.
        assertTrue(GsonUtils.fromJsonArray("", CityInfo[].class).isEmpty());
    }
}
