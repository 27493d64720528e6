/*
 * Builds one timecard day from XML and turns its parsed punches and paycode edit into update
 * objects. parseBasic and parseFull register end-text listeners on child elements. Each listener
 * writes its parsed value into the day returned by bean.head(). Punches, the paycode edit and
 * shifts are filled through lazy getters or by index. prepareForUpdate then copies the first in
 * punch, first out punch and paycode edit into Punch and PaycodeEdit objects. It puts their times
 * on the day's date, handles a shift past midnight, and works out editability from the day flag
 * and from cell bits read at fixed positions in customProperties.
 */
package com.pelviza.mobile.android.bean.xml.timecard;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.TreeContentHandler;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentCollection;
import com.pelviza.mobile.android.bean.xml.newtimecard.PaycodeEdit;
import com.pelviza.mobile.android.bean.xml.newtimecard.Punch;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimeCardEntry;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class TimecardDay extends XmlBean {

  /**
   * Calendar day taken from the dateUTC text, with the time of day dropped; prepareForUpdate
   * returns at once while it is null.
   */
  public LocalDate date;
  /**
   * Raw dateStr text, stored untrimmed, unlike the other parsed fields.
   */
  public String dateStr;
  
  /**
   * Key constants that name the parts of one timecard row; each field holds the enum value of the
   * matching part type.
   */
  public enum RowField {
    TimecardRow;
  
    public enum ShiftField {
      shifts;
  
      public final TimeSpan.SpanType shiftAssignment = TimeSpan.SpanType.ShiftAssignment;
    }
    
    public enum ExceptionField {
      exceptions;
      
      public final TimecardException.ExceptionTag exceptionType = TimecardException.ExceptionTag.Exception;
    }
    
    public final ShiftField shiftsKey = ShiftField.shifts;
    public final ExceptionField exceptionsKey = ExceptionField.exceptions;
    public final TimecardEntry.PaycodeEditType paycodeEditKey = TimecardEntry.PaycodeEditType.paycodeEdit;
    public final TimecardPunch.PunchType firstInPunchKey = TimecardPunch.PunchType.firstInPunch;
    public final TimecardPunch.PunchType firstOutPunchKey = TimecardPunch.PunchType.firstOutPunch;
    public final TimecardPunch.PunchType secondInPunchKey = TimecardPunch.PunchType.secondInPunch;
    public final TimecardPunch.PunchType secondOutPunchKey = TimecardPunch.PunchType.secondOutPunch;
    public final TimecardTransfer.TransferPosition firstXferKey = TimecardTransfer.TransferPosition.firstXfer;
    public final TimecardTransfer.TransferPosition secondXferKey = TimecardTransfer.TransferPosition.secondXfer;

    
  }
  
  private static void bindBasicFields( Element root, final BeanList<TimecardDay> bean){
    
    Element dateUTCElement = root.getChild("dateUTC");
    dateUTCElement.setEndTextElementListener(new EndTextElementListener() {
      @Override public void end(String body) {
        // Only the date part is kept, so a value at 23:30 still gives that same calendar day.
        LocalDateTime ldt = DateTimeFormatHelper.parseLocalDateTime( body.trim(), false);
        LocalDate d = ldt.toLocalDate();
        bean.head().date = d;
      }
    });
    
    Element rowIndexElement = root.getChild("rowIndex");
    rowIndexElement.setEndTextElementListener(new EndTextElementListener() {
      @Override public void end(String body) {
        // The text is trimmed before parsing, with 0 passed as the fallback value.
        bean.head().rowIndex = DateTimeFormatHelper.parseIntOr( body.trim(), 0);    
      }
    });
    
    Element dateStrElement = root.getChild("dateStr");
    dateStrElement.setEndTextElementListener(new EndTextElementListener() {
      @Override public void end(String body) {
        bean.head().dateStr = body;    
      }
    });
    
  }
  
  /**
   * Parses the minimal set of day fields: "dateUTC", "rowIndex" and "dateStr".
   * 
   * Use this method like XmlBean.bindBean.  That is, set your Element callback before
   * giving the BeanList to the Xml reader.
   * 
   * @param root  the element of one timecard day
   * @param cb  the callback handed to XmlBean.bindBean
   */
  public static BeanList<TimecardDay> parseBasic( Element root, ElementCallback<TimecardDay> cb ){
    BeanList<TimecardDay> bean = XmlBean.bindBean( TimecardDay.class, root, cb );
    bindBasicFields( root, bean);
    return bean;
  }
  
  /**
   * Parses the basic day fields plus "startDateTimeUTC", "empApproved", "mgrApproved",
   * "selfApproved", "cumulativeTotal", "customProperties/customProperty" and "editable".
   * 
   * Use this method like XmlBean.bindBean.  That is, set your Element callback before
   * giving the BeanList to the Xml reader.
   * 
   * @param root  the element of one timecard day
   * @param cb  the callback handed to XmlBean.bindBean
   */
  public static BeanList<TimecardDay> parseFull(Element root, ElementCallback<TimecardDay> cb){
    final BeanList<TimecardDay> bean = XmlBean.bindBean( TimecardDay.class, root, cb);
    
    // The three basic listeners are bound first, so a full parse fills the same fields as
    // parseBasic plus the ones below.
    bindBasicFields( root, bean);

    final Element startDateTimeUTCElement = root.getChild("startDateTimeUTC");
    startDateTimeUTCElement.setEndTextElementListener(new EndTextElementListener() {
      @Override public void end(String body) {
        LocalDateTime ldt = DateTimeFormatHelper.parseLocalDateTime( body.trim(), false );
        LocalTime time;
        // Only the time of day is kept; a null parse result leaves startDateTimeUTC null.
        if( ldt == null ){
          time = null;
        }else{
          time= ldt.toLocalTime();
        }
        bean.head().startDateTimeUTC = time;
      }
    });
    
    final Element empApprovedElement = root.getChild( "empApproved" );
    empApprovedElement.setEndTextElementListener( new EndTextElementListener(){
      @Override public void end(String body) {
        // The approval flags and editable are each parsed from trimmed text, with false passed as
        // the fallback.
        boolean b = DateTimeFormatHelper.parseBooleanOr( body.trim(), false);
        bean.head().empApproved = b;
      }});
   
    final Element mgrApprovedElement = root.getChild( "mgrApproved" );
    mgrApprovedElement.setEndTextElementListener(new EndTextElementListener() {
      @Override public void end(String body) {
        boolean val = DateTimeFormatHelper.parseBooleanOr( body.trim(), false);
        bean.head().mgrApproved = val;
      }});
    
    final Element selfApprovedElement = root.getChild("selfApproved");
    selfApprovedElement.setEndTextElementListener(new EndTextElementListener() {
      @Override public void end(String body) {
        boolean val = DateTimeFormatHelper.parseBooleanOr( body.trim(), false);
        bean.head().selfApproved = val;
      }});
    
    final Element cumulativeTotalElement = root.getChild("cumulativeTotal");
    cumulativeTotalElement.setEndTextElementListener(new EndTextElementListener() {
      @Override public void end(String body) {
        // Float.valueOf throws NumberFormatException on non-numeric text; text "7.5" is stored as
        // 7.5f.
        bean.head().cumulativeTotal = Float.valueOf( body.trim() );
      }
    });
    
    final Element customPropertiesElement = root.getChild("customProperties");
    final Element customPropertyElement = customPropertiesElement.getChild( "customProperty" );
    customPropertyElement.setEndTextElementListener(new EndTextElementListener() {
      @Override public void end(String body) {
        TimecardDay day = bean.head();
        // The list is created on the first customProperty element, so it stays null for a day
        // without any.
        if( day.customProperties == null){ 
          day.customProperties = new ArrayList<Long>();
        }
        // The text is trimmed, so it must otherwise be plain digits.
        final long prop = Long.parseLong( body.trim() );
        // Values are appended in document order, so a list index equals the position of the
        // customProperty element; prepareForUpdate reads positions 4 to 7.
        day.customProperties.add( prop );
      }
    });
    
    final Element editableElement = root.getChild( "editable" );
    editableElement.setEndTextElementListener( new EndTextElementListener() {
      @Override
      public void end(String body) {
        boolean val = DateTimeFormatHelper.parseBooleanOr(body.trim(), false);
        bean.head().editable = val;
      }
    });
    return bean;
  }
  
  public List<TimeSpan> shifts;
  /**
   * Positions in customProperties of the cell values for the first in punch, first transfer, first
   * out punch and amount.
   */
  private static final int FIRSTINPUNCH_COL_INDEX = 5;
  private static final int FIRSTTRANSFER_COL_INDEX = 6;
  private static final int FIRSTOUTPUNCH_COL_INDEX = 7;
  private static final int AMOUNT_COL_INDEX = 4;

  public List<Long> customProperties;
  /**
   * Day-level flag; when false, every update object built by prepareForUpdate is marked not
   * editable, whatever its cell bits say.
   */
  public boolean editable;
  public List<TimecardException> exceptions;

  public boolean hasPaycodeEdit;
  
  /**
   * Time of day only; prepareForUpdate places it on date to give the paycode edit's timeUTC.
   */
  public LocalTime startDateTimeUTC;
  public int rowIndex;
  
  public TimecardPunch firstInPunch;
  public TimecardTransfer firstXfer;
  public TimecardPunch firstOutPunch;
  public TimecardPunch secondInPunch;
  public TimecardTransfer secondXfer;
  public TimecardPunch secondOutPunch;
  public TimecardEntry paycodeEdit;
  
  public float cumulativeTotal;
  public boolean selfApproved;
  public boolean mgrApproved;
  public boolean empApproved;

  /**
   * Set by prepareForUpdate; each stays as it was when its source punch or paycode edit is
   * missing.
   */
  public Punch inPunchForUpdate;
  public Punch outPunchForUpdate;
  public PaycodeEdit paycodeEditForUpdate;
   
  /**
   * A single transfer object, assigned by reference to both the in punch update and the paycode
   * edit update.
   */
  public TransferInfo2 transfer;
  
  // Sets the "dirty" child of the day element found at dayPath, if that element exists.
  public static void markDirty( TreeContentHandler.DocumentRoot root, String dayPath, boolean value ){
    TreeContentHandler.XmlElement day = root.findByPath(dayPath);
    if( day != null ){
      TreeContentHandler.XmlElement dirty = day.getOrCreateChild("dirty");
      // Stored as the text "true" or "false".
      dirty.setText( Boolean.toString( value ) );
    }
  }
  
  /**
   * Needs customProperties holding at least eight entries when a first in or out punch with an Id
   * exists, and at least seven when there is a paycode edit, since those branches read positions 4
   * to 7.
   */
  public void prepareForUpdate(){
    
    // Ignore meaningless days.
    if( date == null ){
      return;
    }

    // A punch without an Id is skipped, leaving inPunchForUpdate unset.
    if( firstInPunch != null && firstInPunch.Id != null ){
      inPunchForUpdate = new Punch();
      
      inPunchForUpdate.id = firstInPunch.Id;
      LocalTime time = firstInPunch.timeStr;
      if( time != null ){
        // The Joda pattern H:mm gives no leading zero on the hour, so 9:05 gives "9:05" and 13:30
        // gives "13:30".
        inPunchForUpdate.timeStr = time.toString("H:mm");
        LocalDateTime timeUTC = date.toLocalDateTime( firstInPunch.timeStr );
        inPunchForUpdate.timeUTC = timeUTC;
      }
      
      inPunchForUpdate.exceptions = firstInPunch.getExceptions();
      CommentCollection firstInPunchComments = firstInPunch.commentsAndNotes;
      // Comments are copied only when currentComments is present.
      if( firstInPunchComments != null && firstInPunchComments.currentComments != null ){
        inPunchForUpdate.commentsAndNotes = firstInPunchComments;
      }
      
      inPunchForUpdate.transfer = transfer;
      inPunchForUpdate.type = "IN";
      Long inPunchCustomProperty = customProperties.get( FIRSTINPUNCH_COL_INDEX );
      inPunchForUpdate.customProperty = inPunchCustomProperty;
      long transferCustomProperty = this.customProperties.get( FIRSTTRANSFER_COL_INDEX );
      inPunchForUpdate.transferCustomProperty = transferCustomProperty;
      
      // A set NONEDITABLE bit in a cell's custom property makes that item read-only, but editable
      // false on the day overrides every bit.
      if( !editable ){
        inPunchForUpdate.editable = false;
        if( inPunchForUpdate.transfer != null){
          inPunchForUpdate.transfer.editable = false;
        }
      }else{
        // b0 - Read Only bit
        inPunchForUpdate.editable = !TimeCardEntry.isBitSet(inPunchCustomProperty, TimeCardEntry.NONEDITABLE_BITSET_INDEX);
        if( inPunchForUpdate.transfer != null ){
          inPunchForUpdate.transfer.editable = !TimeCardEntry.isBitSet( inPunchForUpdate.transferCustomProperty, TimeCardEntry.NONEDITABLE_BITSET_INDEX );
        }
      }
      
      inPunchForUpdate.deductRule = firstInPunch.deductRule;
      inPunchForUpdate.typeOverride = firstInPunch.typeOverride;
    }
    
    if( firstOutPunch != null && firstOutPunch.Id != null ){
      outPunchForUpdate = new Punch();
      outPunchForUpdate.id = firstOutPunch.Id;
      LocalTime time = firstOutPunch.timeStr;
      if( time != null ){
        outPunchForUpdate.timeStr = time.toString("H:mm");
        outPunchForUpdate.timeUTC = date.toLocalDateTime(firstOutPunch.timeStr);
        // if out punch time is before in punch time, then they crossed over midnight;
        // so you have to bump the out date by one day,
        if( inPunchForUpdate != null && inPunchForUpdate.timeUTC != null && inPunchForUpdate.timeUTC.isAfter( outPunchForUpdate.timeUTC )){
          outPunchForUpdate.timeUTC = outPunchForUpdate.timeUTC.plusDays(1);
        }
      }
      
      outPunchForUpdate.exceptions = firstOutPunch.getExceptions();
      CommentCollection firstOutPunchComments = firstOutPunch.commentsAndNotes;
      if( firstOutPunchComments != null && firstOutPunchComments.currentComments != null ){
        outPunchForUpdate.commentsAndNotes = firstOutPunchComments;
      }
      
      outPunchForUpdate.type = "OUT";
      Long outPunchCustomProperty = customProperties.get( FIRSTOUTPUNCH_COL_INDEX ) ;
      outPunchForUpdate.customProperty = outPunchCustomProperty;
      
      // Unlike the in punch, the out punch has no transfer to mark.
      if( !editable ){
        outPunchForUpdate.editable = false;
      }else{
        // b0 - Read Only bit
        outPunchForUpdate.editable = !TimeCardEntry.isBitSet( outPunchCustomProperty, TimeCardEntry.NONEDITABLE_BITSET_INDEX );
      }
      
      outPunchForUpdate.deductRule = firstOutPunch.deductRule;
      outPunchForUpdate.typeOverride = firstOutPunch.typeOverride;
    }
    
    // Built even when paycodeEdit.Id is null, unlike the punches, which need an Id.
    if( paycodeEdit != null ){
      paycodeEditForUpdate = new PaycodeEdit();
      paycodeEditForUpdate.id = paycodeEdit.Id;
      paycodeEditForUpdate.applyDateUTC = date;
      paycodeEditForUpdate.amount = paycodeEdit.amount;
      paycodeEditForUpdate.paycode = paycodeEdit.paycode;
      // Without a start time, timeUTC stays unset.
      if( startDateTimeUTC != null ){
        paycodeEditForUpdate.timeUTC = date.toLocalDateTime( startDateTimeUTC );
      }
      // This is the same TransferInfo2 as the in punch's, so the editable value set on it below is
      // the one it keeps.
      paycodeEditForUpdate.transfer = transfer;
      CommentCollection paycodeEditComments = paycodeEdit.commentsAndNotes;
      if( paycodeEditComments != null && paycodeEditComments.currentComments != null ){
        paycodeEditForUpdate.commentsAndNotes  = paycodeEditComments;
      }
      
      Long amountCustomProperty = customProperties.get( AMOUNT_COL_INDEX );
      paycodeEditForUpdate.customProperty = amountCustomProperty;
      long transferCustomProperty = this.customProperties.get( FIRSTTRANSFER_COL_INDEX );
      paycodeEditForUpdate.transferCustomProperty = transferCustomProperty;
      
      if( !editable ){
        paycodeEditForUpdate.editable = false;
        if( paycodeEditForUpdate.transfer != null ){
          paycodeEditForUpdate.transfer.editable = false;
        }
      }else{
        paycodeEditForUpdate.editable = !TimeCardEntry.isBitSet( amountCustomProperty, TimeCardEntry.NONEDITABLE_BITSET_INDEX) ;
        if( paycodeEditForUpdate.transfer != null ){
          paycodeEditForUpdate.transfer.editable = !TimeCardEntry.isBitSet( paycodeEditForUpdate.transferCustomProperty, TimeCardEntry.NONEDITABLE_BITSET_INDEX );
        }
      }
      
      paycodeEditForUpdate.symbolicAmountId = paycodeEdit.scheduleAmountTypeId;
    }
  }
  
  /**
   * Each lazy getter creates an empty list or object on its first call and returns that same one
   * afterwards, so callers never get null.
   */
  public List<TimecardException> getExceptions(){
    if( exceptions == null ){
      exceptions = new ArrayList<TimecardException>();
    }
    return exceptions;
  }

  public TimecardPunch getFirstInPunch(){
    if( firstInPunch == null ){
      firstInPunch = new TimecardPunch();
    }
    return firstInPunch;
  }
  
  public TimecardPunch getFirstOutPunch(){
    if( firstOutPunch == null ){
      firstOutPunch = new TimecardPunch();
    }
    return firstOutPunch;
  }
  
  public LocalDateTime getStartDateTime(){
    // Returns the first shift's start, and getEndDateTime returns the last shift's end; both give
    // null when there are no shifts.
    if( shifts == null || shifts.size() == 0 ){
      return null;
    }
    LocalDateTime startTime = shifts.get(0).startDateTime;
    return startTime;
  }
  
  public LocalDateTime getEndDateTime(){
    if( shifts == null || shifts.size() == 0 ){
      return null;
    }
    LocalDateTime endTime = shifts.get( shifts.size()-1 ).endDateTime;
    return endTime;
  }
  
  public TimecardEntry getPaycodeEdit(){
    if( paycodeEdit == null ){
      paycodeEdit = new TimecardEntry();
    }
    return paycodeEdit;
  }
  
  public TimecardPunch getSecondInPunch(){
    if( secondInPunch == null ){
      secondInPunch = new TimecardPunch();
    }
    return secondInPunch;
  }
  
  public TimecardPunch getSecondOutPunch(){
    if( secondOutPunch == null ){
      secondOutPunch = new TimecardPunch();
    }
    return secondOutPunch;
  }
  
  public List<TimeSpan> getShifts(){
    if( shifts == null ){
      shifts = new ArrayList<TimeSpan>();
    }
    return shifts;
  }
  
  /**
   * Indices 1 to 4 map to first in, first out, second in and second out. Any other index gives
   * null here and is ignored by setPunchByIndex.
   */
  public TimecardPunch getPunchByIndex( int index ){
    TimecardPunch p;
    switch( index ){
    case 1:   p = firstInPunch;
    break;
    case 2:   p = firstOutPunch;
    break;
    case 3:   p = secondInPunch;
    break;
    case 4:   p = secondOutPunch;
    break;
    default:  p = null;
    }
    return p;
  }
  
  public void setPunchByIndex( int index, TimecardPunch punch ){
    switch( index ){
    case 1:   firstInPunch = punch;
    break;
    case 2:   firstOutPunch = punch;
    break;
    case 3:   secondInPunch = punch;
    break;
    case 4:   secondOutPunch = punch;
    break;
    }
  }
}
