/*
 * Read accessors for a protobuf session message: token and session id as String or ByteString,
 * nested status, source, detail and summary, and presence checks for timestamp and source.
 */
package prj.iyinghun.platform.sdk.statistics;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface SessionOrBuilder extends MessageOrBuilder {
    boolean hasTimestamp();

    SessionProtos.Status getStatus();

    SessionProtos.Source getSource();

    boolean hasSource();

    SessionProtos.Detail getDetail();

    SessionProtos.Summary getSummary();

    ByteString getTokenBytes();

    String getToken();

    String getSessionId();

    ByteString getSessionIdBytes();
}
