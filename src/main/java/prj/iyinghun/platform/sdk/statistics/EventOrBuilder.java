/*
 * Read accessors for a protobuf event message and its builder: name, value and key come as String
 * or raw ByteString, and time, location and state also have has-checks.
 */
package prj.iyinghun.platform.sdk.statistics;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface EventOrBuilder extends MessageOrBuilder {
    EventProtos.Extra getExtra();

    EventProtos.Device getDevice();

    EventProtos.Network getNetwork();

    String getName();

    ByteString getNameBytes();

    String getValue();

    ByteString getValueBytes();

    String getKey();

    ByteString getKeyBytes();

    boolean hasTime();

    EventProtos.Time getTime();

    boolean hasLocation();

    EventProtos.Location getLocation();

    boolean hasState();

    EventProtos.State getState();
}
