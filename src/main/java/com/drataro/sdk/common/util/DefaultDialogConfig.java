/*
 * Holds the look and the button wiring of the SDK's default dialog as read-only values. Each
 * styled value is paired with a boolean flag, and a reader should check that flag first. While the
 * flag is false, the value holds Java's default of 0 or false, which could otherwise be taken for
 * a real choice such as a zero size. The button texts and the click action and receiver pairs have
 * no flag and stay null until given a value.
 */
package com.drataro.sdk.common.util;

/**
 * Settings of the SDK's default dialog. Each value comes with a flag that tells an explicit setting
 * apart from the default; nothing is set unless marked so.
 */
public class DefaultDialogConfig {
	/**
	 * Read together with cancellableSet: when that flag is false, false here only means that
	 * nothing was chosen.
	 */
	private boolean cancellable;
	private boolean cancellableSet;
	/**
	 * A plain int with no range check here, and the code that reads it decides what it means;
	 * consult cornerStyleSet before using it.
	 */
	private int cornerStyle;
	private boolean cornerStyleSet;
	private boolean hasShadow;
	private boolean hasShadowSet;
	private boolean dimOnOutside;
	private boolean dimOnOutsideSet;
	private boolean hasTransition;
	private boolean hasTransitionSet;
	private boolean showOnLockScreen;
	private boolean showOnLockScreenSet;
	/**
	 * As an Android colour int, 0 is fully transparent black, so only backgroundColorSet tells a
	 * chosen 0 apart from an unset field.
	 */
	private int backgroundColor;
	private boolean backgroundColorSet;
	private int titleTextColor;
	private boolean titleTextColorSet;
	/**
	 * No unit is attached to the size here; titleTextSizeSet separates an explicit size from the
	 * unset 0.
	 */
	private int titleTextSize;
	private boolean titleTextSizeSet;
	private int contentTextColor;
	private boolean contentTextColorSet;
	private int contentTextSize;
	private boolean contentTextSizeSet;
	/**
	 * The left-button text colour, text size and background colour below each carry their own
	 * flag, mirrored by the right-button fields.
	 */
	private int leftButtonTextColor;
	private boolean leftButtonTextColorSet;
	private int leftButtonTextSize;
	private boolean leftButtonTextSizeSet;
	private int leftButtonBackgroundColor;
	private boolean leftButtonBackgroundColorSet;
	private int rightButtonTextColor;
	private boolean rightButtonTextColorSet;
	private int rightButtonTextSize;
	private boolean rightButtonTextSizeSet;
	private int rightButtonBackgroundColor;
	private boolean rightButtonBackgroundColorSet;
	/**
	 * The button labels have no Set flag and stay null until given a value.
	 */
	private String leftButtonText;
	private String rightButtonText;
	/**
	 * Paired with leftButtonClickListenerReceiver; both stay null until given a value, with no
	 * flag to mark them.
	 */
	private String leftButtonClickListenerAction;
	/**
	 * Raw Class type, so any class is accepted.
	 */
	private Class leftButtonClickListenerReceiver;
	private String rightButtonClickListenerAction;
	private Class rightButtonClickListenerReceiver;

	public boolean isCancellable() {
		return cancellable;
	}

	/**
	 * True only when cancellable was set explicitly; isCancellable alone cannot show this.
	 */
	public boolean isCancellableSet() {
		return cancellableSet;
	}

	public int getCornerStyle() {
		return cornerStyle;
	}

	public boolean isCornerStyleSet() {
		return cornerStyleSet;
	}

	public boolean isHasShadow() {
		return hasShadow;
	}

	public boolean isHasShadowSet() {
		return hasShadowSet;
	}

	public boolean isDimOnOutside() {
		return dimOnOutside;
	}

	public boolean isDimOnOutsideSet() {
		return dimOnOutsideSet;
	}

	public boolean isHasTransition() {
		return hasTransition;
	}

	public boolean isHasTransitionSet() {
		return hasTransitionSet;
	}

	public boolean isShowOnLockScreen() {
		return showOnLockScreen;
	}

	public boolean isShowOnLockScreenSet() {
		return showOnLockScreenSet;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public boolean isBackgroundColorSet() {
		return backgroundColorSet;
	}

	public int getTitleTextColor() {
		return titleTextColor;
	}

	public boolean isTitleTextColorSet() {
		return titleTextColorSet;
	}

	public int getTitleTextSize() {
		return titleTextSize;
	}

	public boolean isTitleTextSizeSet() {
		return titleTextSizeSet;
	}

	public int getContentTextColor() {
		return contentTextColor;
	}

	public boolean isContentTextColorSet() {
		return contentTextColorSet;
	}

	public int getContentTextSize() {
		return contentTextSize;
	}

	public boolean isContentTextSizeSet() {
		return contentTextSizeSet;
	}

	public int getLeftButtonTextColor() {
		return leftButtonTextColor;
	}

	public boolean isLeftButtonTextColorSet() {
		return leftButtonTextColorSet;
	}

	public int getLeftButtonTextSize() {
		return leftButtonTextSize;
	}

	public boolean isLeftButtonTextSizeSet() {
		return leftButtonTextSizeSet;
	}

	public int getLeftButtonBackgroundColor() {
		return leftButtonBackgroundColor;
	}

	public boolean isLeftButtonBackgroundColorSet() {
		return leftButtonBackgroundColorSet;
	}

	public int getRightButtonTextColor() {
		return rightButtonTextColor;
	}

	public boolean isRightButtonTextColorSet() {
		return rightButtonTextColorSet;
	}

	public int getRightButtonTextSize() {
		return rightButtonTextSize;
	}

	public boolean isRightButtonTextSizeSet() {
		return rightButtonTextSizeSet;
	}

	public int getRightButtonBackgroundColor() {
		return rightButtonBackgroundColor;
	}

	public boolean isRightButtonBackgroundColorSet() {
		return rightButtonBackgroundColorSet;
	}

	public String getLeftButtonText() {
		return leftButtonText;
	}

	public String getRightButtonText() {
		return rightButtonText;
	}

	public String getLeftButtonClickListenerAction() {
		return leftButtonClickListenerAction;
	}

	/**
	 * Null when no receiver was given; the raw type puts no bound on the class.
	 */
	public Class getLeftButtonClickListenerReceiver() {
		return leftButtonClickListenerReceiver;
	}

	public String getRightButtonClickListenerAction() {
		return rightButtonClickListenerAction;
	}

	public Class getRightButtonClickListenerReceiver() {
		return rightButtonClickListenerReceiver;
	}
}
