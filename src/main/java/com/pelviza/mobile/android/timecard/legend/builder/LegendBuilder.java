/*
 * Holds the shared steps that fill a LegendSections map with legend rows built from string,
 * drawable and colour resource IDs. A subclass first calls createSections, then adds sections in
 * the order they should appear, then reads the map. The two flags given at construction, together
 * with the manager argument of some steps, decide which rows appear.
 */
package com.pelviza.mobile.android.timecard.legend.builder;

import com.pelviza.mobile.android.R;

import java.util.ArrayList;
import java.util.List;

class LegendBuilder {
  /**
   * Zero marks an absent icon, subtitle or subtitle colour; Android never assigns 0 as a resource
   * ID.
   */
  private int noIcon = 0;
  private int noSubtitle = 0;
  private int noSubtitleColor = 0;

  /**
   * These are fixed per builder and gate the status and smart subheader rows.
   */
  private boolean partialApprovalEnabled;
  private boolean extendedActionsEnabled;
  /**
   * This is null until createSections runs. Every add method writes into it, so calling one first
   * throws a NullPointerException.
   */
  protected LegendSections sections;

  LegendBuilder(boolean partialApprovalEnabled, boolean extendedActionsEnabled) {
    this.partialApprovalEnabled = partialApprovalEnabled;
    this.extendedActionsEnabled = extendedActionsEnabled;
  }

  /**
   * Replaces any earlier map, so a builder can be reused and each build returns a new map.
   */
  void createSections() {
    sections = new LegendSections();
  }

  /**
   * isManager is unboxed, so null would throw. The navigation and overflow items always appear.
   * The exceptions item sits between them only for managers, giving two or three items.
   */
  void addActionBarSection(Boolean isManager) {
    List<LegendItem> actionBarItems = new ArrayList<LegendItem>();
    actionBarItems.add(new LegendItem(
        R.string.legend_actionbar_android_navigation,
        R.drawable.android_home_ukg_logo_launcher,
        R.color.legend_image_background_color_black,
        noSubtitle,
        noSubtitleColor,
        true));
    if (isManager) {
      actionBarItems.add(new LegendItem(
          R.string.legend_actionbar_exceptions,
          R.drawable.action_bar_icon_manage_exceptions,
          R.color.legend_image_background_color_black,
          noSubtitle,
          noSubtitleColor,
          true));
    }
    actionBarItems.add(new LegendItem(
        R.string.legend_actionbar_overflow,
        R.drawable.action_bar_icon_overflow,
        R.color.legend_image_background_color_black,
        noSubtitle,
        noSubtitleColor,
        true));
    sections.putActionBarSection(R.string.legend_navigation_actionbar, actionBarItems);
  }

  /**
   * The footer has four fixed items, and no flag affects it.
   */
  void addFooterSection() {
    List<LegendItem> footerItems = new ArrayList<LegendItem>();
    footerItems.add(new LegendItem(R.string.legend_footer_grid,
        R.drawable.actions_grid,
        R.color.legend_image_background_color_default,
        noSubtitle,
        noSubtitleColor,
        true));
    footerItems.add(new LegendItem(R.string.punch_map_toggle_label,
        R.drawable.punchmap,
        R.color.legend_image_background_color_default,
        noSubtitle,
        noSubtitleColor,
        true));
    footerItems.add(new LegendItem(R.string.tcreadonly_activity_punchamp_settings_title,
        R.drawable.android_view_icon,
        R.color.legend_image_background_color_default,
        noSubtitle,
        noSubtitleColor,
        true));
    footerItems.add(new LegendItem(R.string.dialog_title_more_actions,
        R.drawable.wfmore_actions,
        R.color.legend_image_background_color_default,
        noSubtitle,
        noSubtitleColor,
        true));
    sections.putFooterSection(R.string.legend_navigation_footer, footerItems);
  }

