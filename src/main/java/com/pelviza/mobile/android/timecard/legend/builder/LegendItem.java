/*
 * A row description for the legend: a title, icon, background colour, subtitle and subtitle
 * colour, each as an Android resource ID, plus an enabled flag. It has no setters. The builders
 * pass 0 for an absent icon or subtitle and true for enabled on every row.
 */
package com.pelviza.mobile.android.timecard.legend.builder;

public class LegendItem {
  private int titleRes;
  private int iconRes;
  private int backgroundColorRes;
  private int subtitleRes;
  private int subtitleColorRes;
  private boolean enabled;

  public LegendItem(int titleRes,
      int iconRes,
      int backgroundColorRes,
      int subtitleRes,
      int subtitleColorRes,
      boolean enabled) {
    this.titleRes = titleRes;
    this.iconRes = iconRes;
    this.backgroundColorRes = backgroundColorRes;
    this.subtitleRes = subtitleRes;
    this.subtitleColorRes = subtitleColorRes;
    this.enabled = enabled;
  }

  public int getBackgroundColorRes() {
    return backgroundColorRes;
  }

  public int getIconRes() {
    return iconRes;
  }

  public int getTitleRes() {
    return titleRes;
  }

  public int getSubtitleColorRes() {
    return subtitleColorRes;
  }

  public int getSubtitleRes() {
    return subtitleRes;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
