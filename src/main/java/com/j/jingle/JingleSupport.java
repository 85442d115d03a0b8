/*
 * Registers Jingle support with Smack at most once. It adds an IQ provider for elements named
 * jingle in the urn:xmpp:jingle:1 namespace, and a listener that advertises that namespace as a
 * service discovery feature on each connection. The static registered flag and the synchronized
 * register() stop repeated calls from adding duplicate providers or listeners.
 */
package com.j.jingle;

import net.java.sip.communicator.impl.protocol.jabber.extensions.jingle.JingleIQProvider;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;

public class JingleSupport {
    private static boolean registered = false;

    public static final synchronized void register() {
        if (!registered) {
            // The flag is set before the registrations, so later calls return at once even if one
            // of the steps below throws.
            registered = true;

            ProviderManager.getInstance().addIQProvider("jingle",
                    "urn:xmpp:jingle:1", new JingleIQProvider());

            // Only connections created after register() runs get the feature; connections that
            // already exist are left unchanged.
            Connection.addConnectionCreationListener(
                    new ConnectionCreationListener() {
                        @Override
                        public synchronized void connectionCreated(Connection conn) {
                            // The feature is added only when it is not already present, so it is
                            // never listed twice.
                            if (!ServiceDiscoveryManager.getInstanceFor(conn)
                                    .includesFeature("urn:xmpp:jingle:1")) {
                                ServiceDiscoveryManager.getInstanceFor(conn)
                                        .addFeature("urn:xmpp:jingle:1");
                            }
                        }
                    });

        }
    }
}
