package com.drataro.sdk.common.util;

import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Read-only notification settings produced by Builder.create(). There are no setters. Most options
 * come as a value plus a companion flag that tells an explicit setting apart from the Builder
 * default.
 */
public class NotificationConfig {
	private boolean isExpandable;
	private String indicatorForExpand;
	private boolean isGroupable;
	private boolean isStackable;
	private boolean isVibrate;
	private boolean isRing;
	private boolean isWakeLockScreen;
	private boolean showPopupActivityWhenForeground;
	private boolean showPopupActivity;
	private Class popupActivity;
	private int smallIcon;
	private int largeIcon;
	private int color;
	private int sound;
	private String channelName;
	private String channelDescription;
	private String channelMutedName;
	private String channelMutedDescription;
	private boolean canModifyNotificationChannelByUser;
	private String clickListenerAction;
	private Class clickListenerReceiver;
	private String eventListenerAction;
	private Class eventListenerReceiver;
	private String interceptorAction;
	private Class interceptorReceiver;
	private int priority;
	private int importance;

	private boolean isExpandableSet;
	private boolean isGroupableSet;
	private boolean isStackableSet;
	private boolean isVibrateSet;
	private boolean isRingSet;
	private boolean isWakeLockScreenSet;
	private boolean showPopupActivityWhenForegroundSet;
	private boolean showPopupActivitySet;
	private boolean canModifyNotificationChannelByUserSet;
	private boolean smallIconSet;
	private boolean largeIconSet;
	private boolean colorSet;
	private boolean soundSet;
	private boolean prioritySet;
	private boolean importanceSet;
	private boolean isColorized;
	private boolean isColorizedSet;

	private Bitmap largeIconBitmap;
	private boolean isShowThumbnail;
	private boolean isShowThumbnailSet;
	private boolean isShowThumbnailWhenExpanded;
	private boolean isShowThumbnailWhenExpandedSet;
	private boolean isShowLargeIconWhenExpanded;
	private boolean isShowLargeIconWhenExpandedSet;

	private String clickActivityAction;
	private Class clickActivityClass;
	private boolean useBackStackForClickActivity;
	private boolean useBackStackForClickActivitySet;

	private boolean isClickActivityFlagSet;
	private boolean isClickActivityFlag;
	private boolean useClickActivityFlagSet;
	private int clickActivityFlags;

