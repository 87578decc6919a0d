/*
 * Stand-in for Play services' advertising id client, which Maven Central does not serve. The id
 * is a random UUID made on first use and kept for this install.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
	public static final class Info {
		private final String mId;

		Info(String id) {
			mId = id;
		}

		public String getId() {
			return mId;
		}
	}

	public static synchronized Info getAdvertisingIdInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
		String id = sp.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("id", id).commit();
		}
		return new Info(id);
	}
}
