// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

/**
 * Stand-in for the servers that can't be had here: thrown by a route to answer with the given
 * reply (e.g. a 401) at once.
 */
public class Refused extends Exception {

    private final Reply mReply;

    public Refused(Reply reply) {
        super(reply.toString());
        mReply = reply;
    }

    public Reply getReply() {
        return mReply;
    }

}