	/**
	 * Copies every Builder field one by one. A field added to Builder but not copied here silently
	 * stays at Java's default (false, 0 or null) in the config. Bitmap and Class references are
	 * shared with the Builder, not duplicated.
	 */
	public NotificationConfig(Builder builder) {
		this.isExpandable = builder.isExpandable;
		this.isGroupable = builder.isGroupable;
		this.isStackable = builder.isStackable;
		this.isVibrate = builder.isVibrate;
		this.isRing = builder.isRing;
		this.isWakeLockScreen = builder.isWakeLockScreen;
		this.showPopupActivityWhenForeground = builder.showPopupActivityWhenForeground;
		this.showPopupActivity = builder.showPopupActivity;
		this.canModifyNotificationChannelByUser = builder.canModifyNotificationChannelByUser;
		this.smallIcon = builder.smallIcon;
		this.largeIcon = builder.largeIcon;
		this.color = builder.color;
		this.sound = builder.sound;
		this.priority = builder.priority;
		this.importance = builder.importance;

		// Each xxxSet flag is true only when the matching setter was called. The paired value is
		// always readable because the Builder supplies a default. For example, isVibrate() true
		// with isVibrateSet() false means the default applied, not the caller's choice.
		this.isExpandableSet = builder.isExpandableSet;
		this.isGroupableSet = builder.isGroupableSet;
		this.isStackableSet = builder.isStackableSet;
		this.isVibrateSet = builder.isVibrateSet;
		this.isRingSet = builder.isRingSet;
		this.isWakeLockScreenSet = builder.isWakeLockScreenSet;
		this.showPopupActivityWhenForegroundSet = builder.showPopupActivityWhenForegroundSet;
		this.showPopupActivitySet = builder.showPopupActivitySet;
		this.canModifyNotificationChannelByUserSet = builder.canModifyNotificationChannelByUserSet;
		this.smallIconSet = builder.smallIconSet;
		this.largeIconSet = builder.largeIconSet;
		this.colorSet = builder.colorSet;
		this.soundSet = builder.soundSet;
		this.prioritySet = builder.prioritySet;
		this.importanceSet = builder.importanceSet;

		this.indicatorForExpand = builder.indicatorForExpand;
		this.popupActivity = builder.popupActivity;
		this.channelName = builder.channelName;
		this.channelDescription = builder.channelDescription;
		this.channelMutedName = builder.channelMutedName;
		this.channelMutedDescription = builder.channelMutedDescription;
		this.clickListenerAction = builder.clickListenerAction;
		this.clickListenerReceiver = builder.clickListenerReceiver;
		this.eventListenerAction = builder.eventListenerAction;
		this.eventListenerReceiver = builder.eventListenerReceiver;
		this.interceptorAction = builder.interceptorAction;
		this.interceptorReceiver = builder.interceptorReceiver;

		this.isColorized = builder.isColorized;
		this.isColorizedSet = builder.isColorizedSet;
		this.largeIconBitmap = builder.largeIconBitmap;
		this.isShowThumbnail = builder.isShowThumbnail;
		this.isShowThumbnailSet = builder.isShowThumbnailSet;
		this.isShowThumbnailWhenExpanded = builder.isShowThumbnailWhenExpanded;
		this.isShowThumbnailWhenExpandedSet = builder.isShowThumbnailWhenExpandedSet;
		this.isShowLargeIconWhenExpanded = builder.isShowLargeIconWhenExpanded;
		this.isShowLargeIconWhenExpandedSet = builder.isShowLargeIconWhenExpandedSet;

		this.clickActivityAction = builder.clickActivityAction;
		this.clickActivityClass = builder.clickActivityClass;
		this.useBackStackForClickActivity = builder.useBackStackForClickActivity;
		this.useBackStackForClickActivitySet = builder.useBackStackForClickActivitySet;
		this.clickActivityFlags = builder.clickActivityFlags;

		this.isClickActivityFlagSet = builder.isClickActivityFlagSet;
		this.isClickActivityFlag = builder.isClickActivityFlag;
		this.useClickActivityFlagSet = builder.useClickActivityFlagSet;
	}

	public boolean isExpandable() {
		return isExpandable;
	}

	public String getIndicatorForExpand() {
		return indicatorForExpand;
	}

	public boolean isGroupable() {
		return isGroupable;
	}

	public boolean isStackable() {
		return isStackable;
	}

	public boolean isVibrate() {
		return isVibrate;
	}

	public boolean isRing() {
		return isRing;
	}

	public boolean isWakeLockScreen() {
		return isWakeLockScreen;
	}

	public boolean isShowPopupActivityWhenForeground() {
		return showPopupActivityWhenForeground;
	}

	public boolean isShowPopupActivity() {
		return showPopupActivity;
	}

	public Class getPopupActivity() {
		return popupActivity;
	}

	public int getSmallIcon() {
		return smallIcon;
	}

	public int getLargeIcon() {
		return largeIcon;
	}

	public int getColor() {
		return color;
	}

