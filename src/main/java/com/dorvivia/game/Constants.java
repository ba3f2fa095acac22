/*
 * Holds process-wide game state: the Application, the current Activity, and configuration trees
 * parsed from JSON assets. attachApplication stores the Application and calls load, which parses
 * the game config and four cfg files into static fields. The config getters and the splash
 * listings read those fields, so attachApplication must run before them. Channel and Publish
 * expose the same kinds of settings for two sections: host, app and sdk from the game config,
 * visual settings from their own cfg file, and splash images from their own asset folders. A
 * failed parse is only printed, and the field keeps its previous value.
 */
package com.dorvivia.game;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.text.TextUtils;

import com.dorvivia.game.compat.AssetsCompat;
import com.dorvivia.game.compat.MetaCompat;
import com.dorvivia.game.jackson.Jackson;
import com.dorvivia.game.jackson.JacksonParser;
import com.dorvivia.game.permission.AndPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class Constants {
	public static class Config extends Jackson {
	}

	public static final class Channel {
		public static float getAlpha() {
			return Constants.mChannelConfig.get(0.0F, "channel", "alpha").floatValue();
		}

		public static final String getApp() {
			return Constants.sGameConfig.get("com.dorvivia.game.hard.ChannelApp", "channel", "app");
		}

		public static String getBakHost() {
			return Constants.sGameConfig.get("", "channel", "bak");
		}

		public static int getColor() {
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
			// malformed color value reaches the caller. The default #00000000 is fully transparent
			// in #AARRGGBB form.
			return Color.parseColor(Constants.mChannelConfig.get("#00000000", "channel", "color"));
		}

		public static boolean getDialog() {
			return Constants.mChannelConfig.get(true, "channel", "dialog").booleanValue();
		}

		public static long getDuration() {
			// Gives 3000 per splash image, so two images give 6000; with none it returns 10
			// instead of 0. getImage rescans the asset folder on each of its up to three calls
			// here.
			int i = 0;
			if ((getImage() != null) && (getImage().size() != 0)) {
				i = getImage().size();
			}
			return (i * 3000 == 0) ? 10L : i * 3000;
		}

		public static String getHost() {
			return Constants.sGameConfig.get("", "channel", "host");
		}

		public static String getIcon() {
			return Constants.sGameConfig.get("", "channel", "icon");
		}

		public static List<String> getImage() {
			ArrayList<String> images = new ArrayList<>();
			try {
				String[] files = Constants.sApplication.getAssets().list("com.dorvivia.game/splash/channel/");
				Arrays.sort(files, new Comparator<String>() {
					public int compare(String left, String right) {
						return left.compareToIgnoreCase(right);
					}
				});
				int j = files.length;
				for (int i = 0; i < j; i++) {
					String file = files[i];
					if ((file.endsWith(".png")) || (file.endsWith(".jpg"))) {
						images.add("file:///android_asset/com.dorvivia.game/splash/channel/" + file);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return images;
		}

		public static int getLoadColor() {
			return Color.parseColor(Constants.mChannelConfig.get("#008000", "channel", "load-color"));
		}

		public static String getName() {
			return Constants.sGameConfig.get("", "channel", "name");
		}

		public static String getSdk() {
			return Constants.sGameConfig.get("com.dorvivia.game.hard.ChannelGame", "channel", "sdk");
		}

		public static boolean isHardGame() {
			return Constants.sGameConfig.get(false, "channel", "hardgame").booleanValue();
		}

		public static List<String> permission() {
			List<String> permissions;
			try {
				permissions = Constants.mChannelPermissionConfig.get(Arrays.asList(new String[]{
						"android.permission.READ_PHONE_STATE",
						"android.permission.WRITE_EXTERNAL_STORAGE"}), "channel", "permission");
				// A null or empty configured list, or an exception while reading it, falls back to
				// the app's dangerous permissions from AndPermission. In this channel version the
				// exception is dropped without being printed.
				if (permissions == null || permissions.size() == 0) {
					permissions = AndPermission.getAppDangerousPermissions(Constants.sApplication);
				}
			} catch (Throwable e) {
				permissions = AndPermission.getAppDangerousPermissions(Constants.sApplication);
			}
			return permissions;
		}

		public static void setBakHost(String host) {
			try {
				// Puts host under the key host in the map returned for the channel section. Any
				// failure is printed and ignored.
				Constants.sGameConfig.get(new HashMap<>(), "channel").put("bak", host);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		public static void setHost(String host) {
			try {
				Constants.sGameConfig.get(new HashMap<>(), "channel").put("host", host);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static class PermissionConfig extends Jackson {
	}

	/**
	 * Mirrors Channel for the publish section, using publish.json, publish-permission.json and the
	 * splash/publish asset folder. Unlike Channel, it has no icon, name, bak host or hard-game
	 * getters and no setters.
	 */
	public static final class Publish {
		public static float getAlpha() {
			return Constants.mPublishConfig.get(0.0F, "publish", "alpha").floatValue();
		}

		public static final String getApp() {
			return Constants.sGameConfig.get("com.dorvivia.game.publish.PublishApp", "publish", "app");
		}

		public static int getColor() {
			return Color.parseColor(Constants.mPublishConfig.get("#00000000", "publish", "color"));
		}

		public static boolean getDialog() {
			return Constants.mPublishConfig.get(true, "publish", "dialog").booleanValue();
		}

		public static long getDuration() {
			int i = 0;
			if ((getImage() != null) && (getImage().size() != 0)) {
				i = getImage().size();
			}
			// Same rule as Channel: 3000 per publish splash image, and 10 when there are none.
			return (i * 3000 == 0) ? 10L : i * 3000;
		}

		public static String getHost() {
			return Constants.sGameConfig.get("", "publish", "host");
		}

		public static List<String> getImage() {
			ArrayList<String> images = new ArrayList<>();
			try {
				String[] files = Constants.sApplication.getAssets().list("com.dorvivia.game/splash/publish/");
				Arrays.sort(files, new Comparator<String>() {
					public int compare(String left, String right) {
						return left.compareToIgnoreCase(right);
					}
				});
				int j = files.length;
				for (int i = 0; i < j; i++) {
					String file = files[i];
					if ((file.endsWith(".png")) || (file.endsWith(".jpg"))) {
						images.add("file:///android_asset/com.dorvivia.game/splash/publish/" + file);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return images;
		}

		public static int getLoadColor() {
			return Color.parseColor(Constants.mPublishConfig.get("#008000", "publish", "load-color"));
		}

		public static String getSdk() {
			return Constants.sGameConfig.get("com.dorvivia.game.publish.PublishGame", "publish", "sdk");
		}

		public static List<String> permission() {
			List<String> permissions;
			try {
				permissions = Constants.mPublishPermissionConfig.get(Arrays.asList(new String[]{
						"android.permission.READ_PHONE_STATE",
						"android.permission.WRITE_EXTERNAL_STORAGE"}), "publish", "permission");
				if (permissions == null || permissions.size() == 0) {
					permissions = AndPermission.getAppDangerousPermissions(Constants.sApplication);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				permissions = AndPermission.getAppDangerousPermissions(Constants.sApplication);
			}
			return permissions;
		}
	}

	public static final String APKDIR = "apklibs";
	public static final boolean COMBINE_CLASSLOADER = true;
	public static final boolean COMBINE_RESOURCES = false;
	public static final String CORE_PACKAGE = "com.dorvivia.game.app";
	public static final boolean DEBUG = true;
	public static final String DEXDIR = "dexlibs";
	public static final String JNIDIR = "jnilibs";
	public static final String KEY_IS_PLUGIN = "isPlugin";
	public static final String KEY_TARGET_ACTIVITY = "target.activity";
	public static final String KEY_TARGET_PACKAGE = "target.package";
	public static final String ONLY_CLASS_FILES = "com.dorvivia.game.dex";
	public static final String SETTINGS = "DGSettingsCfg";
	public static final String TAG = "VA";
	public static final String TAG_PREFIX = "VA.";
	/**
	 * These five fields stay null until load parses them. The Channel and Publish getters use them
	 * without a null check, so calling a getter before attachApplication throws
	 * NullPointerException.
	 */
	private static Config mChannelConfig;

	private static PermissionConfig mChannelPermissionConfig;
	private static Config mPublishConfig;
	private static PermissionConfig mPublishPermissionConfig;
	/**
	 * Set only through setActivity. attachApplication and load never touch it.
	 */
	private static Activity sActivity;
	private static Application sApplication;
	private static GameConfig sGameConfig;

	/**
	 * Calling this again replaces the Application and re-parses every config file.
	 */
	public static final void attachApplication(Application application) {
		setApplication(application);
		load(application);
	}

	public static Activity getActivity() {
		return sActivity;
	}

	public static Application getApplication() {
		return sApplication;
	}

	public static Config getChannelConfig() {
		return mChannelConfig;
	}

	public static GameConfig getConfig() {
		return sGameConfig;
	}

	public static Config getPublishConfig() {
		return mPublishConfig;
	}

	static final void load(Application application) {
		// Example: a meta-data value "x" selects com.dorvivia.game/config-x.json. A missing value or
		// a failed lookup keeps config.json.
		String configFile = "config.json";
		try {
			// An optional meta-data entry selects an alternative config file
			String configSuffix = MetaCompat.get("com.dorvivia.game.config.file");
			if (!TextUtils.isEmpty(configSuffix)) {
				configFile = "config-" + configSuffix + ".json";
			}
		} catch (Throwable e) {
		}
		try {
			sGameConfig = JacksonParser.parser(AssetsCompat.read(application, "com.dorvivia.game/" + configFile),
					GameConfig.class);
		} catch (Exception e) {
			// If both reads fail, sGameConfig is not assigned and every getter that uses it
			// throws.
			e.printStackTrace();
			// Fall back to the default config file
			try {
				sGameConfig = JacksonParser.parser(AssetsCompat.read(application,
						"com.dorvivia.game/config.json"),
						GameConfig.class);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		// Each cfg file is parsed in its own try block, so one missing or malformed file does not
		// stop the others.
		try {
			mPublishConfig = JacksonParser.parser(
					AssetsCompat.read(application, "com.dorvivia.game/cfg/publish.json"), Config.class);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			mChannelConfig = JacksonParser.parser(
					AssetsCompat.read(application, "com.dorvivia.game/cfg/channel.json"), Config.class);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			mPublishPermissionConfig = JacksonParser.parser(AssetsCompat.read(application,
					"com.dorvivia.game/cfg/publish-permission.json"), PermissionConfig.class);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			mChannelPermissionConfig = JacksonParser.parser(AssetsCompat.read(application,
					"com.dorvivia.game/cfg/channel-permission.json"), PermissionConfig.class);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static final void setActivity(Activity activity) {
		sActivity = activity;
	}

	static final void setApplication(Application application) {
		sApplication = application;
	}

	public static class GameConfig extends Jackson {
	}
}
