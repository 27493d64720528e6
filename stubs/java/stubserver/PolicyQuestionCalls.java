/*
 * Part of the workforce server stand-in: policy questions (questions.xml). The app fetches a
 * user's pending questions of a type with a token from createToken, and puts each answer back;
 * the logon reply says whether logon questions are pending.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

final class PolicyQuestionCalls implements WorkforceServer.Calls {

    private WorkforceServer server;

    @Override
    public void register(WorkforceServer server) {
        this.server = server;
        server.route("GET", "/bridge/services/questionprofile/question", this::questions);
        server.route("PUT", "/bridge/services/questionprofile/answer", this::answer);
    }

    /** The questions of this type the user is asked and has not yet agreed to. */
    static List<Rec> pending(WorkforceServer server, Rec user, String type) {
        List<Rec> pending = new ArrayList<Rec>();
        for (Rec q : server.data.list("questions")) {
            if (q.get("type").equals(type) && q.words("users").contains(user.get("username"))
                    && !q.words("agreedBy").contains(user.get("username"))) {
                pending.add(q);
            }
        }
        return pending;
    }

    private Session requireToken(Call call) {
        Session session = call.requireSession();
        if (!session.values.containsKey(TimecardCalls.TOKEN_KEY + call.query.get("token"))) {
            throw new Call.Refused(403, "Unknown token");
        }
        return session;
    }

    private void questions(Call call) throws IOException {
        Session session = requireToken(call);
        Xml xml = new Xml().open("questionsList").open("questions");
        for (Rec q : pending(server, session.user, call.query.get("type"))) {
            xml.open("question").text("id", q.get("id")).text("message", q.get("message"))
                    .text("answerOne", q.get("answerOne")).text("answerTwo", q.get("answerTwo"))
                    .text("answerOneRequired", q.is("answerOneRequired")).text("type", q.get("type")).close("question");
        }
        call.replyXml(WorkforceServer.XML, xml.close("questions").close("questionsList"));
    }

    /** An answer: the first one is kept as the user's agreement. */
    private void answer(Call call) throws IOException {
        Session session = requireToken(call);
        Element answer = call.xmlBody();
        if (answer == null || !answer.getTagName().equals("questionAnswer")) {
            throw new Call.Refused(400, "Expected a questionAnswer element");
        }
        Rec q = server.data.find("questions", "id", answer.getElementsByTagName("questionId").item(0).getTextContent());
        if (q == null) {
            throw new Call.Refused(404, "Unknown question");
        }
        if ("1".equals(answer.getElementsByTagName("answerNumber").item(0).getTextContent())) {
            q.set("agreedBy", q.get("agreedBy", "") + " " + session.user.get("username"));
        }
        call.reply(200, null, null);
    }
}