  void addTimecardStatusSection(Boolean isManager) {
    // Uses the same string the legend screen sets as its title for the role.
    final int sectionTitle = isManager
        ? R.string.legend_navigation_manage_timecards
        : R.string.legend_navigation_timecard;

    List<LegendItem> statusItems = new ArrayList<LegendItem>();

    // Not approved and approved need extended actions or a manager. Partially approved and the
    // four colour rows need both flags. Signed off needs extended actions, and overtime and
    // exception need a manager. The last seven rows always appear. For example, an employee with
    // both flags false gets 7 rows; one with both flags true gets 1+1+1+1+4+7=15; a manager with
    // only partial approval gets 2+2+7=11.
    if (extendedActionsEnabled || isManager) {
      statusItems.add(new LegendItem(R.string.timecard_status_not_approved,
          R.drawable.legend_not_approved_status,
          R.color.legend_image_background_color_default,
          noSubtitle,
          noSubtitleColor,
          true));
    }
    // The partially approved row must fall between not approved and approved, so this check cannot
    // be merged with the identical checks around it.
    if (partialApprovalEnabled && extendedActionsEnabled) {
      statusItems.add(new LegendItem(R.string.timecard_summary_status_partially_approved,
          R.drawable.legend_partially_approved_status,
          R.color.legend_image_background_color_default,
          noSubtitle,
          noSubtitleColor,
          true));
    }
    if (extendedActionsEnabled || isManager) {
      statusItems.add(new LegendItem(R.string.timecard_status_approved,
          R.drawable.legend_approved_status,
          R.color.legend_image_background_color_default,
          noSubtitle,
          noSubtitleColor,
          true));
    }
    if (extendedActionsEnabled) {
      statusItems.add(new LegendItem(R.string.timecard_status_signed_off,
          R.drawable.legend_signoff_status,
          R.color.legend_image_background_color_default,
          noSubtitle,
          noSubtitleColor,
          true));
    }
    if (isManager) {
      statusItems.add(new LegendItem(R.string.sort_bar_by_ot,
          R.drawable.legend_overtime_violation,
          R.color.legend_image_background_color_default,
          noSubtitle,
          noSubtitleColor,
          true));
      statusItems.add(new LegendItem(R.string.legend_timecard_exception,
          R.drawable.legend_warning_exception,
          R.color.legend_image_background_color_default,
          noSubtitle,
          noSubtitleColor,
          true));
    }

    if (partialApprovalEnabled && extendedActionsEnabled) {
      // These rows pass noIcon and differ only by background colour resource.
      statusItems.add(new LegendItem(R.string.legend_timecard_approved_by_emp_row,
          noIcon,
          R.color.legend_image_background_color_approved_by_emp,
          noSubtitle,
          noSubtitleColor,
          true));
      statusItems.add(new LegendItem(R.string.legend_timecard_approved_by_mgr_row,
          noIcon,
          R.color.legend_image_background_color_approved_by_mgr,
          noSubtitle,
          noSubtitleColor,
          true));
      statusItems.add(new LegendItem(R.string.legend_timecard_approved_row,
          noIcon,
          R.color.legend_image_background_color_approved,
          noSubtitle,
          noSubtitleColor,
          true));
      statusItems.add(new LegendItem(R.string.legend_timecard_signed_off_row,
          noIcon,
          R.color.legend_image_background_color_signed_off,
          noSubtitle,
          noSubtitleColor,
          true));
    }
    statusItems.add(new LegendItem(R.string.tcreadonly_activity_punchamp_settings_xfer,
        R.drawable.table_center_transfer,
        R.color.legend_image_background_color_default,
        noSubtitle,
        noSubtitleColor,
        true));
    statusItems.add(new LegendItem(R.string.resolve_exception_activity_comment,
        R.drawable.table_center_comment,
        R.color.legend_image_background_color_default,
        noSubtitle,
        noSubtitleColor,
        true));
    // From here the rows carry a subtitle string and its text colour instead of an icon.
    statusItems.add(new LegendItem(R.string.legend_timecard_exception_color,
        noIcon,
        R.color.legend_image_background_color_default,
        R.string.legend_timecard_exception_color_text,
        R.color.legend_text_color_exception,
        true));
    statusItems.add(new LegendItem(R.string.legend_timecard_excused_color,
        noIcon,
        R.color.legend_image_background_color_default,
        R.string.legend_timecard_excused_color_text,
        R.color.timecard_excused_absence,
        true));
    statusItems.add(new LegendItem(R.string.legend_timecard_editable_color,
        noIcon,
        R.color.legend_image_background_color_default,
        R.string.legend_timecard_editable_color_text,
        R.color.legend_text_color_editable,
        true));
    statusItems.add(new LegendItem(R.string.legend_timecard_non_editable_color,
        noIcon,
        R.color.legend_image_background_color_default,
        R.string.legend_timecard_non_editable_color_text,
        R.color.legend_text_color_non_editable,
        true));
    statusItems.add(new LegendItem(R.string.legend_timecard_missed_punch,
        R.drawable.legend_missed_punch,
        R.color.legend_image_background_color_default,
        noSubtitle,
        noSubtitleColor,
        true));

    sections.putTimecardSection(sectionTitle, statusItems);
  }

  /**
   * Sort and multiselect always appear. The filter row between them needs extended actions, so the
   * section has two or three items.
   */
  void addSmartSubheaderSection() {
    List<LegendItem> smartSubheaderItems = new ArrayList<LegendItem>();
    smartSubheaderItems.add(new LegendItem(R.string.app_menu_sched_sort_settings,
        R.drawable.sort_enabled,
        R.color.legend_image_background_color_blue,
        noSubtitle,
        noSubtitleColor,
        true));
    if (extendedActionsEnabled) {
      smartSubheaderItems.add(new LegendItem(R.string.legend_smart_subheader_filter,
          R.drawable.filter_enabled,
          R.color.legend_image_background_color_blue,
          noSubtitle,
          noSubtitleColor,
          true));
    }
    smartSubheaderItems.add(new LegendItem(R.string.legend_smart_subheader_multiselect,
        R.drawable.multiselect_enabled,
        R.color.legend_image_background_color_blue,
        noSubtitle,
        noSubtitleColor,
        true));
    sections.putSmartSubheaderSection(R.string.legend_navigation_smart_subheader, smartSubheaderItems);
  }
}