	public int getSound() {
		return sound;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getChannelDescription() {
		return channelDescription;
	}

	public String getChannelMutedName() {
		return channelMutedName;
	}

	public String getChannelMutedDescription() {
		return channelMutedDescription;
	}

	public boolean isCanModifyNotificationChannelByUser() {
		return canModifyNotificationChannelByUser;
	}

	public String getClickListenerAction() {
		return clickListenerAction;
	}

	public Class getClickListenerReceiver() {
		return clickListenerReceiver;
	}

	public String getEventListenerAction() {
		return eventListenerAction;
	}

	public Class getEventListenerReceiver() {
		return eventListenerReceiver;
	}

	public String getInterceptorAction() {
		return interceptorAction;
	}

	public Class getInterceptorReceiver() {
		return interceptorReceiver;
	}

	public int getPriority() {
		return priority;
	}

	public int getImportance() {
		return importance;
	}

	public boolean isExpandableSet() {
		return isExpandableSet;
	}

	public boolean isGroupableSet() {
		return isGroupableSet;
	}

	public boolean isStackableSet() {
		return isStackableSet;
	}

	public boolean isVibrateSet() {
		return isVibrateSet;
	}

	public boolean isRingSet() {
		return isRingSet;
	}

	public boolean isWakeLockScreenSet() {
		return isWakeLockScreenSet;
	}

	public boolean isShowPopupActivityWhenForegroundSet() {
		return showPopupActivityWhenForegroundSet;
	}

	public boolean isShowPopupActivitySet() {
		return showPopupActivitySet;
	}

	public boolean isCanModifyNotificationChannelByUserSet() {
		return canModifyNotificationChannelByUserSet;
	}

	public boolean isSmallIconSet() {
		return smallIconSet;
	}

	public boolean isLargeIconSet() {
		return largeIconSet;
	}

	public boolean isColorSet() {
		return colorSet;
	}

	public boolean isSoundSet() {
		return soundSet;
	}

	public boolean isPrioritySet() {
		return prioritySet;
	}

	public boolean isImportanceSet() {
		return importanceSet;
	}

	public boolean isColorized() {
		return isColorized;
	}

	public boolean isColorizedSet() {
		return isColorizedSet;
	}

	public Bitmap getLargeIconBitmap() {
		return largeIconBitmap;
	}

	public boolean isShowThumbnail() {
		return isShowThumbnail;
	}

	public boolean isShowThumbnailSet() {
		return isShowThumbnailSet;
	}

	public boolean isShowThumbnailWhenExpanded() {
		return isShowThumbnailWhenExpanded;
	}

	public boolean isShowThumbnailWhenExpandedSet() {
		return isShowThumbnailWhenExpandedSet;
	}

	public boolean isShowLargeIconWhenExpanded() {
		return isShowLargeIconWhenExpanded;
	}

	public boolean isShowLargeIconWhenExpandedSet() {
		return isShowLargeIconWhenExpandedSet;
	}

	public String getClickActivityAction() {
		return clickActivityAction;
	}

	public Class getClickActivityClass() {
		return clickActivityClass;
	}

	public boolean isUseBackStackForClickActivity() {
		return useBackStackForClickActivity;
	}

	public boolean isUseBackStackForClickActivitySet() {
		return useBackStackForClickActivitySet;
	}

	public boolean isClickActivityFlagSet() {
		return isClickActivityFlagSet;
	}

	public boolean isClickActivityFlag() {
		return isClickActivityFlag;
	}

	public boolean getUseClickActivityFlagSet() {
		return useClickActivityFlagSet;
	}

	public int getClickActivityFlags() {
		return clickActivityFlags;
	}

	/**
	 * Builder to create the notification config object
	 */
	public static class Builder {
		/**
		 * Defaults used when no setter is called; the config still returns these values, with the
		 * matching Set flag false.
		 */
		private boolean isExpandable = true;
		private String indicatorForExpand;
		private boolean isGroupable = false;
		private boolean isStackable = true;
		private boolean isVibrate = true;
		private boolean isRing = true;
		private boolean isWakeLockScreen = true;
		private boolean showPopupActivityWhenForeground = true;
		private boolean showPopupActivity = false;
		private Class popupActivity;
		/**
		 * Stays -1 until setSmallIcon runs, so test smallIconSet rather than the value itself.
		 */
		private int smallIcon = -1;
		private int largeIcon = -1;
		/**
		 * Zero is both the default and a value setColor accepts, so only colorSet separates the
		 * two cases.
		 */
		private int color = 0;
		private int sound = -1;
		private String channelName;
		private String channelDescription;
		private String channelMutedName;
		private String channelMutedDescription;
		private boolean canModifyNotificationChannelByUser = true;
		private String clickListenerAction;
		private Class clickListenerReceiver;
		private String eventListenerAction;
		private Class eventListenerReceiver;
		private String interceptorAction;
		private Class interceptorReceiver;
		// maximum notification priority
		private int priority = 2;
		private int importance = NotificationManager.IMPORTANCE_HIGH;

		private boolean isExpandableSet;
		private boolean isGroupableSet;
		private boolean isStackableSet;
		private boolean isVibrateSet;
		private boolean isRingSet;
		private boolean isWakeLockScreenSet;
		private boolean showPopupActivityWhenForegroundSet;
		private boolean showPopupActivitySet;
		private boolean canModifyNotificationChannelByUserSet;
		private boolean smallIconSet;
		private boolean largeIconSet;
		private boolean colorSet;
		private boolean soundSet;
		private boolean prioritySet;
		private boolean importanceSet;
		private boolean isColorized = false;
		private boolean isColorizedSet;

		private Bitmap largeIconBitmap = null;
		private boolean isShowThumbnail = false;
		private boolean isShowThumbnailSet;
		private boolean isShowThumbnailWhenExpanded = true;
		private boolean isShowThumbnailWhenExpandedSet;
		private boolean isShowLargeIconWhenExpanded = true;
		private boolean isShowLargeIconWhenExpandedSet;

		private String clickActivityAction;
		private Class clickActivityClass;
		private boolean useBackStackForClickActivity = false;
		private boolean useBackStackForClickActivitySet;

		private boolean isClickActivityFlagSet = false;
		private boolean isClickActivityFlag = false;
		private int clickActivityFlags;
		private boolean useClickActivityFlagSet = false;

		/**
		 * Right pull display to set the extension feature
		 * @param isExpandable boolean
		 * @return Builder
		 */
		public Builder setExpandable(boolean isExpandable) {
			this.isExpandable = isExpandable;
			this.isExpandableSet = true;

			return this;
		}

		/**
		 * Right pull display to set the extension feature
		 * @param isExpandable boolean
		 * @param indicatorForExpand String
		 * @return Builder
		 */
		public Builder setExpandable(boolean isExpandable, String indicatorForExpand) {
			// The indicator is overwritten even when null is passed, replacing any value from
			// setExpandablePlaceholder.
			this.isExpandable = isExpandable;
			this.indicatorForExpand = indicatorForExpand;
			this.isExpandableSet = true;

			return this;
		}

		/**
		 * Expand button placeholder
		 * @param indicatorForExpand String
		 * @return Builder
		 */
		public Builder setExpandablePlaceholder(String indicatorForExpand) {
			// Only the indicator string changes. isExpandableSet is left as it was, unlike in both
			// setExpandable overloads.
			this.indicatorForExpand = indicatorForExpand;

			return this;
		}

		/**
		 * Set notification grouping
		 * @param isGroupable boolean
		 * @return Builder
		 */
		public Builder setGroupable(boolean isGroupable) {
			this.isGroupable = isGroupable;
			this.isGroupableSet = true;

			return this;
		}

		/**
		 * Set notification stacking
		 * @param isStackable boolean
		 * @return Builder
		 */
		public Builder setStackable(boolean isStackable) {
			this.isStackable = isStackable;
			this.isStackableSet = true;

			return this;
		}

		/**
		 * Set the priority-based vibration function
		 * @param isVibrate boolean
		 * @return Builder
		 */
		public Builder setVibrate(boolean isVibrate) {
			this.isVibrate = isVibrate;
			this.isVibrateSet = true;

			return this;
		}

		/**
		 * Set the priority-based ringing function
		 * @param isRing boolean
		 * @return Builder
		 */
		public Builder setRing(boolean isRing) {
			this.isRing = isRing;
			this.isRingSet = true;

			return this;
		}

		/**
		 * Set up a screen wake function based on priority
		 * @param isWakeLockScreen boolean
		 * @return Builder
		 */
		public Builder setWakeLockScreen(boolean isWakeLockScreen) {
			this.isWakeLockScreen = isWakeLockScreen;
			this.isWakeLockScreenSet = true;

			return this;
		}

		/**
		 * Set the notification icon
		 * @param smallIcon The resource ID of the sdk module
		 * @return Builder
		 * @deprecated Please declare &lt;meta-data android:name="PMS_SET_ICON" ../&gt; on your AndroidManifest.xml
		 */
		@Deprecated
		public Builder setSmallIcon(int smallIcon) {
			this.smallIcon = smallIcon;
			this.smallIconSet = true;

			// Logs an error on every call, but the value is still applied and marked as set.
			CLog.e("Please declare <meta-data android:name=\"PMS_SET_ICON\" ../> on your AndroidManifest.xml");

			return this;
		}

        /**
         * Set the notification large icon
         * @param largeIcon large icon image id
         * @return Builder
         */
		public Builder setLargeIcon(int largeIcon) {
			this.largeIcon = largeIcon;
			this.largeIconSet = true;

			return this;
		}

		public Builder setLargeIcon(Bitmap largeIcon) {
			// Stored apart from the resource id and does not touch largeIconSet. A resource id and
			// a Bitmap can therefore both be held at once, and this call is not visible through
			// isLargeIconSet().
			this.largeIconBitmap = largeIcon;

			return this;
		}

		/**
		 * Set the notification color
		 * @param color Color int value. 0 is accepted as is.
		 * @return Builder
		 */
		public Builder setColor(int color) {
			try {
				// Zero skips the parse and is still stored as an explicit choice, so colorSet is
				// true even though the value equals the Builder default.
				if(color != 0) {
					// Only the low 24 bits are formatted and checked, so alpha is dropped for the
					// check alone. For example, 0x80FF3366 is checked as "#FF3366", while the full
					// int, alpha included, is what gets stored. The parsed result itself is
					// discarded.
					Color.parseColor(String.format("#%06X", (0xFFFFFF & color)));
					this.color = color;
					this.colorSet = true;
				} else {
					// Stored as given, so after this call isColorSet() is true with getColor()
					// still 0.
					this.color = color;
					this.colorSet = true;
				}
			} catch(Exception e) {
				// When this path runs, color keeps whatever it held before, because the assignment
				// comes after the parse. colorSet is cleared, so an earlier successful setColor
				// call no longer counts as set.
				CLog.e("Unknown color [" + color + "]");
				this.colorSet = false;
			}

			return this;
		}

		/**
		 * Set the notification color
		 * @param color Hex format color string.
		 * @return Builder
		 */
		public Builder setColor(String color) {
			try {
				// Color.parseColor throws IllegalArgumentException for a string it cannot read.
				// Because the assignment happens only after a successful parse, a bad string
				// leaves the previous color in place.
				this.color = Color.parseColor(color);
				this.colorSet = true;
			} catch(Exception e) {
				CLog.e("Unknown color [" + color + "]");
				// This clears the flag even if an earlier setColor call succeeded, so the stored
				// color can be non-default while isColorSet() reports false.
				this.colorSet = false;
			}

			return this;
		}

		/**
		 * Set the notification sound
		 * @param sound The Raw resource ID of the application module.
		 * @return Builder
		 * @deprecated Please declare &lt;meta-data android:name="PMS_SET_NOTI_SOUND" ../&gt; on your AndroidManifest.xml
		 */
		@Deprecated
		public Builder setSound(int sound) {
			this.sound = sound;
			// soundSet becomes true for any value, 0 included. Only a nonzero value logs the
			// manifest hint.
			this.soundSet = true;

			if (sound != 0) {
				CLog.e("Please declare <meta-data android:name=\"PMS_SET_NOTI_SOUND\" ../> on your AndroidManifest.xml");
			}

			return this;
		}

		/**
		 * Setting a notification channel name
		 * @param channelName String
		 * @return Builder
		 */
		public Builder setChannelName(String channelName) {
			this.channelName = channelName;

			return this;
		}

		/**
		 * Setting a notification channel description
		 * @param channelDescription String
		 * @return Builder
		 */
		public Builder setChannelDescription(String channelDescription) {
			this.channelDescription = channelDescription;

			return this;
		}

		/**
		 * Setting the notification channel name when the notification is on and the sound is off
		 * @param mutedChannelName String
		 * @return Builder
		 * @deprecated
		 */
		@Deprecated
		public Builder setMutedChannelName(String mutedChannelName) {
			// Only this field is written; the regular channel name is not affected.
			this.channelMutedName = mutedChannelName;

			return this;
		}

		/**
		 * Setting the notification channel description when the notification is on and the sound is off
		 * @param mutedChannelDescription String
		 * @return Builder
		 * @deprecated
		 */
		@Deprecated
		public Builder setMutedChannelDescription(String mutedChannelDescription) {
			this.channelMutedDescription = mutedChannelDescription;

			return this;
		}

		/**
		 * Notification channel settings user-modifiable/modifiable flag
		 * @param canModifyNotificationChannelByUser boolean
		 * @return Builder
		 */
		public Builder setCanModifyChannelByUser(boolean canModifyNotificationChannelByUser) {
			this.canModifyNotificationChannelByUser = canModifyNotificationChannelByUser;
			this.canModifyNotificationChannelByUserSet = true;

			return this;
		}

		/**
		 * Notification click events to handle
		 * @param action Broadcast receiver action
		 * @param receiverCLass Broadcast Receiver Class
		 * @return Builder
		 */
		public Builder setClickListener(String action, Class receiverCLass) {
			// These have no Set flag, so a null action or class is stored as given and reads back
			// as null.
			this.clickListenerAction = action;
			this.clickListenerReceiver = receiverCLass;

			return this;
		}

		/**
		 * Notify notification show, notification click events to handle
		 * @param action Broadcast receiver action
		 * @param receiverCLass Broadcast Receiver Class
		 * @return Builder
		 */
		public Builder setEventListener(String action, Class receiverCLass) {
			this.eventListenerAction = action;
			this.eventListenerReceiver = receiverCLass;

			return this;
		}

		/**
		 * notification interception
		 * @param action Broadcast receiver action
		 * @param receiverClass Broadcast Receiver Class
		 * @return Builder
		 */
		public Builder setInterceptor(String action, Class receiverClass) {
			this.interceptorAction = action;
			this.interceptorReceiver = receiverClass;

			return this;
		}

		/**
		 * set push pop
		 * @param showPopupActivity Whether the apps used in popups
		 * @param showPopupActivityWhenForeground Front-State Popup
		 * @return Builder
		 * @see #setShowPopupActivity(boolean showPopupActivity)
		 * @see #setShowPopupActivityWhenForegroundStateOnly(boolean showPopupActivityWhenForeground)
		 */
		public Builder setShowPopupActivity(boolean showPopupActivity, boolean showPopupActivityWhenForeground) {
			// Sets both values and both Set flags together, the same as calling the two
			// single-value setters.
			this.showPopupActivity = showPopupActivity;
			this.showPopupActivityWhenForeground = showPopupActivityWhenForeground;
			this.showPopupActivitySet = true;
			this.showPopupActivityWhenForegroundSet = true;

			return this;
		}

		/**
		 * set push pop
		 * @param showPopupActivity Whether the apps used in popups
		 * @return Builder
		 */
		public Builder setShowPopupActivity(boolean showPopupActivity) {
			// Leaves showPopupActivityWhenForeground and its Set flag untouched.
			this.showPopupActivity = showPopupActivity;
			this.showPopupActivitySet = true;

			return this;
		}

		/**
		 * Front-State Popup
		 * @param showPopupActivityWhenForeground boolean
		 * @return Builder
		 */
		public Builder setShowPopupActivityWhenForegroundStateOnly(boolean showPopupActivityWhenForeground) {
			this.showPopupActivityWhenForeground = showPopupActivityWhenForeground;
			this.showPopupActivityWhenForegroundSet = true;

			return this;
		}

		/**
		 * set a popup activity to receive push
		 * @param showPopupActivityClass
		 * @return Builder
		 */
		public Builder setPopupActivity(Class showPopupActivityClass) {
			// No Set flag; a null class is stored and returned as null.
			this.popupActivity = showPopupActivityClass;

			return this;
		}

		public Builder setShowThumbnail(boolean isShowThumbnail) {
			this.isShowThumbnail = isShowThumbnail;
			this.isShowThumbnailSet = true;

			return this;
		}

		public Builder setShowThumbnailWhenExpanded(boolean isShowThumbnailWhenExpanded) {
			this.isShowThumbnailWhenExpanded = isShowThumbnailWhenExpanded;
			this.isShowThumbnailWhenExpandedSet = true;

			return this;
		}

		public Builder setShowLargeIconWhenExpanded(boolean isShowLargeIconWhenExpanded) {
			this.isShowLargeIconWhenExpanded = isShowLargeIconWhenExpanded;
			this.isShowLargeIconWhenExpandedSet = true;

			return this;
		}

		/**
		 * Set the activity to be moved by the notification click action
		 * (Recommend to use the setting with the following api combination as it is set to overwrite immediately.)
		 * setActivityToMoveWhenClickWithBackStack, setActivityToMoveWhenClick, setActivityToMoveWhenClickFlagEnable, setActivityToMoveWhenClickFlag
		 * @param action Activity action
		 * @param activityClass Activity class
		 * @return Builder
		 */
		public Builder setActivityToMoveWhenClick(String action, Class activityClass) {
			// Action, class and the back-stack choice are replaced together. Whichever of this
			// method and setActivityToMoveWhenClickWithBackStack runs last fully determines all
			// three.
			this.clickActivityAction = action;
			this.clickActivityClass = activityClass;
			this.useBackStackForClickActivity = false;
			this.useBackStackForClickActivitySet = true;

			return this;
		}

		/**
		 * Set the activity to be moved by the notification click action, including the backStack record.
		 * (Recommend to use the setting with the following api combination as it is set to overwrite immediately.)
		 * setActivityToMoveWhenClickWithBackStack, setActivityToMoveWhenClick, setActivityToMoveWhenClickFlagEnable, setActivityToMoveWhenClickFlag
		 * @param action Activity action
		 * @param activityClass Activity class
		 * @return Builder
		 */
		public Builder setActivityToMoveWhenClickWithBackStack(String action, Class activityClass) {
			// The same fields as setActivityToMoveWhenClick, with only the back-stack value
			// differing.
			this.clickActivityAction = action;
			this.clickActivityClass = activityClass;
			this.useBackStackForClickActivity = true;
			this.useBackStackForClickActivitySet = true;

			return this;
		}

		/**
		 * Internal setting of the setActivityToMoveWhenClickFlag library, If the Intent flag option feature is to be used, set it to true.
		 * (Recommend to use the setting with the following api combination as it is set to overwrite immediately.)
		 * setActivityToMoveWhenClickWithBackStack, setActivityToMoveWhenClick, setActivityToMoveWhenClickFlagEnable, setActivityToMoveWhenClickFlag
		 * @param isUseClickActivityFlags boolean
		 * @return Builder
		 */
		public Builder setActivityToMoveWhenClickFlagEnable(boolean isUseClickActivityFlags) {
			// This is only the on/off switch. The flags themselves come from
			// setActivityToMoveWhenClickFlag, and neither call resets the other's fields.
			this.isClickActivityFlagSet = true;
			this.isClickActivityFlag = isUseClickActivityFlags;

			return this;
		}

		/**
		 * Set the flag option of the intent to be used to move the activity by the notification click action.
		 * (Recommend to use the setting with the following api combination as it is set to overwrite immediately.)
		 * setActivityToMoveWhenClickWithBackStack, setActivityToMoveWhenClick, setActivityToMoveWhenClickFlagEnable, setActivityToMoveWhenClickFlag
		 * @param flags int <br>
		 * e.g) Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, Intent.FLAG_ACTIVITY_MULTIPLE_TASK, ...
		 * @return Builder
		 */
		public Builder setActivityToMoveWhenClickFlag(int flags) {
			// Marks that flags were supplied. The value is stored without any check, and 0 still
			// counts as supplied.
			this.useClickActivityFlagSet = true;
			this.clickActivityFlags = flags;

			return this;
		}

		private Builder setPriority(int priority) {
			this.priority = priority;
			this.prioritySet = true;

			return this;
		}

		private Builder setImportance(int importance) {
			this.importance = importance;
			this.importanceSet = true;

			return this;
		}

		private Builder setColorized(boolean isColorized) {
			this.isColorized = isColorized;
			this.isColorizedSet = true;

			return this;
		}

		/**
		 * Create NotificationConfig
		 * @return NotificationConfig
		 */
		public NotificationConfig create() {
			// Each call builds a new config from the Builder's current state. Later setter calls
			// on the same Builder do not change configs that were already created.
			return new NotificationConfig(this);
		}
	}
}
