/*
 * Carries one question: its id, message text, two answer labels, whether answer one is required,
 * and a type. A bean is filled field by field from XML by the listeners that pullXML registers,
 * built directly, or rebuilt from a Parcel when the fragment reads its arguments. The order in
 * writeToParcel must match the Parcel constructor exactly. showQuestion uses equals to tell
 * whether an already shown dialog holds the same question.
 */
package com.pelviza.mobile.android.policyquestion;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;

/**
 * Bean to hold the Policy Question data. It is also used as parcelable object to move
 * the question from activity to fragment.
 */
public class PolicyQuestionBean extends XmlBean implements Parcelable {

    /**
     * Default for the text fields. The fragment treats an empty answerTwo as having no second
     * button.
     */
    public static final String EMPTY = "";

    private long id;
    private String message;
    private String answerOne;
    private String answerTwo;

    private boolean required;
    private PolicyQuestionType type;

    /**
     * Registers listeners on the given element that fill the question fields while parsing.
     *
     * @param next - The {@link Element} describing a single question
     * @param sel  - {@link StartEndListener} notified about each parsed question
     * @return {@link Context} that drives the parsing mechanism
     */
    public static Context<PolicyQuestionBean> pullXML(Element next, final StartEndListener<PolicyQuestionBean> sel) {
        // createContext supplies the object that the listeners reach through currentContext().
        // Each listener sets one field when the text of its child element ends, so fields are set
        // in the order the parser meets the tags.
        final Context<PolicyQuestionBean> context = createContext(PolicyQuestionBean.class, next, sel);

        next.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                // Long.parseLong throws NumberFormatException on empty or non-numeric text.
                context.currentContext().id = Long.parseLong(s);
            }
        });

        next.getChild("message").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                context.currentContext().message = s;
            }
        });

        next.getChild("answerOne").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                context.currentContext().answerOne = s;
            }
        });

        next.getChild("answerTwo").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                context.currentContext().answerTwo = s;
            }
        });

        next.getChild("answerOneRequired").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                // Boolean.parseBoolean gives true only for "true", ignoring case. Any other text,
                // including empty text, gives false.
                context.currentContext().required = Boolean.parseBoolean(s);
            }
        });

        next.getChild("type").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                // Maps the numeric id to the enum, so "1" gives LOGON and an unknown id such as
                // "7" gives OTHER. Integer.parseInt throws on non-numeric text.
                context.currentContext().type = PolicyQuestionType.getTypeById(Integer.parseInt(s));
            }
        });
        return context;
    }

    /**
     * Defaults are id 0, empty texts, not required, and the LOGON type.
     */
    public PolicyQuestionBean() {
        this.id = 0;
        this.message = EMPTY;
        this.answerOne = EMPTY;
        this.answerTwo = EMPTY;

        this.required = false;
        this.type = PolicyQuestionType.LOGON;
    }

    public PolicyQuestionBean(long id, String message, String answerOne, String answerTwo, boolean required, PolicyQuestionType type) {
        this.id = id;
        this.message = message;
        this.answerOne = answerOne;
        this.answerTwo = answerTwo;

        this.required = required;
        this.type = type;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: a long, three strings, a byte
     * for the flag, then the enum constant's name.
     */
    public PolicyQuestionBean(Parcel in) {
        this.id = in.readLong();
        this.message = in.readString();
        this.answerOne = in.readString();
        this.answerTwo = in.readString();

        this.required = in.readByte() != 0;
        // valueOf needs the exact constant name that type.name() wrote, otherwise it throws
        // IllegalArgumentException.
        this.type = PolicyQuestionType.valueOf(in.readString());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAnswerOne() {
        return answerOne;
    }

    public void setAnswerOne(String answerOne) {
        this.answerOne = answerOne;
    }

    public String getAnswerTwo() {
        return answerTwo;
    }

    public void setAnswerTwo(String answerTwo) {
        this.answerTwo = answerTwo;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public PolicyQuestionType getType() {
        return type;
    }

    public void setType(PolicyQuestionType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PolicyQuestionBean)) {
            return false;
        }

        PolicyQuestionBean bean = (PolicyQuestionBean) o;

        // Texts are compared with equals, so a null message or answer on this bean throws. type is
        // compared by reference, which is correct for enum constants.
        return !(id != bean.id || !message.equals(bean.message) || !answerOne.equals(bean.answerOne) || !answerTwo.equals(bean.answerTwo) || required != bean.required || type != bean.type);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special objects such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(message);
        dest.writeString(answerOne);
        dest.writeString(answerTwo);
        // The flag travels as byte 1 or 0, and the Parcel constructor reads any nonzero byte as
        // true.
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeString(type.name());
    }

    /**
     * Parcelable requires this, and Bundle.getParcelable uses it to rebuild the bean through the
     * Parcel constructor.
     */
    public static final Creator<PolicyQuestionBean> CREATOR = new Creator<PolicyQuestionBean>() {
        @Override
        public PolicyQuestionBean createFromParcel(Parcel in) {
            return new PolicyQuestionBean(in);
        }

        @Override
        public PolicyQuestionBean[] newArray(int size) {
            return new PolicyQuestionBean[size];
        }
    };
}
