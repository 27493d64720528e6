/*
 * Holds one policy question (an id, the message text, two answer labels, a required flag and a
 * QuestionType) and moves it between three forms. bindXml attaches SAX listeners that fill the
 * bean from XML child elements as the parser reaches them, and PolicyQuestionService collects the
 * parsed beans into its pending queue. writeToParcel and the Parcel constructor carry the question
 * into QuestionDialog's argument bundle. equals lets PolicyQuestionHelper recognise a dialog that
 * is already showing the same question.
 */
package com.pelviza.mobile.android.policyquestion;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

public class PolicyQuestion extends XmlBean implements Parcelable{
    
    private long id;
    private String message;
    private String answerOne;
    private String answerTwo;
    private boolean required;
    private QuestionType type;
    
    public static final String EMPTY = "";

    /**
     * The defaults keep every string field non-null, which matters because equals calls
     * message.equals and the answer equals directly; type defaults to LOGON.
     */
    public PolicyQuestion(){
        id = 0;
        message = EMPTY;
        answerOne = EMPTY;
        answerTwo = EMPTY;
        required = false;
        type = QuestionType.LOGON;
    }
    
    /**
     * Stores the arguments as given, with no null checks.
     */
    public PolicyQuestion(long id, String msgString, String ansOne, String ansTwo, boolean req, QuestionType tp){
        this.id = id;
        message = msgString;
        answerOne = ansOne;
        answerTwo = ansTwo;
        required = req;
        type = tp;
    }
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them: a long, three strings, a
     * byte, then the type's enum name. Changing one side without the other misreads every later
     * field, and QuestionType.valueOf throws if the name matches no constant.
     */
    public PolicyQuestion(Parcel in){
        id = in.readLong();
        message = in.readString();
        answerOne = in.readString();
        answerTwo = in.readString();
        required = in.readByte() != 0;
        type = QuestionType.valueOf(in.readString());
    }
    
    public static BeanList<PolicyQuestion> bindXml(Element parent,
            XmlBean.ElementCallback<PolicyQuestion> callback) {
        
        // Every listener below writes into beanList.head(), so each child element's text lands on
        // the bean that list returns as head when the element ends.
        final BeanList<PolicyQuestion> beanList = XmlBean.bindBean(PolicyQuestion.class, parent,
                callback);
        
        parent.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Long.parseLong throws NumberFormatException for blank or non-numeric text, and
                // that exception leaves the listener.
                beanList.head().setId(Long.parseLong(body));
            }
        });
        
        parent.getChild("message").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                beanList.head().setMessage(body);
            }
        });
        
        parent.getChild("answerOne").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                beanList.head().setAnswerOne(body);
            }
        });
        
        parent.getChild("answerTwo").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                beanList.head().setAnswerTwo(body);
            }
        });
        
        // The XML tag is answerOneRequired, but it sets the required flag. Boolean.parseBoolean
        // gives true only for "true" in any letter case, so "1" or "yes" become false.
        parent.getChild("answerOneRequired").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                beanList.head().setRequired(Boolean.parseBoolean(body));
            }
        });
        
        parent.getChild("type").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The type arrives as a numeric code, not a name: "1" becomes LOGON through
                // fromCode and any other number becomes OTHER, while non-numeric text throws
                // NumberFormatException.
                beanList.head().setType(QuestionType.fromCode(Integer.parseInt(body)));
            }
        });
        
        return beanList;
    }
    
    public String getAnswerOne() {
        return answerOne;
    }
    
    public String getAnswerTwo() {
        return answerTwo;
    }
    
    public long getId() {
        return id;
    }
    
    public String getMessage() {
        return message;
    }
    
    public QuestionType getType() {
        return type;
    }
    
    public boolean isRequired() {
        return required;
    }
    
    public void setAnswerOne(String answerOne) {
        this.answerOne = answerOne;
    }
    
    public void setAnswerTwo(String answerTwo) {
        this.answerTwo = answerTwo;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    public void setRequired(boolean required) {
        this.required = required;
    }
    
    public void setType(QuestionType type) {
        this.type = type;
    }
    
    @Override
    public boolean equals(Object o){
        if(o == this){
            return true;
        }
        else if(!(o instanceof PolicyQuestion)){
            return false;
        }
        
        PolicyQuestion q = (PolicyQuestion)o;
        
        // All six fields must match, and hashCode uses the same six, so equal questions hash
        // equally.
        if(id != q.id ||
         !message.equals(q.message) ||
         !answerOne.equals(q.answerOne) ||
         !answerTwo.equals(q.answerTwo) ||
         required != q.required ||
         type != q.type){
            return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode(){
        // Folds the 64-bit id into 32 bits by XOR of its two halves; for example, id 0x100000001
        // gives 1 ^ 1 = 0.
        int result = (int) (id ^ (id >>> 32));
        // A null string or type adds 0 here, so hashCode does not throw even on a bean built with
        // nulls.
        result = 31 * result + (message == null ? 0 : message.hashCode());
        result = 31 * result + (answerOne == null ? 0 : answerOne.hashCode());
        result = 31 * result + (answerTwo == null ? 0 : answerTwo.hashCode());
        result = 31 * result + (required ? 1 : 0);
        result = 31 * result + (type == null ? 0 : type.hashCode());
        return result;
    }
    
    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(message);
        dest.writeString(answerOne);
        dest.writeString(answerTwo);
        dest.writeByte(required ? (byte) 1 : (byte) 0);
        // Writes the enum name rather than its code, because the Parcel constructor rebuilds the
        // type with valueOf.
        dest.writeString(type.name());
    }
    
    /**
     * Android looks up this static CREATOR field by name to rebuild the question from a Parcel,
     * for example when QuestionDialog's arguments are restored.
     */
    public static final Parcelable.Creator<PolicyQuestion> CREATOR = new Parcelable.Creator<PolicyQuestion>() {
      
        @Override
        public PolicyQuestion createFromParcel(Parcel source) {
            return new PolicyQuestion(source);
        }

        @Override
        public PolicyQuestion[] newArray(int size) {
            return new PolicyQuestion[size];
        }};
    
}
