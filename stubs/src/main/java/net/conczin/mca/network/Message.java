// Stand-in for MCA's network message type: a server-to-client message and what the client does with it.
package net.conczin.mca.network;

public interface Message {
    /** Runs on the client that received the message. */
    void receive();
}
