// Stand-in for Jitsi's JingleIQProvider (not served): parses a <jingle/> element into an IQ for Smack 3.
package net.java.sip.communicator.impl.protocol.jabber.extensions.jingle;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class JingleIQProvider implements IQProvider {

    /** A jingle IQ: its action, session id, initiator and responder, with its child elements kept as text. */
    public static class JingleIQ extends IQ {
        public String action, sid, initiator, responder;
        final StringBuilder children = new StringBuilder();

        @Override
        public String getChildElementXML() {
            StringBuilder b = new StringBuilder("<jingle xmlns=\"urn:xmpp:jingle:1\"");
            if (action != null) b.append(" action=\"").append(StringUtils.escapeForXML(action)).append('"');
            if (initiator != null) b.append(" initiator=\"").append(StringUtils.escapeForXML(initiator)).append('"');
            if (responder != null) b.append(" responder=\"").append(StringUtils.escapeForXML(responder)).append('"');
            if (sid != null) b.append(" sid=\"").append(StringUtils.escapeForXML(sid)).append('"');
            return b.append('>').append(children).append("</jingle>").toString();
        }
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        JingleIQ iq = new JingleIQ();
        iq.action = parser.getAttributeValue("", "action");
        iq.sid = parser.getAttributeValue("", "sid");
        iq.initiator = parser.getAttributeValue("", "initiator");
        iq.responder = parser.getAttributeValue("", "responder");
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) break;
            if (event == XmlPullParser.START_TAG) {
                // Children are kept as escaped text, not parsed into Jitsi's content and reason
                // extensions. With namespace processing on, xmlns declarations are not attributes,
                // so they are dropped.
                iq.children.append('<').append(parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    iq.children.append(' ').append(parser.getAttributeName(i)).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append('"');
                }
                iq.children.append('>');
            } else if (event == XmlPullParser.TEXT) {
                iq.children.append(StringUtils.escapeForXML(parser.getText()));
            } else if (event == XmlPullParser.END_TAG) {
                iq.children.append("</").append(parser.getName()).append('>');
            } else if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return iq;
    }
}
