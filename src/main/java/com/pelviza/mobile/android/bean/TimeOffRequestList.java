/*
 * Builds a sorted list of time-off request periods from a dateSpans XML response and carries it,
 * with a selected index, through a Parcel. createPeriods() registers a listener on each DATESPAN
 * child that turns every parsed DateSpan into a TimeOffRequestPeriod with local start and end
 * dates. It then parses the representation and sorts the collected periods. The Parcel constructor
 * and writeToParcel share one array layout: update time, period list, selected index.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.request.DateSpan;
import com.pelviza.mobile.android.bean.xml.request.GetRequestPeriodsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.restlet.representation.Representation;

public class TimeOffRequestList extends ABean {
  public Context context;
  public List<TimeOffRequestPeriod> torPeriods;
  /**
   * Starts at -1, which is not a valid list index, and is carried unchanged through parceling.
   */
  public int currentlySelectedPeriodIndex = -1;

  public static TimeOffRequestList createPeriods(Context context, Representation representation) {
    final TimeOffRequestList peList = new TimeOffRequestList();

    // Marks the list as updated before parsing, so the timestamp is set even if the response holds
    // no date spans.
    peList.setTimeUpdated();

    GetRequestPeriodsResponse.Xml name = GetRequestPeriodsResponse.Xml.dateSpans;
    RootElement root = new RootElement(name.name());
    Element element = root.getChild(name.DATESPAN.name());

    DateSpan.parseXml(element, new XmlBean.StartEndListener<DateSpan>() {
      public void end(DateSpan aBean) {
        TimeOffRequestPeriod torPeriod = new TimeOffRequestPeriod();
        torPeriod.startDate = aBean.startDateUTC.toLocalDate();
        torPeriod.endDate = aBean.endDateUTC.toLocalDate();
        // torPeriods is already an empty ArrayList from the no-argument constructor, so the
        // listener can append straight away.
        peList.torPeriods.add(torPeriod);
      }
    });

    parse(context, root, representation, null);
    // Runs only after parse has added every span, ordering them by TimeOffRequestPeriod's natural
    // ordering.
    Collections.sort(peList.torPeriods);
    return peList;
  }

  public TimeOffRequestList() {
    torPeriods = new ArrayList<TimeOffRequestPeriod>();
  }

  public TimeOffRequestList(Parcel data) {
    Object[] oa = data.readArray(getClass().getClassLoader());
    setTimeUpdated(oa[0]);
    torPeriods = (List<TimeOffRequestPeriod>) oa[1];
    currentlySelectedPeriodIndex = (Integer) oa[2];
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The list is written through Parcel.writeArray, so each period must be a type Parcel can
    // write as a value.
    Object[] oa = { getTimeUpdated(), torPeriods, currentlySelectedPeriodIndex };
    dest.writeArray(oa);
  }

  public static final Parcelable.Creator<TimeOffRequestList> CREATOR = new Parcelable.Creator<TimeOffRequestList>() {
    public TimeOffRequestList createFromParcel(Parcel parcel) {
      return new TimeOffRequestList(parcel);
    }

    public TimeOffRequestList[] newArray(int size) {
      return new TimeOffRequestList[size];
    }
  };
}
