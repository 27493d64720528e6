/*
 * Represents a request's workflow state as an id plus a symbolic code. The predefined constants
 * pair ids "1" to "11" with the codes of the same number, and fromXml fills beans from an id
 * element and a symbolicId text element. Equality, hashing, ordering and toString all go by
 * symbolicId alone, so a parsed state equals the matching constant even when its id differs.
 * symbolicId must be non-null before any of these is used.
 */
package com.pelviza.mobile.android.bean.xml.request;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.xmlpull.v1.XmlSerializer;

public class RequestState extends XmlBean implements Comparable<RequestState> {

    public final static String ID = "id";
    public final static String SYMBOLICID = "symbolicId";

    public IdValue id;
    public RequestStateCode symbolicId;

    /**
     * Each constant's id string matches its code number; for example, REJECTED has id "5" and code
     * REFUSED(5).
     */
    public static final RequestState DRAFT = new RequestState("1", RequestStateCode.DRAFT);
    public static final RequestState SUBMITTED = new RequestState("2",RequestStateCode.SUBMITTED);
    public static final RequestState PENDING = new RequestState("3",RequestStateCode.PENDING);
    public static final RequestState APPROVED = new RequestState("4",RequestStateCode.APPROVED);
    public static final RequestState REJECTED = new RequestState("5",RequestStateCode.REFUSED);
    public static final RequestState RETRACTED = new RequestState("6",RequestStateCode.RETRACT);
    public static final RequestState OFFERED = new RequestState("7",RequestStateCode.OFFERED);
    public static final RequestState OFFERREFUSED = new RequestState("8",RequestStateCode.OFFERREFUSED);
    public static final RequestState CANCELSUBMITTED = new RequestState("9",RequestStateCode.CANCELSUBMITTED);
    public static final RequestState CANCELREFUSED = new RequestState("10",RequestStateCode.CANCELREFUSED);
    public static final RequestState CANCELAPPROVED = new RequestState("11",RequestStateCode.CANCELAPPROVED);

    public RequestState(String id, RequestStateCode symbolicId) {
        super();
        this.id = new IdValue(id);
        this.symbolicId = symbolicId;
    }

    /**
     * The numeric codes skip 12. UNKNOWN(100) is what fromXml stores when the symbolic text cannot
     * be matched.
     */
    public enum RequestStateCode {
        DRAFT(1),
        SUBMITTED(2),
        PENDING(3),
        APPROVED(4),
        REFUSED(5),
        RETRACT(6),
        OFFERED(7),
        OFFERREFUSED(8),
        CANCELSUBMITTED(9),
        CANCELREFUSED(10),
        CANCELAPPROVED(11),
        CANCELPENDING(13),
        UNKNOWN(100);
        public final int code;

        private RequestStateCode(int code) {
            this.code = code;
        }

        /**
         * Scans values() in order and returns null when nothing matches. For example, fromCode(12)
         * gives null, while fromCode(13) gives CANCELPENDING.
         */
        public static RequestStateCode fromCode(int code) {
            for (RequestStateCode entry : RequestStateCode.values()) {
                if (code == entry.code) {
                    return entry;
                }
            }
            return null;
        }
    }

    /**
     * The constant's name is the child element name used for each entry under nextValidStates when
     * TimeOffRequest parses.
     */
    public enum RequestStateTag {
        RequestState
    }

    public static BeanList<RequestState> fromXml(Element root, ElementCallback<RequestState> callback) {
        final BeanList<RequestState> requestStates = XmlBean.bindBean(RequestState.class, root, callback);
        IdValue.bindIdValue(root.getChild(ID), new ElementCallback<IdValue>() {
            @Override
            public void onParsed(IdValue idValue) {
                RequestState requestState = requestStates.head();
                requestState.id = idValue;
            }
        });
        root.getChild(SYMBOLICID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The text is trimmed and matched by exact enum name, so " APPROVED " becomes
                // APPROVED. Any text with no matching name makes valueOf throw, and UNKNOWN is
                // stored instead.
                try {
                    requestStates.head().symbolicId = RequestStateCode.valueOf(body.trim());
                } catch (Exception e) {
                    requestStates.head().symbolicId = RequestStateCode.UNKNOWN;
                }
            }
        });

        return requestStates;
    }

    /**
     * Ordering follows the enum's declaration order, so DRAFT sorts before APPROVED; the id plays
     * no part.
     */
    @Override
    public int compareTo(RequestState compare) {
        return this.symbolicId.compareTo(compare.symbolicId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof RequestState) {
            return this.symbolicId.equals(((RequestState) obj).symbolicId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.symbolicId.hashCode();
    }

    @Override
    public String toString() {
        return this.symbolicId.name();
    }

    public RequestState() {
    }

    /**
     * Writes the id, then symbolicId as its enum name, each only when non-null. The caller
     * supplies the enclosing element, as writeTransition does with toRequestState.
     */
    @Override
    public void serialize(XmlSerializer serializer) throws Exception {
        if (id != null) {
            serializer.startTag(null, "id");
            id.writeIdValue(serializer);
            serializer.endTag(null, "id");
        }
        if (symbolicId != null) {
            serializer.startTag(null, "symbolicId");
            serializer.text(symbolicId.name());
            serializer.endTag(null, "symbolicId");
        }
    }

}
