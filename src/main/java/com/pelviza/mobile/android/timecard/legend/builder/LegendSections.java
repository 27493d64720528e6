/*
 * Keeps legend sections as a map from title string resource ID to item list. The LinkedHashMap
 * keeps insertion order, so the builders' call order fixes the group order. A second put with the
 * same title replaces the list but keeps its first position. getSections hands out the live map.
 */
package com.pelviza.mobile.android.timecard.legend.builder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LegendSections {
  private Map<Integer, List<LegendItem>> sectionsByTitle;

  LegendSections() {
    sectionsByTitle = new LinkedHashMap<Integer, List<LegendItem>>();
  }

  Map<Integer, List<LegendItem>> getSections() {
    return sectionsByTitle;
  }

  void putActionBarSection(int sectionTitle, List<LegendItem> actionBarItems) {
    sectionsByTitle.put(sectionTitle, actionBarItems);
  }

  void putFooterSection(int sectionTitle, List<LegendItem> footerItems) {
    sectionsByTitle.put(sectionTitle, footerItems);
  }

  void putSmartSubheaderSection(int sectionTitle, List<LegendItem> smartSubheaderItems) {
    sectionsByTitle.put(sectionTitle, smartSubheaderItems);
  }

  void putTimecardSection(int sectionTitle, List<LegendItem> timecardItems) {
    sectionsByTitle.put(sectionTitle, timecardItems);

  }

}
