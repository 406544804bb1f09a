/*
 * Built once by Builder.create(), after which it offers only getters. The constructor copies the
 * notification badge option and its set flag from the builder; the launcher options keep their
 * field initial values.
 */
package com.drataro.sdk.common.util;

/**
 * Read-only badge settings produced by Builder.create(). Each option comes with a flag that tells
 * an explicit setting apart from the default.
 */
public class BadgeConfig {
	private boolean notificationBadgeEnabled;
	/**
	 * True only when the builder's setter was called, so an explicit false can be told apart from
	 * a value never given.
	 */
	private boolean notificationBadgeEnabledSet;
	private boolean launcherBadgeEnabled;
	private boolean launcherBadgeEnabledSet;
	private boolean launcherBadgeAutoUpdateEnabled;
	private boolean launcherBadgeAutoUpdateEnabledSet;
	/**
	 * Starts true, while every other option starts false.
	 */
	private boolean launcherBadgeAutoClearEnabled = true;
	private boolean launcherBadgeAutoClearEnabledSet;

	private BadgeConfig(Builder builder) {
		this.notificationBadgeEnabled = builder.notificationBadgeEnabled;
		this.notificationBadgeEnabledSet = builder.notificationBadgeEnabledSet;
	}

	public boolean isNotificationBadgeEnabled() {
		return notificationBadgeEnabled;
	}

	public boolean isNotificationBadgeEnabledSet() {
		return notificationBadgeEnabledSet;
	}

	public boolean isLauncherBadgeEnabled() {
		return launcherBadgeEnabled;
	}

	public boolean isLauncherBadgeEnabledSet() {
		return launcherBadgeEnabledSet;
	}

	public boolean isLauncherBadgeAutoUpdateEnabled() {
		return launcherBadgeAutoUpdateEnabled;
	}

	public boolean isLauncherBadgeAutoUpdateEnabledSet() {
		return launcherBadgeAutoUpdateEnabledSet;
	}

	public boolean isLauncherBadgeAutoClearEnabled() {
		return launcherBadgeAutoClearEnabled;
	}

	public boolean isLauncherBadgeAutoClearEnabledSet() {
		return launcherBadgeAutoClearEnabledSet;
	}

	/**
	 * Setters return the builder so calls can be chained before create(), and each create() call
	 * gives a new instance.
	 */
	public static class Builder {
		private boolean notificationBadgeEnabled;
		private boolean notificationBadgeEnabledSet;

		/**
		 * Show the notification badge (Android O and later)
		 * @param enabled boolean
		 * @return Builder
		 */
		public Builder setNotificationBadgeEnabled(boolean enabled) {
			this.notificationBadgeEnabled = enabled;
			// Marks the option as given even when enabled is false.
			this.notificationBadgeEnabledSet = true;

			return this;
		}

		public BadgeConfig create() {
			return new BadgeConfig(this);
		}
	}
}
